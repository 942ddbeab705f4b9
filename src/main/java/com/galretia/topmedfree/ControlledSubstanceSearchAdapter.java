/*
 * Adapter for controlled-substance rows: brand name from column 1, generic name in parentheses
 * from column 2, drug class from column 5. bindView stores columns 7 and 8 in a DataHolder tag,
 * and getView reads it after the superclass binds to set the schedule icon and show or hide the
 * second image. getData queries like the other search adapters and returns the new cursor's row
 * count.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ControlledSubstanceSearchAdapter extends AlternateColorSearchListAdapter {
	
	public ControlledSubstanceSearchAdapter(SearchParams params){
		super(params);
	}

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.controlled_substance_result_item, parent, false);
        // txt4 is hidden in each new row, since bindView never fills it.
        TextView txt4 = (TextView) view.findViewById(R.id.txt4);
        txt4.setVisibility(View.GONE);
        return view;
    }
	
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
		if (view != null) {
			//BrandName
			TextView txt1 = (TextView) (view.findViewById(R.id.txt1));
			//GenericName
			TextView txt2 = (TextView) (view.findViewById(R.id.txt2));
			//DrugClassName
			TextView txt3 = (TextView) (view.findViewById(R.id.txt3));
			txt1.setText(cursor.getString(1));
			txt2.setText("(" + cursor.getString(2)+")");
			txt3.setText(cursor.getString(5)); 
			
            // Column 7 chooses the schedule icon and column 8, the identifier source also read by
            // the search form, controls img2.
            view.setTag(new DataHolder(cursor.getInt(7), cursor.getInt(8)));
        }
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// CursorAdapter.getView calls bindView, so the tag is already set when it is read here.
		View view = super.getView(position, convertView, parent); 
		DataHolder holder = (DataHolder) view.getTag();
		updateContImageView(view, holder.cont);
		updateImageView(view, holder.id);
		return view;
	}
	
	/**
	 * Only the values 1 to 5 change the icon.
	 */
	private void updateContImageView(View view, int cont) {
		ImageView image1 = (ImageView) view.findViewById(R.id.img1);
		//if it is a controlled substance 
		if (cont == 1) {
			image1.setImageResource(R.drawable.icon01);
		}else if (cont == 2) {
			image1.setImageResource(R.drawable.icon02);
		}else if (cont == 3) {
			image1.setImageResource(R.drawable.icon03);
		}else if (cont == 4) {
			image1.setImageResource(R.drawable.icon04);
		}else if (cont == 5) {
			image1.setImageResource(R.drawable.icon05);
		}
	}
	
	private void updateImageView(View view, int id) {
		ImageView image2 = (ImageView) view.findViewById(R.id.img2);
		// An identifier source of 2 hides the second image; any other value shows it.
		if (id == 2) {
			image2.setVisibility(View.INVISIBLE);
		}else{
			image2.setVisibility(View.VISIBLE);
		}
	}
	
	public String convertToString(Cursor cursor) {
		return cursor.getString(1);
	}
	
	public int getData(){
		Cursor cursor = null;
		// A SQLiteException is logged under the tag "DrugLookupByName" instead of being thrown.
		try{
			//if the text has changed - search filtered data,not changed - search all data
			if(mLastSearch != null){
				String[] args = {"%" + mLastSearch + "%", "%" + mLastSearch + "%", (mPage * SearchParams.PAGE_SIZE) + "" };
				cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mFilteredTxt, args);
			}else{
				String[] args = {(mPage * SearchParams.PAGE_SIZE) + "" };
				cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt, args);
			}
		}catch(SQLiteException se){
			Log.d("DrugLookupByName", se.getMessage());
		}
		PopulateDrugList(cursor);
		
		changeCursor(cursor);
		notifyDataSetChanged();
		
		return cursor.getCount();
	}
	
	/**
	 * Holds the row's schedule value (cont) and its identifier source (id) between bindView and
	 * getView.
	 */
	class DataHolder{
		int cont = 0;
		int id = 0;
		DataHolder(int cont, int id) {
			this.cont = cont;
			this.id = id;
		}
	}	
}
