/*
 * Lists every drug category. doLongTask loads the category search params, and afterLongTask wraps
 * them in a CategorySearchAdapter and attaches the listeners. Tapping a row opens DrugByClassForm
 * for that class and closes this screen.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class TopMedApp extends BaseDrugForm 
{
	private SearchParams searchParams;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.category_list);

		// get the listview
		mResList = (ListView) findViewById(R.id.prod_list);
		// Typing filters the list rows once an adapter is attached.
		mResList.setTextFilterEnabled(true);

		// call task
		startLongTask();
		setAds();
	}

	public String getTrackerPagePath() {
		return "/DrugCategories";
	}
	
	SearchListAdapter getAdapter() {
		return new CategorySearchAdapter(searchParams);
	}

	String getTitleText() {
		return "All Categories";
	}

	// default onItemClick
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {

		if (position >= 0) {

			// Each row is a cursor with the class id in column 0 and the class name in column 1.
			Cursor c = (Cursor) parent.getItemAtPosition(position);
			int classid = c.getInt(0);
			String classname = c.getString(1);

			tracker.trackEvent("Drug Categories", "Drug Category List", "Display drugs", 0);

			Intent intent = new Intent(this, DrugByClassForm.class);
			intent.putExtra("classid", classid);
			intent.putExtra("classname", classname);

			startActivity(intent);
			// finish removes this list, so going back from DrugByClassForm skips it.
			finish();
		}
	} // onItemClick .. the listview item onclick

	public void doLongTask() {
		// load the category search params
		searchParams = SearchParams.getCategorySearchParams(this);
	}

	/**
	 * Depends on doLongTask having filled searchParams first.
	 */
	public void afterLongTask() {
		mAdapter = getAdapter();
		mResList.setAdapter(mAdapter);

		// Listeners are attached only once the adapter exists; this activity serves as both the
		// scroll listener and the item-click listener.
		mResList.setOnScrollListener(this);
		mResList.setOnItemClickListener(this);
	}
}
