package com.galretia.topmedfree;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galretia.util.Utility;

/**
 * Search form over drug names and ingredients. A name with one product opens its summary, a name
 * with several opens the product list. With addBuiltInDrug set (from MyMedsForm) every tap goes to
 * the product list, which offers the add, and its result 999 is handed back to the caller.
 */
public class NameIngredSearchForm extends SearchForm {

	boolean addBuiltInDrug;

	public void onCreate(Bundle icicle) {
		// The tab host and the favorite forms start this form without extras.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// getBoolean gives false when the key is missing.
			addBuiltInDrug = b.getBoolean("addBuiltInDrug");
		}

		// The flag is set before super.onCreate runs, so anything that call reaches already sees
		// it.
		super.onCreate(icicle);
		// Comes after super.onCreate, which sets up mResList.
		mResList.setTextFilterEnabled(true);
	}

	@Override
	public String getTrackerPagePath() {
		return "/SearchDrug";
	}

	@Override
	SearchListAdapter getAdapter() {
		return new NameIngredSearchAdapter(SearchParams.getNameIngredSearchParams(this));
	}

	@Override
	String getTitleText() {
		return "Drug Search";
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Sent on every text change, so typing a word sends one event per keystroke.
		tracker.trackEvent("Drugs", "Drug search", "Search", 0);
		super.afterTextChanged(s);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (position < 0) return;

		Cursor c = (Cursor) parent.getItemAtPosition(position);
		// Columns: 0 nameingredid, 1 drugname, 2 ingred, 3 product count.
		int nameingredid = c.getInt(0);
		int count = c.getInt(3);

		// With addBuiltInDrug even a single product goes to the product list, because only that
		// screen offers the add.
		if (!addBuiltInDrug && count == 1) {
			int drugid = SearchParams.getDrugIdByNameIngredId(this, nameingredid);
			// A drug id of 0 means there is no summary to open, so the user gets an alert.
			if (drugid != 0) {
				tracker.trackEvent("Drugs", "Drug search", "Display drug summary", 0);
				Intent intent = new Intent(this, SectionDetailView.class);
				intent.putExtra("drugid", drugid);
				startActivity(intent);
			} else {
				Utility.raiseAlertDialog(this, "Drug detail coming soon.");
			}
		} else {
			Intent intent = new Intent(this, DrugSearchSubForm.class);
			intent.putExtra("nameingredid", nameingredid);
			// Passed on so the product list knows to offer the add.
			intent.putExtra("addBuiltInDrug", addBuiltInDrug);
			if (addBuiltInDrug) {
				// 999 is both the request code and the result code that means a drug was added.
				startActivityForResult(intent, 999);
			} else {
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A drug was added: MyMedsForm refreshes only on 999, so the result is passed on and the
		// search closes.
		if (requestCode == 999 && resultCode == 999) {
			// data is passed on unchanged. Any other result is ignored and the search stays open.
			setResult(999, data);
			finish();
		}
	}

	/**
	 * Rows: name, (ingredient) and, for names with several products, the product count.
	 */
	static class NameIngredSearchAdapter extends AlternateColorSearchListAdapter {

		NameIngredSearchAdapter(SearchParams params) {
			super(params);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.name_ingred_result_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (view != null) {
				TextView txt1 = (TextView) view.findViewById(R.id.txt1);
				TextView txt2 = (TextView) view.findViewById(R.id.txt2);
				TextView txt3 = (TextView) view.findViewById(R.id.txt3);
				txt1.setText(cursor.getString(1));
				txt2.setText("(" + cursor.getString(2) + ")");
				int count = cursor.getInt(3);
				// A count of 0 or 1 hides the line. VISIBLE is set again because a recycled row
				// may have hidden it.
				if (count > 1) {
					txt3.setText("(" + count + " products)");
					txt3.setVisibility(View.VISIBLE);
				} else {
					txt3.setVisibility(View.GONE);
				}
			}
		}

		public String convertToString(Cursor cursor) {
			return cursor.getString(1);
		}

		public int getData() {
			Cursor cursor;
			if (mLastSearch != null) {
				// The pattern fills the name and ingredient placeholders, then the row limit.
				String[] args = new String[] { "%" + mLastSearch + "%", "%" + mLastSearch + "%", "" + mPage * SearchParams.PAGE_SIZE };
				cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mFilteredTxt, args);
			} else {
				// With no search text, only the row limit is bound: page × PAGE_SIZE rows.
				String[] args = new String[] { "" + mPage * SearchParams.PAGE_SIZE };
				cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt, args);
			}
			PopulateDrugList(cursor);
			// changeCursor closes the previous cursor.
			changeCursor(cursor);
			notifyDataSetChanged();
			return cursor.getCount();
		}
	}
}
