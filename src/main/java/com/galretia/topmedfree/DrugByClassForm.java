/*
 * Lists the drugs of one class, named by the classid and classname extras, with searching supplied
 * by the SearchForm base. Tapping a row opens the section detail for a single product or a
 * sub-list for several, based on the row's product count.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

public class DrugByClassForm extends SearchForm 
{
	
	int mClassid;
	String mClassname;
	
	public void onCreate(Bundle icicle)
	 {
	    	// Extras are read before super.onCreate, so mClassid and mClassname are already set
	    	// when it runs; without extras they stay 0 and null.
	    	Bundle b = getIntent().getExtras();
	    	if (b != null) {
		        mClassid = b.getInt("classid");
		        mClassname = b.getString("classname");
	    	}
	        
			super.onCreate(icicle);
			
			mResList.setTextFilterEnabled(true);
			setTitleText( getTitleText() );
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			setAds();
	        
		 }
	
	public String getTrackerPagePath() {
		return "/DrugSearchByCategory";
	}
	
	SearchListAdapter getAdapter() {		
    	return new DrugByClassAdapter(SearchParams.getParamsByClassId(this, mClassid));
    }
	
	String getTitleText() {
		return mClassname;
    }
	
	@Override
	public void afterTextChanged(Editable s) {
		// The event is recorded before the base class handles the changed text.
		tracker.trackEvent("Drug Categories", "Drug Category", "Search", 0);
		super.afterTextChanged(s);
	}
	
	@Override
    public void onItemClick(AdapterView parent, View v, int position, long id)  {
        if (position >= 0) {
            Cursor c = (Cursor) parent.getItemAtPosition(position);
            int drugid = c.getInt( 0 ); //drugid
            int count = c.getInt( 6 ); //count
            int nameingredid = c.getInt(7); //second nameid its the one with ingredient
            
            tracker.trackEvent("Drug Categories", "Drug Category", "Display drug summary", 0);
            
            // Columns 0, 6 and 7 hold the drug id, the count and the name id. Count 1 opens the
            // drug's detail and count 2 or more opens the sub-list; for 0 or less nothing opens,
            // but the event is still tracked.
            if (count == 1) {
            	Intent intent = new Intent(this, SectionDetailView.class);
            	intent.putExtra("drugid", drugid);
            	startActivity(intent);
            } else if (count > 1) {
            	Intent intent = new Intent(this, DrugSearchSubForm.class);
            	intent.putExtra("nameingredid", nameingredid);
            	startActivity(intent);            	
            }
        }
    }
	
}
