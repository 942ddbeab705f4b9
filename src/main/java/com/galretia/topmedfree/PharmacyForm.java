/*
 * Tabbed pharmacy finder with a list tab and a map tab, each hosting its own activity, plus a
 * panel for choosing the search criterion: current location or a ZIP code. A search stores the
 * choice in shared preferences and broadcasts it with CHANGE_CRITERIA_ACTION, so any registered
 * receiver can react. The criteria button toggles between the editing panel and a one-line
 * summary, and both views read the stored choice. usesCurrentLocation lets other code read the
 * same preference.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.galretia.util.Utility;

import java.lang.reflect.Field;

public class PharmacyForm extends TMTabActivity 
{
	private TabHost tabHost;
	private TabWidget tabWidget;
	TabHost.TabSpec ts1;
	TabHost.TabSpec ts2;
	TabHost.TabSpec ts3;

	ImageButton btnCriteria;
	LinearLayout llSetting;
	LinearLayout llResult;
	TextView tvResult;
	
	Spinner spChoice;
	EditText etZip;
	ImageButton ibSearch;
	
	/**
	 * Broadcast extras: CRITERIA holds LOC or ZIP, and VALUE holds the ZIP text (null for LOC).
	 */
	static String CHANGE_CRITERIA_ACTION = "com.galretia.topmedfree.CHANGE_CRITERIA";
	static String CRITERIA = "criteria";
	static String VALUE = "value";
	static String LOC = "LOC";
	static String ZIP = "ZIP";
	/**
	 * Stores the last chosen criteria so both this form and usesCurrentLocation read the same
	 * choice.
	 */
	static String PREFS_NAME = "PharmacyLocationSettings";	
	
	Field mBottomLeftStrip;
	Field mBottomRightStrip;
	TextView showCard;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must run before setContentView, or the platform rejects the request.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pharmacy_tabs);
		super.onCreate(savedInstanceState);
		// Runs before the tabs are built; it reads the stored choice to fill the summary line.
		initFields();
		
		tabHost = getTabHost();
		tabWidget = (TabWidget)findViewById(android.R.id.tabs);

		ts1 = tabHost.newTabSpec("tab1");  
		ts1.setIndicator(buildIndicator(tabWidget, R.string.storeTabList));
		ts1.setContent(new Intent(this, NearbyPharmListForm.class));
		tabHost.addTab(ts1);

		ts2 = tabHost.newTabSpec("tab2");  
		ts2.setIndicator(buildIndicator(tabWidget, R.string.storeTabMap));
		ts2.setContent(new Intent(this, NearbyPharmMapForm.class));
		tabHost.addTab(ts2);
		
		tabHost.setCurrentTab(0);
		
		// Only a warning: the tabs are still created without a connection.
		if (!Utility.isInternetConnected(this))
		{
			Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
		}
	}
	
	private View buildIndicator(TabWidget tabWidget, int textRes)
	{
		// Inflated against the tab widget so its layout params apply, but not attached, because
		// setIndicator attaches it.
		TextView indicator = (TextView)getLayoutInflater().inflate(R.layout.tab_indicator, tabWidget, false);
		indicator.setText(textRes);
		return indicator;
	}
	
	private void initFields()
	{
	    btnCriteria = (ImageButton) findViewById(R.id.criteria);
	    llSetting = (LinearLayout)findViewById(R.id.ll_setting);
		spChoice = (Spinner)findViewById(R.id.sp_choice);
		etZip = (EditText)findViewById(R.id.et_zip);
		ibSearch = (ImageButton)findViewById(R.id.ib_search);
		
	    llResult = (LinearLayout)findViewById(R.id.ll_result);
		tvResult = (TextView)findViewById(R.id.tv_result);
		
		setResultLayout();
		
		btnCriteria.setOnClickListener (new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (v.getId() == R.id.criteria) 
				{
					// A hidden panel opens for editing and the button switches to a close icon; a
					// visible panel closes back to the summary.
					if (llSetting.getVisibility() == View.GONE)
					{
						btnCriteria.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
						setSettingLayout();
					}
					else if (llSetting.getVisibility() == View.VISIBLE)
					{
						btnCriteria.setImageResource(android.R.drawable.ic_menu_mylocation);
						setResultLayout();
					}
				}
			}
		});
		
		spChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// Position 0 is current location, which needs no ZIP field.
				if (position == 0)
				{
					etZip.setVisibility(View.GONE);					
				}
				else
				{
					etZip.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{}
		});
		
		ibSearch.setOnClickListener (new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.ib_search) {
					if (spChoice.getSelectedItemId() == 0) {
						btnCriteria.setImageResource(android.R.drawable.ic_menu_mylocation);
						// The choice is broadcast, then stored, then the summary re-reads
						// preferences, so storing must happen before setResultLayout for the
						// summary to show the new choice.
						changeCriteria(PharmacyForm.this, LOC, null);
						storeCriteria(LOC, null);
						setResultLayout();
					} else {
						if (validate()) {
							btnCriteria.setImageResource(android.R.drawable.ic_menu_mylocation);
							String etZipStr = etZip.getText().toString();
							changeCriteria(PharmacyForm.this, ZIP, etZipStr);
							// The untrimmed text is sent and stored, although validation trimmed
							// it.
							storeCriteria(ZIP, etZipStr);
							setResultLayout();
						} else {
							Toast.makeText(PharmacyForm.this, "Invalid Zip Code.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}
	
	private boolean validate()
	{
		boolean valid = false;
		String etZipStr = etZip.getText().toString();
		// Only the trimmed length is checked: " 12345 " passes, "1234" fails.
		if (etZipStr != null && etZipStr.trim().length() == 5)
		{
			valid = true;
		}
		return valid;
	}
	
	static void changeCriteria(Context context, String type, String value) 
	{
		Intent intent=new Intent(CHANGE_CRITERIA_ACTION);
		intent.putExtra(CRITERIA, type);
		intent.putExtra(VALUE, value);
		context.sendBroadcast(intent); 
	}
	
	private void storeCriteria(String criteria, String value)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(CRITERIA, criteria);
	    editor.putString(VALUE, value);
	    // commit writes before returning, so the reads that follow see the new values.
	    editor.commit();
	}
	
	private void setResultLayout()
	{
		llSetting.setVisibility(View.GONE);
		llResult.setVisibility(View.VISIBLE);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

	    // With nothing stored the criterion defaults to LOC, so a first run shows current
	    // location.
	    String criteria = settings.getString(CRITERIA, LOC);
	    String value = settings.getString(VALUE, null);
	    
	    if (criteria != null && criteria.equals(LOC))
	    {
			tvResult.setText("My current location");
	    }
	    else
	    {
			tvResult.setText("Zip Code (USA only): "+value);
	    }
	}
	
	private void setSettingLayout()
	{
		llSetting.setVisibility(View.VISIBLE);
		llResult.setVisibility(View.GONE);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

	    String criteria = settings.getString(CRITERIA, LOC);
	    String value = settings.getString(VALUE, null);
	    
		if (criteria != null && criteria.equals(LOC))
		{
			// Selections 0 and 1 match the positions handled in onItemSelected.
			spChoice.setSelection(0);
			etZip.setVisibility(View.GONE);
		}
		else
		{
			spChoice.setSelection(1);
			etZip.setText(value);
			etZip.setVisibility(View.VISIBLE);
		}
	}

	public static boolean usesCurrentLocation(Context ctx)
	{
		boolean flag = false;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

	    String criteria = settings.getString(CRITERIA, LOC);
	    // A missing preference defaults to LOC, so this is true until a ZIP search has been
	    // stored.
	    if (criteria == null || criteria.equals(LOC))
	    {
			flag = true;
	    }
		return flag;
	}
}
