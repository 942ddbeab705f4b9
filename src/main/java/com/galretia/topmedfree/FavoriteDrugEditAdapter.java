/*
 * Cursor adapter for the list of favorites being edited. newView inflates each row with a delete
 * icon, and bindView fills it with four lines of text taken from cursor columns. getData runs
 * either the filtered or the full query from the shared SearchParams, swaps in the new cursor, and
 * returns its row count.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretia.util.Utility;

public class FavoriteDrugEditAdapter extends AlternateColorSearchListAdapter {

	public FavoriteDrugEditAdapter(SearchParams params) {
		super(params);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.favorite_drug_edit_item, parent, false);
		ImageView ivImage = (ImageView) view.findViewById(R.id.delete);
		ivImage.setImageResource(R.drawable.delete);
		return view;
	}
	
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
		if(view != null) {
			TextView txt1= (TextView) view.findViewById(R.id.txt1);
			// Column 2 is cut to length 32 and wrapped in parentheses before it is placed on the
			// row's second line.
			String ingredient = "("+Utility.getDisplayStringByLength(cursor.getString(2), 32)+")";
			// Lines appear in the order column 1, ingredient, column 4, column 3; column 3 comes
			// after column 4 on screen.
			String drug = String.format("%s\n%s\n%s\n%s", 
								cursor.getString(1), 
								ingredient, 
								cursor.getString(4),
								cursor.getString(3));
			txt1.setText(drug);
		}
	}
    
    /**
     * Column 1 is the text the list's filter works on, the same value shown on the row's first
     * line.
     */
    public String convertToString(Cursor cursor) {
		return cursor.getString(1);
	}

	public int getData() {
    	Cursor cursor;
    	if (mLastSearch != null) {
    		// When a search term is set, both placeholders get it wrapped in % wildcards, and the
    		// last argument is mPage * PAGE_SIZE as a string. For example, page 3 with a page size
    		// of 20 gives "60".
    		String[] args = new String[]{"%" + mLastSearch + "%", "%" + mLastSearch + "%", "" +  mPage * SearchParams.PAGE_SIZE };
    		cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mFilteredTxt, args);
    	}else{
    		String[] args = new String[]{"" +  mPage * SearchParams.PAGE_SIZE };
    		cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt, args);
     	}
		PopulateDrugList(cursor);
    	// changeCursor replaces the adapter's cursor with the newly queried one.
    	changeCursor(cursor);
    	notifyDataSetChanged();
    	// The count of the new cursor is returned, so callers see how many rows the query
    	// produced.
    	return cursor.getCount();
    }
}
