/*
 * Fills the list of products that share one name. Each row shows the name, the ingredient in
 * parentheses, the form and the firm, plus an icon for the DEA schedule in column 6. getData runs
 * the filtered query when there is search text and the unfiltered one otherwise. Both take mPage *
 * PAGE_SIZE as their last argument. It then swaps the new cursor into the adapter and returns its
 * row count.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Products of one name: name, (ingredient), form and firm, with the DEA schedule icon for
 * controlled substances.
 */
public class DrugSearchSubAdapter extends AlternateColorSearchListAdapter {

	public DrugSearchSubAdapter(SearchParams params) {
		super(params);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The row gets its layout params from parent but is not attached to it (false); the list
		// attaches it itself.
		return LayoutInflater.from(context).inflate(R.layout.drug_search_sub_result_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view != null) {
			// Cursor columns: 0 drugid, 1 name, 2 ingredient, 3 firm, 4 form, 5 nameingredid,
			// 6 DEA classification.
			TextView txt1 = (TextView) view.findViewById(R.id.txt1);
			TextView txt2 = (TextView) view.findViewById(R.id.txt2);
			TextView txt3 = (TextView) view.findViewById(R.id.txt3);
			TextView txt4 = (TextView) view.findViewById(R.id.txt4);
			txt1.setText(cursor.getString(1));
			txt2.setText("(" + cursor.getString(2) + ")");
			// Column 4 (form) goes to the third text and column 3 (firm) to the fourth, so the
			// text order differs from the column order.
			txt3.setText(cursor.getString(4));
			txt4.setText(cursor.getString(3));
			updateContImageView(view, cursor.getInt(6));
		}
	}

	/**
	 * Schedules 1 to 5 show their icon; any other value (6 = not controlled) hides it.
	 */
	private void updateContImageView(View view, int cont) {
		ImageView image1 = (ImageView) view.findViewById(R.id.img1);
		// Visibility is reset on every bind because a recycled row may still be INVISIBLE from a
		// product with no schedule.
		image1.setVisibility(View.VISIBLE);
		if (cont == 1) {
			image1.setImageResource(R.drawable.icon01);
		} else if (cont == 2) {
			image1.setImageResource(R.drawable.icon02);
		} else if (cont == 3) {
			image1.setImageResource(R.drawable.icon03);
		} else if (cont == 4) {
			image1.setImageResource(R.drawable.icon04);
		} else if (cont == 5) {
			image1.setImageResource(R.drawable.icon05);
		} else {
			image1.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The drug name is the row's text whenever the adapter turns a row into a string.
	 */
	public String convertToString(Cursor cursor) {
		return cursor.getString(1);
	}

	public int getData() {
		Cursor cursor;
		if (mLastSearch != null) {
			// The search text fills two LIKE placeholders as a substring pattern. For example,
			// "asp" with mPage 2 gives "%asp%", "%asp%" and 2 * PAGE_SIZE.
			String[] args = new String[] { "%" + mLastSearch + "%", "%" + mLastSearch + "%", "" + mPage * SearchParams.PAGE_SIZE };
			cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mFilteredTxt, args);
		} else {
			String[] args = new String[] { "" + mPage * SearchParams.PAGE_SIZE };
			cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt, args);
		}
		PopulateDrugList(cursor);
		changeCursor(cursor);
		notifyDataSetChanged();
		// Returns the number of rows in the new cursor.
		return cursor.getCount();
	}
}
