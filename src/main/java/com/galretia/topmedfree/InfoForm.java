package com.galretia.topmedfree;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galretia.util.AppInfo;
import com.galretia.util.AppInfoExt;
import com.galretia.util.Utility;

public class InfoForm extends InfoBaseForm {
	
	String app_label;
	String version_name;
	String copy_right;
	String right_reserved;
	
	String shortTxt="%s\nVersion %s\n%s\n%s";
    /**
     * Only the first %s is filled, with the app label; the rest is fixed text.
     */
    String bigTxt="%s\n" +
            "Official information of the most commonly prescribed drugs of 2014 are now available in your hand. " +
            "Contents for drugs are solely from US Food and Drug Administration (FDA).  For each drug, " +
            "its trade name, active ingredient, indications, usage and description are provided as your reference. " +
            "Additionally, detailed drug information, such as warnings, contraindication and pharmacology, " +
            "are also accessible in PDF format.\niPharmacy also provides 20,000+ commonly prescribed Rx and OTC National Drug Code (NDC). " +
            "We are looking forward to adding more drugs (as long as they have been approved by FDA) and more features. " +
            "Please visit www.rxinfo.example or email to support@rxinfo.example for more information.\n\n" +
            "Disclaimer\niPharmacy application and its owners are not affiliated with FDA. All information presented by the application is for educational purpose solely. Nothing on the application should be taken to constitute professional advice or a formal recommendation and we exclude all representations and warranties relating to the content and use of these applications.";
    
	/**
	 * These three are built in InitializeFields and stay empty until it runs.
	 */
	String emailBody="";
	String version_flag="";
	String app_store="";
	
	Button btnRate;
	Button btnShare;
	Button btnFeedback;
	
	@Override
	public void onCreate(Bundle icicle) {
		// super.onCreate inflates info_form, so the lookups that follow find their views.
		super.onCreate(icicle);
		
		InitializeFields();  
		
		TextView info = (TextView) findViewById(R.id.info_txt);
		info.setText(String.format(bigTxt,app_label));		
		info.setEnabled(false);
		
		((TextView)findViewById(R.id.iPharmacyFreeText)).setText(String.format(shortTxt,app_label,version_name, copy_right,right_reserved));
		
	}
	
	@Override
	public String getTrackerPagePath()
	{
		return "/iPharmacyInformation";
	}
	
	private void InitializeFields()
    {
		app_label =getString(R.string.app_label);
		version_name= (new AppInfo(this)).getVersionName();
		copy_right =getString(R.string.copyright);
		right_reserved=getString(R.string.rightreserved);
		
		// The body keeps one %s, filled with the app label only when the share email is built; the
		// store links are resolved now.
		emailBody= "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" +
				"\n\n" +
				"Download \"%s\":" +
				"\n\n" +
				"Apple Store: "+AppInfoExt.getAppStoreShortUrl(this)+"" +
				"\n\n" +
				"Android Market: "+AppInfoExt.getMarketShortUrl(this)+"" +
				"\n\n" +
				"Ad Inquiry: info@rxinfo.example" +
				"\n\n" +
				"~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
		
		// Example: if getPaidOrFree returned "Free", version_flag would be "(Free)".
		version_flag="("+AppInfoExt.getPaidOrFree(this) +")";
		app_store = " on "+AppInfoExt.getAppMarket(this);
		
		btnRate=(Button)findViewById(R.id.Rate);
		btnShare=(Button)findViewById(R.id.Share);
		btnFeedback=(Button)findViewById(R.id.Feedback);
		
		// Each listener checks the view id so it acts only for its own button.
		btnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.Rate){
					tracker.trackEvent("Share", "Share App", "Rate", 0);
					Utility.startExternalActivity(InfoForm.this,AppInfoExt.getMarketUrl(InfoForm.this));
				}
			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.Share){
					tracker.trackEvent("Share", "Share App", "Share", 0);
					launchEmailForm();
				}
			}
		});
		
		btnFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.Feedback) {
					tracker.trackEvent("Share", "Share App", "Feedback", 0);
					launchFeedback();
				}
			}
		});
		
		
    }
	
	void launchEmailForm()
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
	    sendIntent.putExtra(Intent.EXTRA_CC, "");
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "I'd like to share iPharmacy with you.");
	    // Fills the app label into the body's single %s.
	    sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(emailBody,app_label));
	    sendIntent.setType("text/plain");
	    startActivity(Intent.createChooser(sendIntent, "SendMail"));
	}
	
	void launchFeedback()
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// The recipient goes in as a String array, the type EXTRA_EMAIL takes.
		String[] tos={"support@rxinfo.example"};  
	    sendIntent.putExtra(Intent.EXTRA_EMAIL, tos);
	    sendIntent.putExtra(Intent.EXTRA_CC, "");
	    // Example: with a flag of "(Free)" the subject reads "Feedback - about", then the label,
	    // "Version" and the version name, "(Free)" and the store suffix, each on its own line.
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - about " +String.format(shortTxt,app_label,version_name,version_flag,app_store));
	    sendIntent.putExtra(Intent.EXTRA_TEXT, "");
	    sendIntent.setType("text/plain");
	    startActivity(Intent.createChooser(sendIntent, "SendMail"));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The layout follows the new orientation; the same ids are looked up again below, so both
		// layouts must define info_txt, iPharmacyFreeText and the three buttons.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			setContentView(R.layout.info_form_landscape);
		else
			setContentView(R.layout.info_form);
		
		// The strings are loaded again here so the texts below can be set on the new layout's
		// views.
		app_label =getString(R.string.app_label);
		version_name= (new AppInfo(this)).getVersionName();
		copy_right =getString(R.string.copyright);
		right_reserved=getString(R.string.rightreserved);
		
		emailBody= "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" +
				"\n\n" +
				"Download \"%s\":" +
				"\n\n" +
				"Apple Store: "+AppInfoExt.getAppStoreShortUrl(this)+"" +
				"\n\n" +
				"Android Market: "+AppInfoExt.getMarketShortUrl(this)+"" +
				"\n\n" +
				"Ad Inquiry: info@rxinfo.example" +
				"\n\n" +
				"~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
		
		version_flag="("+AppInfoExt.getPaidOrFree(this) +")";
		app_store = " on "+AppInfoExt.getAppMarket(this);
		
		TextView info = (TextView) findViewById(R.id.info_txt);
		info.setText(String.format(bigTxt,app_label));		
		info.setEnabled(false);
		
		((TextView)findViewById(R.id.iPharmacyFreeText)).setText(String.format(shortTxt,app_label,version_name, copy_right,right_reserved));
		
		// Called last so the three buttons in the new layout get their click listeners.
		InitializeFields();
	}
}
