/*
 * Shows drugs ranked by user rating, with each row carrying its rating count and average, and
 * opens a drug's comments screen when a row is tapped. onCreate calls startLongTask. The
 * doLongTask override fetches the ranked rating entries, looks up local products for their ids and
 * builds prodexts. The afterLongTask override then binds prodexts to the list. prods is kept
 * index-aligned with mDrugs, leaving null gaps for ids with no local product. getOrderedProductExt
 * relies on that alignment to pair each product with its rating entry, and it drops the gaps.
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

import com.galretia.phpjson.PhpJsonStatsTopRating100;
import com.galretia.phpjson.TopDrugRating;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopRatingDrugsForm extends ProgressDialogActivity implements OnItemClickListener {
	public final String tag = "Top Rating Drug List";
	View headerView;
	TopRatingDrugsArrayAdapter mAdapter;	
	ListView mResList;
	
	private Product[] prods;
	private ProductExt[] prodexts;
	
	private List<TopDrugRating> mDrugs;
	
	@Override
    public void onCreate(Bundle icicle) {       
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.pharmacy_list);
        super.onCreate(icicle);
        setTitleText(getTitleText());     
        
        mResList = (ListView)findViewById(R.id.prod_list);
        mResList.setAdapter(null);
		mResList.setOnItemClickListener(this);
		
        startLongTask();
        setAds();
	}   
		
	@Override
	public String getTrackerPagePath() {
		return "/TopRatingDrugs";
	}
	
	@Override
	public void doLongTask() {		
		getTopDrugs();
	}
	
	@Override
	public void afterLongTask() {
		updateList();
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Index into prodexts, the rows shown in the list.
		Log.i(tag, "item clicked! [" + prodexts[position].drugname + "]");
		
        if(position >= 0)
        {
        	tracker.trackEvent("Drugs", "Drug Search", "Display drug summary", 0);

        	// The drug id goes to SectionCommentsView under the "drugid" extra.
        	int drugid = prodexts[position].drugid;
			
			Intent intent = new Intent(this,SectionCommentsView.class);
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
		return "Top Rating Drugs";
	}
	
	/**
	 * When the service call fails, mDrugs is empty, so prods and prodexts are empty and no adapter
	 * is set.
	 */
	private void getTopDrugs() {
		PhpJsonStatsTopRating100 phpJson = new PhpJsonStatsTopRating100(this);
		if (phpJson.execute()) {
			mDrugs = phpJson.getDrugs();
		} else {
			mDrugs = new ArrayList<TopDrugRating>();
		}
		
		int[] drugIds = new int[mDrugs.size()];
		for (int i=0; i<mDrugs.size(); i++) {
			drugIds[i] = mDrugs.get(i).getDrugId();
		}
		Product[] ps = SearchParams.getMedicationByDrugIds(this,drugIds);
		prods = getOrderedProduct(drugIds, ps);
		// Must run after prods is assigned, because getOrderedProductExt reads both prods and
		// mDrugs by the same index.
		prodexts = getOrderedProductExt();
	}
	
	// Combines the ordered products with their rating data
	private ProductExt[] getOrderedProductExt() {
		ProductExt[] pes = new ProductExt[mDrugs.size()];
		int n = 0;
		for (int i=0; i<mDrugs.size(); i++) {
			Product p = prods[i];
			// A ranked drug with no local product gets no row.
			if (p == null)
				continue;
			pes[n] = new ProductExt(p);
			TopDrugRating drug = mDrugs.get(i);
			pes[n].ratingCount = drug.getRatingCount();
			pes[n++].averageRating = drug.getAverageRating();
		}
		return Arrays.copyOf(pes, n);
	}
	
	// Arranges the products in the order of the given drug ids
	private Product[] getOrderedProduct(int[] drugIds, Product[] prods) {
		Product[] nps = new Product[drugIds.length];
		for (int i=0; i<drugIds.length; i++) {
			int drugId = drugIds[i];
			for (Product p: prods) {
				// prods ends in null slots for ids with no local product.
				if (p != null && p.drugid == drugId) {
					nps[i] = p;
					break;
				}
			}
		}
		return nps;
	}
			
	private TopRatingDrugsArrayAdapter getAdapter() {		
		// No adapter is created when nothing can be shown.
		return (prodexts.length > 0)?new TopRatingDrugsArrayAdapter(this,android.R.layout.simple_list_item_1,prodexts):null;
	}
	
}
