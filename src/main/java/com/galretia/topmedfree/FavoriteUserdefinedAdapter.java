/*
 * Binds user-defined drug rows from a cursor. Column 1 fills the first line, column 3 fills the
 * second, and the string in column 2 is handed to UserDrugData.setImageView to draw the icon.
 * getData chooses the filtered or unfiltered query the same way the reminder adapter does, then
 * swaps in the new cursor and refreshes.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class FavoriteUserdefinedAdapter extends SearchListAdapter {

	public FavoriteUserdefinedAdapter(SearchParams searchParams) {
		super(searchParams);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View result = LayoutInflater.from(context).inflate(R.layout.favorite_userdrug_result_item, parent,
                false);
        return result;		
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view == null) {
			return;
		}
		
		TextView txt1 = (TextView)view.findViewById(R.id.txt1);
		TextView txt2 = (TextView)view.findViewById(R.id.txt2);
		
		txt1.setText(cursor.getString(1));
		txt2.setText(cursor.getString(3));
		
		ImageView img = (ImageView)view.findViewById(R.id.imageid);
		// Column 2 holds the icon text, which FavoriteUserdefinedForm also sends on as the "icon"
		// extra.
		UserDrugData.setImageView(img, cursor.getString(2));
	}
		
	@Override
    public String convertToString(Cursor cursor) {
    	return cursor.getString(1);
    }
        
    @Override
	public int getData() {
        Cursor cursor;
    	if (mLastSearch != null) {
    		// Both patterns wrap the search in %, so "vit" becomes "%vit%". The last argument is
    		// mPage*PAGE_SIZE written as a string.
    		String[] args = {"%"+mLastSearch+"%", "%"+mLastSearch+"%", ""+mPage*SearchParams.PAGE_SIZE};
    		cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mFilteredTxt, args);
    	}
    	else {
    		String[] args = {""+mPage*SearchParams.PAGE_SIZE};
    		cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt, args);
    	}
    	
    	PopulateDrugList(cursor);
		changeCursor(cursor);
        notifyDataSetChanged();
		
        // The row count lets callers see how many rows this query loaded.
        return cursor.getCount();
    }
}
