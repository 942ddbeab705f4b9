/*
 * Shows a ranked list of top medications and opens a drug's detail screen when a row is tapped.
 * onCreate sets up the list and calls startLongTask. The doLongTask override fetches the ranked
 * drug ids, looks up local products for them and orders those products by rank into prods. The
 * afterLongTask override then binds prods to the list through an adapter. A row's position indexes
 * prods, because the adapter is built from that same array in the same order.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.galretia.phpjson.PhpJsonStatsTopDrug200;
import com.galretia.phpjson.TopDrug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopMedicationsForm extends ProgressDialogActivity implements OnItemClickListener {
	public final String tag = "Top Drug List";
	View headerView;
	TopMedicationsArrayAdapter mAdapter;
	ListView mResList;
	
	private Product[] prods;
	private List<TopDrug> mDrugs;
	
	@Override
    public void onCreate(Bundle icicle) {       
		// Window features must be requested before any content view is added, so this call has to
		// come before setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.top_medications_list);
        super.onCreate(icicle);
        setTitleText(getTitleText());     
        
        mResList = (ListView)findViewById(R.id.prod_list);
        // The list stays empty until afterLongTask supplies an adapter.
        mResList.setAdapter(null);
		mResList.setOnItemClickListener(this);
		
        startLongTask();
        setAds();
	}   
		
	@Override
	public String getTrackerPagePath() {
		return "/TopMedications";
	}
	
	@Override
	public void doLongTask() {		
		getTopDrugs();
	}
	
	@Override
	public void afterLongTask() {
		updateList();
	}

	/**
	 * The position is used directly as an index into prods, which holds only the rows actually
	 * shown, in display order.
	 */
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Log.i(tag, "item clicked! [" + prods[position].drugname + "]");
		
        if(position >= 0)
        {
        	tracker.trackEvent("Drugs", "Drug Search", "Display drug summary", 0);

        	// Only the drug id is passed on; SectionDetailView receives it under the "drugid"
        	// extra.
        	int drugid = prods[position].drugid;
			
			Intent intent = new Intent(this,SectionDetailView.class);
			intent.putExtra("drugid", drugid);	
			startActivity(intent);
        }
	}
	
    @Override    
    public void onConfigurationChanged(Configuration newConfig) {    
        super.onConfigurationChanged(newConfig);        
    }
    
    private void updateList() {
        mAdapter = getAdapter();
        mResList.setAdapter(mAdapter);
    } 
    
    void setTitleText(String txt){
		try {			
			TextView tv = (TextView)this.findViewById(R.id.title_txt);
			tv.setText(txt);
		} catch (Exception e) {

		}
	}
	
	private String getTitleText() {
		return "Top 200 Medications";
	}
	
	/**
	 * If the service call fails, mDrugs becomes an empty list. The id array and prods are then
	 * also empty, and getAdapter returns null, so the list shows nothing.
	 */
	private void getTopDrugs() {
		PhpJsonStatsTopDrug200 phpJson = new PhpJsonStatsTopDrug200(this);
		if (phpJson.execute()) {
			mDrugs = phpJson.getDrugs();
		} else {
			mDrugs = new ArrayList<TopDrug>();
		}
		
		int[] drugIds = new int[mDrugs.size()];
		for (int i=0; i<mDrugs.size(); i++) {
			drugIds[i] = mDrugs.get(i).getDrugId();
		}
		Product[] ps = SearchParams.getMedicationByDrugIds(this,drugIds);
		prods = getOrderedProduct(drugIds, ps);
	}
	
	// Arranges the products in the order of the given drug ids
	private Product[] getOrderedProduct(int[] drugIds, Product[] prods) {
		Product[] nps = new Product[drugIds.length];
		int n = 0;
		for (int i=0; i<drugIds.length; i++) {
			int drugId = drugIds[i];
			// prods ends in null slots for ids with no local product; such ids get no row.
			for (Product p: prods) {
				if (p != null && p.drugid == drugId) {
					nps[n++] = p;
					break;
				}
			}
		}
		return Arrays.copyOf(nps, n);
	}
			
	private TopMedicationsArrayAdapter getAdapter() {
		// With no products there is no adapter, and the list is left empty.
		return (prods.length > 0)?new TopMedicationsArrayAdapter(this,android.R.layout.simple_list_item_1,prods):null;
	}
	
}
