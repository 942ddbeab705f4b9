package com.galretia.topmedfree;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Section list adapter that dims sections the drug has no content for and disables taps on them.
 */
public class SectionSearchAdapter extends AlternateColorSearchListAdapter {

	private String missedSections;
	
	public SectionSearchAdapter(SearchParams params)
	{
		super(params);
	}

	/**
	 * Must be called before any bind or isEnabled, since both look section ids up in
	 * missedSections, a comma-separated list of ids.
	 */
	public void SetMissedSections(String missedSections)
	{
		this.missedSections = missedSections;
	}

	// Inflates the list item layout
    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
    	View view = LayoutInflater.from(context).inflate(R.layout.drug_section_detail_list_item, parent, false);
    	
		return view;
	}

    @Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		if (view != null)
		{
			ImageView viewMore = (ImageView)view.findViewById(R.id.more);
			ImageView viewInternet = (ImageView)view.findViewById(R.id.internet);
			// set 'right' icon just for building
			viewMore.setImageResource(R.drawable.right_arrow);
			viewInternet.setImageResource(R.drawable.blue_airport);
			viewInternet.setVisibility(View.GONE);
			
			TextView txt1 = (TextView)view.findViewById(R.id.lbl_text);
			
			Integer sectionId = cursor.getInt(0);
			
			// Matches whole ids of the comma-separated list, so section id 1 does not match "12".
			if (("," + missedSections + ",").contains("," + sectionId + ","))
			{
				view.setBackgroundColor(Color.WHITE);
				viewMore.setImageDrawable(null);
				viewMore.setVisibility(View.INVISIBLE);
			}
			else
			{
				view.setBackgroundColor(Color.WHITE);
				viewMore.setImageResource(R.drawable.right_arrow);
				viewMore.setVisibility(View.VISIBLE);
			}
			txt1.setText(cursor.getString(1)); 
			// Alternate the text color by row
			if (cursor.getPosition() % 2 == 1)
			{
				txt1.setTextColor(Color.BLACK);
			}
			else
			{
				txt1.setTextColor(Color.BLUE);
			}
		}
	}
    @Override
    public boolean isEnabled (int position)
    {
		Cursor cursor = (Cursor)getItem(position);
		Integer sectionId = cursor.getInt(0);
		return !("," + missedSections + ",").contains("," + sectionId + ",");
    }
	// Need this to fill in the edittext when selecting a drug
	public String convertToString(Cursor cursor)
	{
		return cursor.getString(1);
	}
	
	/**
	 * Requeries with a row limit of mPage * 100, e.g. page 3 loads up to 300 rows, and returns the
	 * fetched count.
	 */
	public int getData()
	{
		// Load rows up to the current page
		String[] args;
		Cursor c;
		if (mLastSearch != null)
		{
			// The search text is wrapped in % on both sides for two LIKE parameters.
			args = new String[] {"%" + mLastSearch + "%","%" + mLastSearch + "%", "" + mPage * SearchParams.PAGE_SIZE};
			c = mSearchParams.mDataBase.rawQuery(mSearchParams.mFilteredTxt, args);
		}
		else
		{
			args = new String[] {"" + mPage * SearchParams.PAGE_SIZE};
			c = mSearchParams.mDataBase.rawQuery(mSearchParams.mGetAllTxt, args);
		}
		// changeCursor closes the previous cursor.
		this.changeCursor(c);
		notifyDataSetChanged();

		return c.getCount();
	}
}
