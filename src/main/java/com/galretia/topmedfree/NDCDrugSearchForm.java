package com.galretia.topmedfree;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galretia.util.Utility;

/**
 * Lists the drugs a scanned NDC code matched (the "druglist" extra of BarcodeScannerForm). A tap
 * opens the drug summary only for identifier source 1.
 */
public class NDCDrugSearchForm extends BaseDrugForm {

	private String drugList;
	private SearchParams searchParams;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The ids are joined with commas for the "in (...)" list of the query.
		int[] druglist = getIntent().getIntArrayExtra("druglist");
		// A missing extra leaves drugList empty.
		StringBuilder sb = new StringBuilder();
		if (druglist != null) {
			for (int i = 0; i < druglist.length; i++) {
				// A comma goes before every id but the first, so {12, 40, 7} gives "12,40,7".
				if (i > 0) sb.append(",");
				sb.append(druglist[i]);
			}
		}
		drugList = sb.toString();

		// The params are built in doLongTask and the adapter in afterLongTask, so the list has no
		// adapter until then.
		startLongTask();
	}

	public String getTrackerPagePath() {
		return "/DrugSearchByNDC";
	}

	SearchListAdapter getAdapter() {
		// Valid only after doLongTask has set searchParams; until then it is null.
		return new NDCDrugSearchAdapter(searchParams);
	}

	String getTitleText() {
		return "Search Results";
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Negative positions are ignored.
		if (position < 0) return;

		Cursor c = (Cursor) parent.getItemAtPosition(position);
		// Column 0 is the drug id and column 6 the identifier source id.
		int drugid = c.getInt(0);
		int identifiersourceid = c.getInt(6);

		// Only identifier source 1 opens a summary screen; any other source gets an alert.
		if (identifiersourceid == 1) {
			tracker.trackEvent("Drugs", "NDC search", "Display drug summary", 0);
			Intent intent = new Intent(this, SectionDetailView.class);
			intent.putExtra("drugid", drugid);
			startActivity(intent);
		} else {
			Utility.raiseAlertDialog(this, "Drug detail coming soon.");
		}
	}

	public void doLongTask() {
		// afterLongTask reads the searchParams built here from the joined id list.
		searchParams = SearchParams.getNDCDrugSearchParams(this, drugList);
	}

	public void afterLongTask() {
		mAdapter = getAdapter();
		mResList.setAdapter(mAdapter);

		// The listeners are set only once the adapter exists, so scrolls and taps before that do
		// nothing.
		mResList.setOnScrollListener(this);
		mResList.setOnItemClickListener(this);
	}

	/**
	 * Rows: name, (ingredient), form and firm. Cursor columns: 0 drugid, 1 name, 2 ingredient,
	 * 3 firm, 4 form, 5 nameingredid, 6 identifiersourceid.
	 */
	static class NDCDrugSearchAdapter extends AlternateColorSearchListAdapter {

		NDCDrugSearchAdapter(SearchParams params) {
			super(params);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.drug_result_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (view != null) {
				TextView txt1 = (TextView) view.findViewById(R.id.txt1);
				TextView txt2 = (TextView) view.findViewById(R.id.txt2);
				TextView txt3 = (TextView) view.findViewById(R.id.txt3);
				TextView txt4 = (TextView) view.findViewById(R.id.txt4);
				txt1.setText(cursor.getString(1));
				txt2.setText("(" + cursor.getString(2) + ")");
				// Column 4, the form, goes in the third line and column 3, the firm, in the
				// fourth.
				txt3.setText(cursor.getString(4));
				txt4.setText(cursor.getString(3));
			}
		}

		public String convertToString(Cursor cursor) {
			return cursor.getString(1);
		}

		public int getData() {
			// No filter text: only the paged full list.
			String[] args = new String[] { "" + mPage * SearchParams.PAGE_SIZE };
			// The row limit grows with the page, so each page re-reads every earlier row.
			Cursor cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt, args);
			PopulateDrugList(cursor);
			// changeCursor closes the previous cursor.
			changeCursor(cursor);
			notifyDataSetChanged();
			return cursor.getCount();
		}
	}
}
