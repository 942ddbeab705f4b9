/*
 * Shows the text for one DEA schedule of a drug. It reads the drug name and DEAClassificationID
 * from the intent extras and reuses the note form layout, with the save button hidden and the text
 * box read-only. The schedule value picks the subject, the description and the icon; only 1 to 5
 * are handled, and any other value leaves the texts unset and hides the icon. onResume logs a page
 * view that carries the drug and the schedule.
 */
package com.galretia.topmedfree;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretia.util.GoogleAnalyticsTrackerUtility;

public class ControlledSubstanceDescForm extends TMActivity{
	Button btnSave;
	
	String csDesc1;
	String csDesc2;
	String csDesc3;
	String csDesc4;
	String csDesc5;
	String drugname;
	int DEAClassificationID = 0;
	
	String csSubject1 = "Schedule I Controlled Substances";
	String csSubject2 = "Schedule II Controlled Substances";
	String csSubject3 = "Schedule III Controlled Substances";
	String csSubject4 = "Schedule IV Controlled Substances";
	String csSubject5 = "Schedule V Controlled Substances";
	
	public void onCreate(Bundle icicle) {
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.favorite_drug_add_note_form);
    	super.onCreate(icicle);
    	Bundle b = getIntent().getExtras();
    	// The intent must carry extras, since b is used unchecked; a missing DEAClassificationID
    	// reads as 0, which shows no schedule.
    	drugname = b.getString("drugname");
    	DEAClassificationID = b.getInt("DEAClassificationID");
    	setTitleText(drugname);
    	InitializeFields(DEAClassificationID);

    }
    
    @Override
    public void onResume(){
    	// The page view is logged with the drug name and the schedule number as extra values
    	// before super.onResume.
    	GoogleAnalyticsTrackerUtility.trackPageView (tracker, getTrackerPagePath(), "drug", drugname,
    			"schedule", Integer.toString(DEAClassificationID) );
    	super.onResume();
    }
    
    @Override
	public String getTrackerPagePath(){
    	return "/ControlledSubstanceScheduleDescription";
    }


    private void InitializeFields(int cont){
    	csDesc1 = getString(R.string.schedule1);
		csDesc2 = getString(R.string.schedule2);
		csDesc3 = getString(R.string.schedule3);
		csDesc4 = getString(R.string.schedule4);
		csDesc5 = getString(R.string.schedule5);
		
		btnSave = (Button)findViewById(R.id.save);
		btnSave.setVisibility(View.GONE);
		TextView subjectText = (TextView) findViewById(R.id.drug_name);
		EditText descText = (EditText) findViewById(R.id.editText);
		// Disabling the box and removing its key listener make it read-only, and the background is
		// set to white explicitly.
		descText.setSelection(0);
		descText.setBackgroundColor(Color.WHITE);
		descText.setEnabled(false);
		descText.setKeyListener(null);
		// E.g. cont 3 sets the subject "Schedule III Controlled Substances" and the schedule3
		// string.
		if (cont == 1) {
			subjectText.setText(csSubject1);
			descText.setText(csDesc1);
		}else if (cont == 2) {
			subjectText.setText(csSubject2);
			descText.setText(csDesc2);
		}else if (cont == 3) {
			subjectText.setText(csSubject3);
			descText.setText(csDesc3);
		}else if (cont == 4) {
			subjectText.setText(csSubject4);
			descText.setText(csDesc4);
		}else if (cont == 5) {
			subjectText.setText(csSubject5);
			descText.setText(csDesc5);
		}
		updateContImageView(cont);
    }
    
    private void updateContImageView(int cont) {
		ImageView image1 = (ImageView) findViewById(R.id.img1);
		//if it is a controlled substance 
		if (cont == 1) {
			image1.setImageResource(R.drawable.icon01);
			image1.setVisibility(View.VISIBLE);
		}else if (cont == 2) {
			image1.setImageResource(R.drawable.icon02);
			image1.setVisibility(View.VISIBLE);
		}else if (cont == 3) {
			image1.setImageResource(R.drawable.icon03);
			image1.setVisibility(View.VISIBLE);
		}else if (cont == 4) {
			image1.setImageResource(R.drawable.icon04);
			image1.setVisibility(View.VISIBLE);
		}else if (cont == 5) {
			image1.setImageResource(R.drawable.icon05);
			image1.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE keeps the icon's space in the layout, unlike GONE.
			image1.setVisibility(View.INVISIBLE);
		}
	}
    
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    /**
     * Writes to R.id.label and silently ignores any failure.
     */
    void setTitleText(String txt){
    	try{
        	TextView lbl = (TextView) findViewById(R.id.label);
        	lbl.setText(txt);
        } catch(Exception e){
        }
    }
}
