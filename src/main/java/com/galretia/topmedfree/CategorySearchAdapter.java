/*
 * List adapter for drug categories: each row shows the category name from column 1 followed by its
 * count from column 2. getData reruns either the filtered query or the unfiltered one, swaps in
 * the new cursor and returns its row count.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CategorySearchAdapter extends AlternateColorSearchListAdapter {
	public CategorySearchAdapter(SearchParams params){
		super(params);
	}

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.drug_category_list_item, parent, false);
        return view;
    }
    
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
		if (view != null) {	
			TextView txt1 = (TextView) (view.findViewById(R.id.lbl_text));
			txt1.setText(convertToString(cursor));
			txt1.setTextColor(Color.BLACK);        
		}
	}
	
	public String convertToString(Cursor cursor) {
		// E.g. name "Analgesics" with count 12 becomes "Analgesics (12)".
		return cursor.getString(1) + " (" + Integer.toString(cursor.getInt(2)) + ")";
	}
	
	public int getData(){
		Cursor cursor;
		
		//if the text has changed - search filtered data,not changed - search all data
		if(mLastSearch != null){
			// The search text is wrapped in % twice for the two patterns, and the last argument is
			// mPage times PAGE_SIZE as a string; e.g. mPage 2 with a page size of 20 gives "40".
			// The order must match the placeholders in mFilteredTxt.
			String[] args = {"%" + mLastSearch + "%", "%" + mLastSearch + "%", (mPage * SearchParams.PAGE_SIZE) + "" };
			cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mFilteredTxt, args);
		}else{
			String[] args = {(mPage * SearchParams.PAGE_SIZE) + "" };
			cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt, args);
		}
		
		changeCursor(cursor);
		notifyDataSetChanged();
		
		// The returned count comes from the new cursor.
		return cursor.getCount();
	}
}
