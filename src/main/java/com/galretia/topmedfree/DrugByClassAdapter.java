/*
 * Cursor adapter for drug search results within one class. getData runs a paged query, filtered by
 * the last search text when there is one, and swaps in the result, while bindView fills each row
 * from fixed cursor columns. Rows with several products show a product and manufacturer count,
 * which SearchParams looks up for each row.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DrugByClassAdapter extends AlternateColorSearchListAdapter
{
	public DrugByClassAdapter(final SearchParams sp)
	{
		super(sp);
    }

    
/* (non-Javadoc)
 * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
 */
public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
		LayoutInflater li = LayoutInflater.from(context);
		// Inflating against parent with attachToRoot false gives the row the list's layout params;
		// the list adds the row itself.
		View v = li.inflate( R.layout.generic_drug_result_item, parent, false); //for dynamic search results
		return v; 
    }
	
	public void bindView(View view, Context context, Cursor cursor) 
	  {
		if (view != null) {
	          TextView txt1 = (TextView) view.findViewById(R.id.txt1);
	          TextView txt2 = (TextView) view.findViewById(R.id.txt2);
	          TextView txt3 = (TextView) view.findViewById(R.id.txt3);
	          TextView txt4 = (TextView) view.findViewById(R.id.txt4);
	        
	          String s = cursor.getString(1);//Name
	          txt1.setText(s);
	            
	          s = cursor.getString(4); //ingredients
	          txt2.setText("(" + s + ")");
	            
	            // Column 6 holds the product count; for example, count 3 with 2 manufacturers
	            // shows "(3 products from 2 manufactures)". Otherwise the values of columns 5 and
	            // 3 are shown as they are.
	            int count = cursor.getInt(6); //product count	            
	            if (count > 1) {
	            	String manf = "(" + count + " products from " + getManufacturesCount(context, cursor) +" manufactures)";
	            	txt3.setText(manf);
	            	// txt4 is cleared because a recycled row may still hold text from a
	            	// single-product binding.
	            	txt4.setText("");
	            } else {
	            	txt3.setText(cursor.getString(5));
	            	txt4.setText(cursor.getString(3));	            	
	            }	            
		}
	 }
	
	/**
	 * Counts the manufacturers for the name id in column 7.
	 */
	private int getManufacturesCount(final Context ctx, final Cursor cursor)  {
		// Column 7 holds the name id, and the count is a separate lookup for each bound row.
		int nameid = cursor.getInt( 7 );
		
		return SearchParams.getManufacturesCount(ctx, nameid);		
	}
		
    /* (non-Javadoc)
     * @see android.widget.CursorAdapter#convertToString(android.database.Cursor)
     */
    public String convertToString(Cursor cursor) 
    {    	
    	return cursor.getString(1);
    }
    
    /** {@inheritDoc} */
    public int getData() 
     {
    	  Cursor myCursor;
    	  if (mLastSearch != null) {
    		 
    		  // With search text, the text is bound twice wrapped in % wildcards, followed by
    		  // mPage * PAGE_SIZE as a string, so page 0 binds "0". Without search text, only that
    		  // page value is bound, to the unfiltered query.
    		  String[] where = new String[] { "%" + mLastSearch + "%", "%" + mLastSearch + "%", mPage * SearchParams.PAGE_SIZE + "" };    		 
    		  myCursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mFilteredTxt, where);
    	  } else {    		  
    		  String[] where = new String[] { mPage * SearchParams.PAGE_SIZE + "" };
    		  myCursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt, where);
    	  }
    	  
    	  PopulateDrugList(myCursor);
    	  // changeCursor closes the previous cursor and shows the new one; the method returns the
    	  // new cursor's row count.
    	  changeCursor(myCursor);
    	  notifyDataSetChanged();
    	  
    	  return myCursor.getCount();
     }
 
}
