/*
 * Controlled-substance search screen built on SearchForm: it supplies the adapter made from the
 * controlled-substance search params, the title and the tracking path, and logs an event for each
 * text change. A tapped row opens the drug detail only when its identifier source is 1; other rows
 * get an alert.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import com.galretia.util.Utility;

public class ControlledSubstanceSearchForm extends SearchForm {
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mResList.setTextFilterEnabled(true);
	}
	
	@Override
	public String getTrackerPagePath(){
		return "/SearchControlledSubstance";
	}
	
   	@Override
	SearchListAdapter getAdapter(){
    	return new ControlledSubstanceSearchAdapter(SearchParams
				.getControlledSubstanceSearchParams(this));
	}
	
	@Override
	String getTitleText() {
		return "Controlled Substances";
	}
	
	@Override
	public void afterTextChanged(Editable s){
		tracker.trackEvent("Controlled Substances", "Controlled Substance Search", "Search", 0);
		super.afterTextChanged(s);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Negative positions are ignored before the cursor is read.
		if (position < 0) return;
		
		Cursor c = (Cursor)parent.getItemAtPosition(position);
		// Column 8 is the identifier source and column 4 the drug id, the same layout the adapter
		// binds.
		int identifiersourceid = c.getInt(8);
		int drugid = c.getInt(4);
		
		tracker.trackEvent("Controlled Substances", "Controlled Substance Search", "Display drug summary", 0);
		
		if (identifiersourceid == 1) {
			Intent intent1 = new Intent(this, SectionDetailView.class);
			intent1.putExtra("drugid", drugid);
			startActivity(intent1);
		}else{
			Utility.raiseAlertDialog(this, "Drug detail coming soon.");
		}
	}
}
