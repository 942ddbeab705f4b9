/*
 * Shows the medication log as a list that grows as the user scrolls. onCreate builds an adapter
 * from the log query parameters. Each scroll near the end of a list holding at least one page of
 * rows asks the adapter for more. The nested adapter shows the drug name, the dosage and the date
 * and time taken. It reloads by rerunning the unfiltered query with mPage * PAGE_SIZE as its only
 * argument.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galretia.util.Utility;

/**
 * Lists the medication-taking log (med_log), newest first. Rows are written by "Take it now" on
 * the reminder alert.
 */
public class MyMedsLogListForm extends TMActivity implements AbsListView.OnScrollListener {
	ListView mResList;
	SearchListAdapter mAdapter;

	@Override
	public void onCreate(Bundle icicle) {
		// The no-title feature must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_meds_log_form);
		super.onCreate(icicle);

		mAdapter = new MyMedsLogAdapter(SearchParams.getMyMedsLogListParams(this));

		mResList = (ListView) findViewById(R.id.prod_list);
		mResList.setAdapter(mAdapter);
		mResList.setOnScrollListener(this);
		setAds();
	}

	@Override
	public String getTrackerPagePath() {
		return "/MyMedsLog";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// closeAll runs when the screen is destroyed, so nothing the adapter opened outlives the
		// activity.
		mAdapter.closeAll();
	}

	/**
	 * Example: with firstVisibleItem 35, visibleItemCount 10 and totalItemCount 50, 35 + 10 + 10 =
	 * 55 > 50, so more rows are asked for if 50 is at least PAGE_SIZE. A list shorter than one
	 * page never asks.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Load the next page when nearing the end of a full list.
		if (visibleItemCount > 0
				&& (firstVisibleItem + visibleItemCount + 10 > totalItemCount)
				&& totalItemCount >= SearchParams.PAGE_SIZE) {
			mAdapter.getMore();
		}
	}

	/**
	 * Scroll state is not needed; paging depends only on onScroll.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Cursor columns: 0 id, 1 drug_id, 2 drug_name, 3 dosage, 4 take_time in milliseconds.
	 */
	static class MyMedsLogAdapter extends AlternateColorSearchListAdapter {

		MyMedsLogAdapter(SearchParams params) {
			super(params);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.my_meds_log_list_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (view != null) {
				TextView txt1 = (TextView) view.findViewById(R.id.txt1);
				TextView txt2 = (TextView) view.findViewById(R.id.txt2);
				TextView txt3 = (TextView) view.findViewById(R.id.txt3);
				// take_time is read once, so the date and the time text come from the same value.
				long takeTime = cursor.getLong(4);
				txt1.setText(cursor.getString(2));
				txt2.setText(cursor.getString(3));
				txt3.setText(Utility.getDateStr(takeTime) + " " + ReminderAlarms.formatTime(context, takeTime));
			}
		}

		/**
		 * The drug name is the row's text whenever the adapter turns a row into a string.
		 */
		public String convertToString(Cursor cursor) {
			return cursor.getString(2);
		}

		public int getData() {
			// The log has no search filter; only the unfiltered query runs, so mLastSearch plays
			// no part here.
			String[] args = new String[] { "" + mPage * SearchParams.PAGE_SIZE };
			Cursor cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt, args);
			PopulateDrugList(cursor);
			changeCursor(cursor);
			notifyDataSetChanged();
			// Returns the number of rows in the new cursor.
			return cursor.getCount();
		}
	}
}
