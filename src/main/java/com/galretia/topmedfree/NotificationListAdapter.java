/*
 * Cursor-backed list adapter for stored notifications. bindView fills each row from fixed cursor
 * columns: header, body and sent date as text, the message type as the icon, and the read flag as
 * the body colour. getData runs either the filtered or the unfiltered query from SearchParams with
 * a page offset, swaps the cursor in and returns its row count.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class NotificationListAdapter extends AlternateColorSearchListAdapter
{
	public NotificationListAdapter(SearchParams searchParams)
	{
		super(searchParams);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{  
		View view = LayoutInflater.from(context).inflate(R.layout.notification_list_item, parent, false);	
		return view;  
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		ColorStateList csl;
		
		if (view != null)
		{
			// Column positions are fixed (1 type, 2 header, 3 body, 5 date, 6 read flag), so both
			// queries must return columns in this order.
			int msgType = cursor.getInt(1);
			String optionalHeader = cursor.getString(2);
			String msgBody = cursor.getString(3);	
			String sentDate = cursor.getString(5);			
			int readInd = cursor.getInt(6);
				
			TextView txt1 = (TextView)view.findViewById(R.id.txt1);
			TextView txt2 = (TextView)view.findViewById(R.id.txt2);
			TextView txt3 = (TextView)view.findViewById(R.id.txt3);

			txt1.setText(optionalHeader);
			txt2.setText(msgBody);
			txt3.setText(sentDate);				
			
			// For a type other than 1 or 2 the icon is not set, so the row keeps whatever image it
			// already had.
			ImageView img = (ImageView)view.findViewById(R.id.imageid); 
			
			// 2 = FDA notice, 1 = pushed message
			if (msgType == 2)
			{
				img.setImageResource(R.drawable.fda);	
			}
			else if (msgType == 1)
			{
				img.setImageResource(R.drawable.galretia);					
			}
			
			// 0 means unread and shows the body in black; 1 means read and uses the platform's
			// secondary text colour; other values leave the colour unchanged.
			switch (readInd)
			{
				case 0:
					txt2.setTextColor(Color.BLACK);
					break;
					
				case 1:
					csl = mSearchParams.mCtx.getResources().getColorStateList (android.R.color.secondary_text_dark);
					if (csl != null)
					{
						txt2.setTextColor (csl);
					}			
					break;
			}
		}
	}
	
	@Override
	public String convertToString(Cursor cursor) 
	{  
		// Returns column 1, the same column bindView reads as the message type.
		return (cursor.getString(1));  
	}
	
	@Override
	public int getData()
	{
		Cursor cursor;
		if (mLastSearch != null)
		{
			// The search text is wrapped in % for two LIKE parameters, and the last value is the
			// row offset: page 2 with a PAGE_SIZE of 20 gives "40".
			String[] values = {
				"%" + mLastSearch + "%",
				"%" + mLastSearch + "%",
				"" + (mPage * SearchParams.PAGE_SIZE)
			};
			cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mFilteredTxt, values);
		}
		else
		{
			String [] values = {"" + (mPage * SearchParams.PAGE_SIZE)};
			cursor = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt, values); 
		}
		PopulateDrugList (cursor);
		// The new cursor replaces the old one before listeners are told the data changed.
		changeCursor(cursor);
		notifyDataSetChanged();
		return cursor.getCount();
	}

}
