package com.galretia.topmedfree;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galretia.phpjson.PhpJsonStatsTopComment100;
import com.galretia.phpjson.TopDrugComment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopCommentDrugsForm extends ProgressDialogActivity implements
		AdapterView.OnItemClickListener {
	ListView mResList;
	View headerView;
	TopCommentDrugsArrayAdapter mAdapter;

	public final String tag = "Top Drug List";

	private List<TopDrugComment> mDrugs;
	private Product[] prods;
	private ProductExt[] prodexts;

	@Override
	public void onCreate(Bundle icicle) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Content is set before super.onCreate so the base class can find the menu bar in it.
		setContentView(R.layout.pharmacy_list);
		super.onCreate(icicle);

		setTitleText(getTitleText());

		// get the listview
		mResList = (ListView) findViewById(R.id.prod_list);

		// The list stays empty until the background load finishes and afterLongTask sets the
		// adapter.
		mResList.setAdapter(null);
		mResList.setOnItemClickListener(this);

		// call task
		startLongTask();
		setAds();
	}

	@Override
	public String getTrackerPagePath() {
		return "/TopCommentDrugs";
	}

	@Override
	public void doLongTask() {
		getTopDrugs();
	}

	@Override
	public void afterLongTask() {
		updateList();
	}

	// listener for when a list item is clicked
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// click event on the list item

		Log.i(tag, "item clicked! [" + prodexts[position].drugname + "]");

		if (position >= 0) {

			tracker.trackEvent("Drugs", "Drug Search", "Display drug summary", 0);

			int drugid = prodexts[position].drugid;

			Intent intent = new Intent(this, SectionCommentsView.class);
			intent.putExtra("drugid", drugid);

			startActivity(intent);
		}
	} // onItemClick .. the listview item onclick

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// loads our list
	private void updateList() {
		// this is our custom adapter that displays the list items
		mAdapter = getAdapter();

		// set the adapter for the list
		mResList.setAdapter(mAdapter);

	}

	// shorthand to set the title
	void setTitleText(String txt) {
		try {
			TextView titleTV = (TextView) findViewById(R.id.title_txt);
			titleTV.setText(txt);
		} catch (Exception x) {
		}
	}

	private String getTitleText() {
		return "Top Comment Drugs";
	}

	private void getTopDrugs() {
		PhpJsonStatsTopComment100 phpJson = new PhpJsonStatsTopComment100(this);
		if (phpJson.execute()) {
			mDrugs = phpJson.getDrugs();
		} else {
			// A failed request gives an empty list, so the screen shows no adapter rather than
			// crashing.
			mDrugs = new ArrayList<TopDrugComment>();
		}

		// Order of drugIds follows the server ranking; the products are reordered to match it.
		int[] drugIds = new int[mDrugs.size()];

		for (int i = 0; i < mDrugs.size(); i++) {
			drugIds[i] = mDrugs.get(i).getDrugId();
		}

		Product[] ps = SearchParams.getMedicationByDrugIds(this, drugIds);
		prods = getOrderedProduct(drugIds, ps);
		prodexts = getOrderedProductExt();
	}

	private ProductExt[] getOrderedProductExt() {
		ProductExt[] pes = new ProductExt[mDrugs.size()];
		int n = 0;
		for (int i = 0; i < mDrugs.size(); i++) {
			Product p = prods[i];
			// A ranked drug with no local product gets no row.
			if (p == null)
				continue;
			pes[n] = new ProductExt(p);

			TopDrugComment drug = mDrugs.get(i);
			pes[n].commentCount = drug.getCommentCount();
			pes[n++].diggCount = drug.getDiggCount();
		}
		return Arrays.copyOf(pes, n);
	}

	private Product[] getOrderedProduct(int[] drugIds, Product[] prods) {
		Product[] nps = new Product[drugIds.length];

		// Each id scans all products, so cost grows as ids times products; fine for a top-100
		// list.
		for (int i = 0; i < drugIds.length; i++) {
			int drugId = drugIds[i];
			for (Product p : prods) {
				// prods ends in null slots for ids with no local product; such ids leave a null slot
				// here too, which getOrderedProductExt skips.
				if (p != null && p.drugid == drugId) {
					nps[i] = p;
					break;
				}

			}
		}

		return nps;
	}

	private TopCommentDrugsArrayAdapter getAdapter() {
		// An empty result sets a null adapter, leaving the list blank.
		return prodexts.length > 0 ? new TopCommentDrugsArrayAdapter(this,
				android.R.layout.simple_list_item_1, prodexts) : null;
	}
}
