/*
 * Shows one label section of a drug in a WebView. onCreate reads the drugid and sectionid extras
 * and sets the title from the section. UpdateProduct then loads the product, formats the section
 * URL and calls UpdateFields to load it. The email button shares an HTML summary with a link to
 * the PDF label. The favorite button stores the drug and opens MyMedsForm when storing succeeds.
 * Page views are tracked with the drug name and section title.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galretia.util.AppInfoExt;
import com.galretia.util.GoogleAnalyticsTrackerUtility;

public class DrugDetailView extends TMActivity {

	/**
	 * Section codes passed as the first argument of urlFormat; UpdateProduct picks one from
	 * sectionid.
	 */
	static String ADVERSE = "ADVERSE";
	static String CONTRA = "CONTRA";
	static String DOSAGE = "DOSAGE";
	static String INDIC = "INDIC";
	static String OD = "OD";
	static String WARN = "WARN";
	static String HOWSUP = "HOWSUP";
	static String IA = "IA"; //INTERACTIONS
	
	
	ImageButton btnEmail;
	ImageButton btnFavorite;
	/**
	 * Five %s slots, which launchEmailForm fills in order with drug name, ingredient,
	 * manufacturer, form and the PDF URL.
	 */
	String emailFormat ="<html><body>" +
	"-- Message powered by -- <br> www.rxportal.example <br><br>" +  
			"Drug Name: %s <br> "+
            "Ingredient: %s <br> "+
            "Manufacturer: %s <br>"+
            "Form: %s <br> "+
            "FDA approved label/package insert: %s <br><br>" +
            "<br>Have a nice day!" +
            "</body></html>";
	
	int sectionid;
	int drugid;
	
	String drugname;
	String classname;
	String company;
	String activeingred;
	String form;
	String urlFormat;
	String pdfFormat;	
	String setID;
	String urlPDF;
	String urlHTML;
	String title;
	
	WebView webView ;
	
	ImageView btnCategory;
	ImageView btnSections;
	
	int classid;
	
	ProgressBar bar;
	
	@Override
	public void onCreate(Bundle icicle)
	 {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.drug_detail_form);
		super.onCreate(icicle);
				
		urlFormat = AppInfoExt.getHtmlUrl(this);
		pdfFormat = AppInfoExt.getPdfUrl(this);
		
		Bundle b = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so an absent sectionid falls to the default
		// section.
		drugid = b.getInt("drugid");
		sectionid = b.getInt("sectionid");
		
		setTitleText();
				
		InitializeFields();
		// UpdateProduct must run after urlFormat is read, since it formats urlHTML from it and
		// then loads that URL.
		UpdateProduct(); 
		setAds();
	}

	@Override
	public void onResume(){ 
		// drugname and title are set during onCreate, which runs before onResume.
		GoogleAnalyticsTrackerUtility.trackPageView(tracker, getTrackerPagePath(), "drug", drugname, "section", title);
		super.onResume();
	}

	public String getTrackerPagePath() {
		return "/DrugSectionDetail";
	}
	
	private void InitializeFields() {
		 btnEmail = (ImageButton) findViewById(R.id.email);
		 btnFavorite = (ImageButton) findViewById(R.id.favorite);
		 
		 // Each click records a tracker event before launching its action.
		 btnEmail.setOnClickListener(new View.OnClickListener() {		        	
	        	public void onClick(View v) {
	        		if (v.getId() == R.id.email) {
	        			tracker.trackEvent("Drugs", "Drug Section Detail", "Email", 0);
	        			launchEmailForm();
	        		} 
	        	}
	        });
		 
		 btnFavorite.setOnClickListener(new View.OnClickListener() {		        	
	        	public void onClick(View v) {
	        		if (v.getId() == R.id.favorite) {
	        			tracker.trackEvent("Drugs", "Drug Section Detail", "Favorite", 0);
	        			launchFavoriteForm();
	        		} 
	        	}
	        });
	}
	
	@SuppressWarnings("unused")
	void UpdateFields() {
		
		TextView tvDrug = (TextView)findViewById(R.id.drug_name);
		tvDrug.setText( drugname );
				
		
		try {
			 bar = (ProgressBar) findViewById(R.id.progressBar);
		     webView = (WebView) findViewById(R.id.webview);
		    
		     webView.setBackgroundColor(Color.TRANSPARENT); // make its background transparent
		     
		     WebSettings webSettings = webView.getSettings();		           
		      webSettings.setDefaultTextEncodingName("UTF-8");
		      webSettings.setJavaScriptEnabled(true);
		      
		      // bar is assigned before the client is set, so the callback can use it. At 100
		      // percent the bar is hidden, and every update still sets its progress.
		      webView.setWebChromeClient( new  WebChromeClient(){
		    	  public void onProgressChanged(WebView view, int progress) {
		    		  if (progress == 100) {
		    			  bar.setVisibility(View.GONE);
		    		  }
		    		  bar.setProgress(progress);
		    	  }
		      });
		     
		      webView.loadUrl(urlHTML);
			 
		   } catch (Exception e) {
		    // Any failure while setting up or loading is only logged, and the activity continues.
		    Log.d("WebView", e.getMessage()); 
		   }
		
	}
	
	/**
	 * Loads the product and builds the URL of the selected section.
	 */
	void UpdateProduct() {
	
		Product prod = SearchParams.getProductByDrugId( this, drugid );
		drugname = prod.drugname;
		classname = prod.classname;
		company = prod.companyname;
		activeingred = prod.activeingred;
		form = prod.form;		
		setID = prod.setID;

		// Ids 1 to 7 and 9 map to their section codes, and any other id, such as 8 or 0, uses
		// INDIC. For example, sectionid 5 formats urlFormat with "WARN" and the product's setID.
		switch ( sectionid ) {
		  case 1: // indications
			  urlHTML = String.format(urlFormat, INDIC, setID);
			  break;
		  case 3: // adverse reactions
			  urlHTML = String.format(urlFormat, ADVERSE, setID);
			  break;
		  case 5: // warnings
			  urlHTML = String.format(urlFormat, WARN, setID);
			  break;
		  case 2: // dosage
			  urlHTML = String.format(urlFormat, DOSAGE, setID);
			  break;	  
		  case 4: // contraindications
			  urlHTML = String.format(urlFormat, CONTRA, setID);
			  break;
		  case 6: // overdosage
			  urlHTML = String.format(urlFormat, OD, setID);
			  break;
		  case 7: // how supplied
			  urlHTML = String.format(urlFormat, HOWSUP, setID);
			  break;
		 case 9: // interactions
			  urlHTML = String.format(urlFormat, IA, setID);
			  break;
		  default:
			  urlHTML = String.format(urlFormat, INDIC, setID);
			  break;         
		}
		
		classid = prod.classid;
	  
		// Loading happens only after urlHTML is set.
		UpdateFields();
	}
	
	/**
	 * Start new e-mail activity.
	 */
	void launchEmailForm() {
		 Intent sendIntent = new Intent(Intent.ACTION_SEND);
		 sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
		 sendIntent.putExtra(Intent.EXTRA_CC, "");
		 
		 sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shop & Save now -- " + drugname);
		  
		 // pdfFormat takes only setID; the result is kept in urlPDF and placed last in the email
		 // body.
		 urlPDF = String.format(pdfFormat, setID);
		 
		 
		 // Html.fromHtml converts the formatted markup into styled text, so the br tags become
		 // line breaks.
		 sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(emailFormat, 
				                                                            drugname, 
				                                                            activeingred,
				                                                            company, 
				                                                            form,
				                                                            urlPDF)));  
		 sendIntent.setType("text/html");
		 startActivity(Intent.createChooser(sendIntent, "SendMail"));			  
	}
	
	/**
	 * Launches MyMeds activity.
	 */
	void launchFavoriteForm() {
		// MyMedsForm opens only when addFavoriteDrug returns true; otherwise the click shows
		// nothing new here.
		if ( SearchParams.addFavoriteDrug( this, drugid ) ) {
			Intent intent = new Intent(this, MyMedsForm.class);
			startActivity(intent);
		}
	}

	
	void setTitleText() {
		title = "";
		// Uses the same ids as UpdateProduct; any other id gives "Full Package Insert", while the
		// URL for such ids uses INDIC.
		switch (sectionid) {
  		  case 1: 
  			  title = "Indications";
  			  break;
  		  case 3:
  			  title = "Adverse Reactions";
  			  break;
  		  case 5:
  			  title = "Warnings";
  			  break;
  		  case 2:
  			  title = "Dosage & Admin";
  			  break;	  
  		  case 4: 
  			  title = "Contraindications";
  			  break;
  		  case 6:
  			  title = "Overdosage";
  			  break;
  		  case 7: 
  			  title = "How Supplied";
  			  break;
  		 case 9:
  			 title = "Drug Interactions";
  			 break;
  		  default:
  			  title = "Full Package Insert";
  			  break;         
  		}
		setTitleText(title);
	}
	/**
	 *  Sets the text of the title label.
	 */
	void setTitleText(String txt) {
	      // If the layout lacks the label view, the exception from setText is swallowed and no
	      // title is shown.
	      try {
	    	  TextView label = (TextView)findViewById(R.id.label);
	          label.setText( txt );
	      } catch (Exception e) { }
	}
}
