/*
 * Shows one drug's summary screen. It reads a drug id and an optional image name from the
 * launching intent, loads the product fields through SearchParams, and lists the label sections in
 * a paged list. A tapped row opens either a section detail screen or the PDF label. Two background
 * tasks run after setup: one fetches image ids plus rating and comment counts, the other a price
 * link, and each fills its part of the screen on the UI thread. Button handlers log an event
 * through tracker, then start another screen, passing drugid and related fields as intent extras.
 */
package com.galretia.topmedfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretia.imageloader.ImageLoader;
import com.galretia.phpjson.PhpJsonDoRating;
import com.galretia.phpjson.PhpJsonDrugImagesSearch;
import com.galretia.phpjson.PhpJsonGetDrugDiggInfo;
import com.galretia.phpjson.PhpJsonGetGoodRx;
import com.galretia.util.AppInfoExt;
import com.galretia.util.AppSettings;
import com.galretia.util.Utility;

/**
 * The activity itself is the list's scroll and item-click listener, so paging and section taps
 * both come back here.
 */
public class SectionDetailView extends TMActivity implements OnItemClickListener, OnScrollListener
{
	// Calling activity passes
	int			drugid;
	
	// drugdetails
	String		drugname;
	String		classname;
	int			classid;
	String		company;
	String		activeingred;
	String		form;
	String		setID;
	int			DEAClassificationID;
	String		imagename;
	String		missedSections;

	/**
	 * Set on the background thread by GetRatingAndUpdateViewTask and read in its onPostExecute,
	 * which AsyncTask runs after doInBackground has returned.
	 */
	boolean 	ratingResult;
	boolean 	goodrxResult;
	
	/**
	 * Stays null until the rating task's background step runs. It is then an empty array when
	 * imagename is exactly "" or the image search fails.
	 */
	String[]	imagenames;
	String urlHTML;
	/**
	 * Assigned only when the price lookup returns text that is neither blank nor "null". Otherwise
	 * it keeps its previous value and the price button is hidden.
	 */
	String goodrxUrl;
	
	String pdfFormat;
    String urlFormat;
    String urlPDF;
	
	/**
	 * launchEmailForm fills the five %s slots in this order: drug name, ingredient, manufacturer,
	 * form, then the PDF link.
	 */
	String emailFormat = "<html><body>-- Message powered by -- <br> "
		+ "www.pillguide.example <br>"
		+"Drug Name: %s<br>"
		+ "Ingredient: %s<br>"
		+ "<br>"
		+ "Manufacturer: <br>"
		+ "%s<br>"
		+ "<br>"
		+ "Form:<br>"
		+ "%s<br>"
		+ "<br>"
		+ "FDA approved label/package insert: <a href='%s' target=_blank>PDF link</a><br><br>"
		+ "Have a nice day!</body></html>";

	// View controls
	ImageView btnEmail;
	ImageView btnFavorite;
	ImageView btnGoodrx;
	
	TextView showCard;
	
	AlertDialog alertDialog;
	RatingBar drugRating;
	RatingBar userDrugRating;
	TextView textRating;
	TextView reviewCount;
	ImageView review;
	ImageView post;
	ImageView map;
	ImageView drugImage;
	ImageView image;
	private ImageLoader imageLoader;
	PhpJsonGetDrugDiggInfo phpJsonGetRating;
	PhpJsonGetGoodRx phpJsonGetGoodRx; 
	// The rest of information
	ListView mResList;
	SectionSearchAdapter mAdapter;

	/**
	 * Section codes. updateProduct passes INDIC as the first argument to urlFormat when it builds
	 * urlHTML.
	 */
	static String OD = "OD";
    static String ADVERSE = "ADVERSE";
    static String CONTRA = "CONTRA";
    static String DOSAGE = "DOSAGE";
    static String WARN = "WARN";
    static String INDIC = "INDIC";
	
    @Override
    public void onCreate(Bundle icicle)
    {
    	// Window features must be requested before setContentView; Android throws if content has
    	// already been added.
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drug_section_detail_form);
    	super.onCreate(icicle);
        imageLoader = new ImageLoader(this);    	
    	urlFormat = AppInfoExt.getHtmlUrl(this);
    	pdfFormat = AppInfoExt.getPdfUrl(this);
    	
    	// Without extras, drugid stays 0 and imagename stays null, so the product lookup runs for
    	// id 0.
    	Bundle b = getIntent().getExtras();
    	if (b != null)
    	{
    		drugid = b.getInt("drugid");
    		imagename = b.getString("imagename");
    	}
		
        mResList = (ListView) findViewById(R.id.section_list);
        // The adapter must exist before updateProduct, which hands it the missed-section list and
        // asks it to redraw.
        mAdapter = getAdapter();
		mResList.setAdapter(mAdapter);
		mResList.setOnScrollListener(this);
		mResList.setOnItemClickListener(this);
		// initFields runs before updateProduct, so initImage can use only the intent's imagename
		// here; drug fields are not loaded yet.
		initFields();
		
	    // updateFields and updateContImageView read drugname, activeingred and
	    // DEAClassificationID, which updateProduct sets, so they must come after it.
	    updateProduct();    	    	
    	updateFields();
    	updateContImageView(DEAClassificationID);
    	
        // For drug 42 this logs "mode=DrugSummary&drugId=42".
        String url = String.format("mode=DrugSummary&drugId=%d", drugid);
        trackUrl(url);
		
		// Get rating information
		new GetRatingAndUpdateViewTask().execute();
		
		// When the setting is off, no price task runs and the price button keeps its
		// layout-defined visibility.
		if(AppSettings.goodRxIsOn(this))
			new GetGoodRxAndUpdateViewTask().execute();

    }

    
    @Override
	public String getTrackerPagePath() {
    	return "/DrugSummary";
	}

	public void onDestroy()
    {
    	super.onDestroy();
		mAdapter.closeAll();
    }

    // Create Adapter
	SectionSearchAdapter getAdapter()
	{
		return new SectionSearchAdapter(SearchParams.getSectionSearchParams(this));
	}
	
    /**
     * Asks the adapter for another page when the last visible row is within 10 of the end.
     * Example: first=30, visible=8, total=45 gives 48 > 45, so getMore runs. A list with fewer
     * rows than PAGE_SIZE never asks for more. The check repeats on every scroll callback while it
     * stays true.
     */
    @Override
	public void onScroll(AbsListView view,
			int firstVisibleItem,
			int visibleItemCount,
			int totalItemCount )
	{
    	//when scroll down to bottom, load more
		if (visibleItemCount > 0
			&& firstVisibleItem + visibleItemCount + 10 > totalItemCount
			&& totalItemCount >= SearchParams.PAGE_SIZE) mAdapter.getMore();
	}
	
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    void closeForm()
    {
		mAdapter.closeAll();
    	finish();
    }
  
    /**
     * The connectivity check comes first: with no connection, only an alert is shown and nothing
     * is tracked or opened.
     */
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
		if (position >= 0)
		{
			if (!Utility.isInternetConnected(this))
			{
				// Both sources of internet are not available
				Utility.raiseAlertDialog(this, "No internet connection!");
			}
			else
			{
				// Column 0 of the section cursor is the section id, matching what the adapter's
				// bindView and isEnabled read.
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				int sectionid = c.getInt(0);
				// track this event
				tracker.trackPageView("/DrugSummary/" + Integer.toString(sectionid));
				
				// Section 8 opens the PDF label in an external viewer built from pdfFormat and
				// setID. Every other id opens DrugDetailView with drugid and sectionid.
				if (sectionid == 8)
				{
					urlPDF = String.format(pdfFormat, setID);
			    	if (urlPDF != null &&
			    		urlPDF.length() > 0) {
			            Uri u = Uri.parse(urlPDF);
	
			            if (u != null) {
			            	Intent intent  = new Intent(Intent.ACTION_VIEW);
			                intent.setData(u);
			                startActivity(intent);
			    			// This screen is finished once the viewer starts, so Back skips it.
			    			finish();
			            }
			        }
				}
				else
				{
					Intent intent = new Intent(this, DrugDetailView.class);
		    		intent.putExtra("drugid",drugid);
					intent.putExtra("sectionid", sectionid);
		    		startActivity(intent);
				}
			}
		}
    }
    
    /**
     * Finds the controls and attaches their handlers. Each handler also checks the view id before
     * acting.
     */
    void initFields()
    {
		wvImageTrack = (WebView)findViewById(R.id.imageTrack);
        showCard = (TextView) findViewById(R.id.showcard);
		showCard.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (v.getId() == R.id.showcard)
				{
					performHDCard();
				}
			}
		});
        
        btnEmail = (ImageView) findViewById(R.id.email);
		btnEmail.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (v.getId() == R.id.email)
				{					
					tracker.trackEvent( "Drugs",  // Category
							"Drug Summary",  // Action
							"Email",       // Label
							0);           // Value
					launchEmailForm();
				}
			}
		});       
		btnFavorite = (ImageView) findViewById(R.id.favorite);
		btnFavorite.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (v.getId() == R.id.favorite)
				{
					
					tracker.trackEvent( "Drugs",  // Category
										"Drug Summary",  // Action
										"Favorite",       // Label
										0);           // Value
					launchFavoriteForm();
				}
			}
		});       

        drugRating = (RatingBar) findViewById(R.id.small_ratingbar);
        textRating = (TextView)findViewById(R.id.rating);
        
        reviewCount  = (TextView)findViewById(R.id.review_count);  		
		reviewCount.setTextColor(Color.BLUE);
		reviewCount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);

        userDrugRating = (RatingBar) findViewById(R.id.large_ratingbar);
        // A touch on the large rating bar opens the rating dialog instead of changing the bar.
        // Consuming ACTION_DOWN keeps the bar from tracking that gesture, and other actions are
        // not consumed.
        userDrugRating.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (v.getId() == R.id.large_ratingbar && event.getAction() == MotionEvent.ACTION_DOWN) {
					
					tracker.trackEvent( "Drugs",  // Category
										"Drug Summary",  // Action
										"Rate drug",       // Label
										0);           // Value
					launchUserDrugRating();
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		review = (ImageView)findViewById(R.id.comments);
		review.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (v.getId() == R.id.comments)
				{
					tracker.trackEvent( "Drugs",  // Category
										"Drug Summary",  // Action
										"View drug comment",       // Label
										0);           // Value
					launchViewCommentsForm();
				}
			}
		});
		post = (ImageView)findViewById(R.id.post);
		post.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (v.getId() == R.id.post)
				{		
					tracker.trackEvent( "Drugs",  // Category
										"Drug Summary",  // Action
										"Post drug comment",       // Label
										drugid);           // Value

					launchPostCommentForm();
				}
			}
		});
		
		map = (ImageView)findViewById(R.id.gopharmacy);
		// When AppInfoExt.isKindle() is true, the pharmacy button is removed from the layout and
		// gets no listener.
		if (AppInfoExt.isKindle())
			map.setVisibility(View.GONE);
		else
			map.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					if (v.getId() == R.id.gopharmacy)
					{			
						Intent intent = new Intent(SectionDetailView.this, PharmacyForm.class);
						startActivity(intent);
					}
				}
			});
		
		btnGoodrx = (ImageView) findViewById(R.id.bestprice);
		btnGoodrx.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (v.getId() == R.id.bestprice)
				{					
					tracker.trackEvent( "Drugs",  // Category
										"Drug Summary",  // Action
										"View GoodrxPrice",       // Label
										0);           // Value

					// track the GoodRx view
					String url = String.format("mode=GoodRx&drugId=%d", drugid);
			        trackUrl(url);

					launchBestPriceForm();
				}
			}
		}); 		
        drugImage = (ImageView) findViewById(R.id.imageid);
		// This first image set-up uses the intent's name only. updateViewWithRatingResult sets the
		// image again after the background search.
		if (imagename != null && imagename.length() > 0) {
			initImage(imagename);
		}
    }

    void updateFields()
    {
		TextView tvDrug = (TextView) findViewById(R.id.drug_name);
		tvDrug.setText(drugname);
		
		TextView tvIngredient = (TextView) findViewById(R.id.ingredient);
		tvIngredient.setText(activeingred);
    }
    
    /**
     * Shows the schedule icon and makes it open the description screen.
     */
    void updateContImageView(int cont)
    {
    	ImageView image1 = (ImageView) findViewById(R.id.img1);
		image1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (v.getId() == R.id.img1)
				{					
					launchControllSubstanceDescView();
				}
			}
		}); 
	
    	// Values 1 to 5 each pick their own icon. Any other value, including 0, makes the icon
    	// invisible while keeping its space.
    	if (cont == 1) {
    	   image1.setImageResource(R.drawable.icon01);
    	}
    	else if (cont == 2) {
    	   image1.setImageResource(R.drawable.icon02);
    	}
    	else if (cont == 3) {
		   image1.setImageResource(R.drawable.icon03);
		}
    	else if (cont == 4) {
		   image1.setImageResource(R.drawable.icon04);
		}
    	else if (cont == 5) {
		   image1.setImageResource(R.drawable.icon05);
		}
    	else {
    		image1.setVisibility(View.INVISIBLE);
    	}
    }

	/**
	 * Copies the product fields into this activity and builds urlHTML from urlFormat with INDIC
	 * and setID.
	 */
	void updateProduct()
	{
		Product prod = SearchParams.getProductByDrugIdForSectionView(this, drugid);
		this.drugname = prod.drugname;
		this.classname = prod.classname;
		this.classid = prod.classid;
		this.company = prod.companyname;
		this.activeingred = prod.activeingred;
		this.form = prod.form;
		this.setID = prod.setID;
		this.DEAClassificationID = prod.DEAClassificationID;
		
		urlHTML = String.format(urlFormat, INDIC, setID);
		
		missedSections = prod.missedSections;
		
		// Rows whose ids appear in missedSections lose their arrow and cannot be selected. The
		// notify redraws rows already bound.
		mAdapter.SetMissedSections(missedSections);
		mAdapter.notifyDataSetChanged();
		
	}
	
    void launchControllSubstanceDescView()
    {
    	Intent intent = new Intent(this, ControlledSubstanceDescForm.class);
		intent.putExtra("drugname",this.drugname);
		intent.putExtra("DEAClassificationID",this.DEAClassificationID);
    	startActivity(intent);
    }

    void launchDrugByClasForm()
    {
    	Intent intent = new Intent(this, DrugByClassForm.class);
		intent.putExtra("classid",this.classid);
		intent.putExtra("classname",this.classname);
    	startActivity(intent);
		finish();
    }
    /**
     * Opens a chooser to send an HTML summary of the drug.
     */
    void launchEmailForm()
    {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
		sendIntent.putExtra(Intent.EXTRA_CC, "");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Drug Info - " + drugname);
        // Recomputed here so the link always uses the current setID.
        urlPDF = String.format(pdfFormat, setID);
		sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
			String.format(emailFormat,
				drugname,
				activeingred,
				company,
				form,
				urlPDF
		)));
		sendIntent.setType("text/html");
		startActivity(Intent.createChooser(sendIntent, "SendMail"));
    }
    private void performHDCard() {
		Intent intent = new Intent(this, DiscountForm.class);
		startActivity(intent);
    	
    }
    /**
     * MyMedsForm opens, with refreshBuiltIn set, only when SearchParams.addFavoriteDrug returns
     * true.
     */
    void launchFavoriteForm()
    {
    	if (SearchParams.addFavoriteDrug(this,drugid)) {
        	Intent intent = new Intent(this, MyMedsForm.class);
        	intent.putExtra("refreshBuiltIn", true);
        	startActivity(intent);
		}
    }
    /**
     * Builds a dialog holding its own rating bar. Ok stays disabled until a nonzero rating is
     * chosen, and Cancel only closes the dialog.
     */
    void launchUserDrugRating()
    {
    	//view is our custom rating bar dialog layout
    	final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	
        View dialogView = LayoutInflater.from(this).inflate(R.layout.rating_dialog, null);
    	final RatingBar rbRating = (RatingBar) dialogView.findViewById(R.id.ratingbar);
    	rbRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser)
			{
				// the Ok button is only enabled once a rating is chosen
				if (ratingBar.getRating() == 0) {
					// Setting the rating back to 0 disables Ok again.
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
				else {
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				}
			}
    	});

    	// The chosen rating is sent with drugid and the global user id through PhpJsonTask.
    	alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which)
    		{
    		    float rating = rbRating.getRating();
    		    // The rating request runs in the background; the toast and refresh follow on the UI
    		    // thread.
    		    PhpJsonDoRating jsonFunc = new PhpJsonDoRating(SectionDetailView.this, drugid,
    		    		getGlobalUserId(), rating);
    		    new PhpJsonTask(jsonFunc) {
    		    	@Override
    		    	protected void onPostExecute(Boolean result) {
    		    		if (result) {
    		    			Toast.makeText(SectionDetailView.this, "Rate succeeded.",
    		    					Toast.LENGTH_LONG).show();
    		    			// Restarts the screen so the new rating and counts are fetched again.
    		    			refreshView();
    		    		} else {	
    		    			Toast.makeText(SectionDetailView.this, "Rate failed.",
    		    					Toast.LENGTH_LONG).show();
    		    		}
    		    	}
    		    }.execute();
    		}
    	});
    	
    	alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			//do nothing
    		}
    	});
    	
    	alertDialog.setView(dialogView, 5, 5, 5, 5);
    	alertDialog.setMessage("Rate the drug!");
    	alertDialog.show();
    	// AlertDialog creates its buttons only when the dialog is shown, so Ok can be disabled
    	// only after show().
    	alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }
    void launchViewCommentsForm()
    {
    	Intent intent = new Intent(this, SectionCommentsView.class);
		intent.putExtra("drugid", drugid);
		startActivity(intent);
    }
    void launchPostCommentForm()
    {
    	Intent intent = new Intent(this, PostCommentForm.class);
		intent.putExtra("drugname", drugname);
		intent.putExtra("userid", getGlobalUserId());
		intent.putExtra("drugid", drugid);
		startActivity(intent);
    }
    
    void launchBestPriceForm()
    {
    	Intent intent = new Intent(this, BestPriceForm.class);
		intent.putExtra("drugid", drugid);
		intent.putExtra("goodrxUrl", goodrxUrl);
		startActivity(intent);
    }
    
    /**
     * Starts a fresh copy of this screen with drugid only, then finishes this one. The new copy
     * gets a null imagename, so its background task searches for image ids.
     */
    void refreshView()
    {
    	Intent intent = new Intent(this, SectionDetailView.class);
		intent.putExtra("drugid", drugid);
		startActivity(intent);
    	
		finish();
    }
    /**
     * Any exception from the lookup or setText is swallowed, so this call never throws.
     */
    void setTitleText(String txt)
    {
		try {
			TextView tv = (TextView)findViewById(R.id.title_txt);
	    	tv.setText(txt);
 } catch (Exception e) {
		}
    }
    
    /**
     * Points drugImage at the small-image URL for imageId. ImageLoader shows loadingimage
     * meanwhile and noimage if the load fails. The tag records the URL requested for this view.
     */
    void initImage(String imageId) {
		String url = PillIdData.getSmallImageUrl(this, imageId);
		drugImage.setTag(url);
    	drugImage.setVisibility(View.VISIBLE);
    	imageLoader.displayImage(url, drugImage, R.drawable.loadingimage, R.drawable.noimage);
    	
		drugImage.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (v.getId() == R.id.imageid)
				{
					// we want to show the list of drug images 
					// if and only if the imageName supplied to this activity is not empty
					// or there are any drug images in the database
					if ((imagename != null && imagename.length() > 0)
							|| imagenames.length > 0) {			
						// Opens the image list only when the intent supplied a non-empty imagename
						// or the search returned at least one id.
						loadDrugImagesList();
					}
				}
			}
		});
		trackAlexa(imageId);
    }
    
	WebView wvImageTrack;
	/**
	 * Loads a page named after the image id into wvImageTrack with JavaScript enabled. Any
	 * exception is logged as a warning and ignored.
	 */
	void trackAlexa(String imageId)
    {
		String imageTrackFormat = "http://pillguide.example/DATA/diw/drugimages/small/%s.html";
		String url = String.format(imageTrackFormat, imageId);
		
		try
		{
			wvImageTrack.setBackgroundColor(Color.TRANSPARENT);
	    	WebSettings webSettings = wvImageTrack.getSettings();
	    	webSettings.setDefaultTextEncodingName("UTF-8");
	    	webSettings.setJavaScriptEnabled(true);
	    	
	    	wvImageTrack.loadUrl(url);
		}
		catch(Exception ex)
		{
			// log the exception
			Log.w("AlexaTrackImageWebView", ex);
		}
    }


    void loadDrugImagesList() {
    	Intent intent = new Intent(this, PillIdSearchImageForm.class);
		intent.putExtra("drugname", drugname);
		intent.putExtra("drugid", drugid);
		intent.putExtra("identifierSourceId", 1);
		startActivity(intent);
    }
    
    /**
     * Makes a blocking request, so it is called only from the background task. It returns an empty
     * array when the request fails.
     */
    String[] getDrugImagesId() {
		PhpJsonDrugImagesSearch phpJson = new PhpJsonDrugImagesSearch(this, drugid);
		if (phpJson.execute()) {
			return phpJson.getDrugImages();
		} else {
			return new String[0];
		}
    }

    /**
     * Blocking request. The helper is kept in a field so onPostExecute can read its values
     * afterwards.
     */
    boolean getDrugRatingAndCommentInfo() {
    	phpJsonGetRating = new PhpJsonGetDrugDiggInfo(this, drugid, getGlobalUserId());
    	return phpJsonGetRating.execute();
    }

    /**
     * Blocking request. Like the rating helper, it is kept in a field for
     * updateViewWithGoodRxResult.
     */
    boolean getGoodRx() {
    	phpJsonGetGoodRx = new PhpJsonGetGoodRx(this, drugid);
    	return phpJsonGetGoodRx.execute();
    }

    /**
     * The image choice goes in order: the intent's imagename, then the first id found by the
     * search, then the noimage drawable.
     */
    private void updateViewWithRatingResult() {
    	if (imagename != null && imagename.length() > 0) {
    		initImage(imagename);
    	} else if (imagenames != null && imagenames.length > 0) {
    		initImage(imagenames[0]);
    	} else {
    		drugImage.setImageResource(R.drawable.noimage);
    	}
		if (ratingResult) {
			// drug rating
			float dr = Float.valueOf(phpJsonGetRating.getDrugRating());
  		    // The rating strings are parsed with Float.valueOf, so text that is not a number
  		    // throws NumberFormatException here.
  		    drugRating.setRating(dr);
  		    textRating.setText(phpJsonGetRating.getDrugRatingCount());
  		    
  		    // user drug rating
  			float udr = Float.valueOf(phpJsonGetRating.getUserDrugRating());
  		    userDrugRating.setRating(udr);
  		  
			// The comment count is underlined across its full length, like a link.
			SpannableString content = new SpannableString(phpJsonGetRating.getCommentsCount());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
  		    reviewCount.setText(content);
		} else {
			// On a failed fetch, the screen shows zero ratings and zero comments instead of
			// leaving the fields empty.
			textRating.setText("0.0/0");
  		    userDrugRating.setRating(0.0f);
  		    reviewCount.setText("0");
		}
		// The rating table replaces the loading view only after one of the two branches has filled
		// it.
		TableLayout rating = (TableLayout) findViewById(R.id.ratingLayout);
		rating.setVisibility(View.VISIBLE);
		ViewGroup myLoading = (ViewGroup) findViewById(R.id.myLoading);
		myLoading.setVisibility(View.GONE);
    }

    /**
     * Step one collects the image ids, step two the rating and comment data. Both run before
     * onPostExecute updates the views.
     */
    class GetRatingAndUpdateViewTask extends AsyncTask<Void, Void, Void> {
    	@Override
        protected Void doInBackground(Void... params) {
    		// query drug images
    		if (imagename != null && imagename.equals("")) {
    			// The search is skipped only when imagename is exactly "". A null name, as after
    			// refreshView, or a non-empty name still runs getDrugImagesId.
    			imagenames = new String[0];
    		} else {
    			imagenames = getDrugImagesId();
    		}
    		
    		// query drug rating
    		ratingResult = getDrugRatingAndCommentInfo();
    		return null;
    	}
    	
    	@Override
  		protected void onPostExecute(Void v) {    		
    		updateViewWithRatingResult();
    	}
    }

    /**
     * Shows the price button only for a usable link.
     */
    private void updateViewWithGoodRxResult() {
		if (goodrxResult) {
			// goodrx
			String goodrx = phpJsonGetGoodRx.getGoodRx();

			// Blank text and the literal text "null" count as no link. For example, " null " trims
			// to "null" and hides the button.
			if( goodrx == null || goodrx.trim().equals("null") || goodrx.trim().equals(""))
			{
				btnGoodrx.setVisibility(View.GONE);
			} else {
				goodrxUrl = goodrx;
				btnGoodrx.setVisibility(View.VISIBLE);
			}
		}
		else {
			btnGoodrx.setVisibility(View.GONE);
		}
	}

    /**
     * Runs only when AppSettings.goodRxIsOn is true, and its result drives only the price button.
     */
    class GetGoodRxAndUpdateViewTask extends AsyncTask<Void, Void, Void> {
    	@Override
        protected Void doInBackground(Void... params) {
    		// query GoodRx price link
    		goodrxResult = getGoodRx();

    		return null;
    	}
    	
    	@Override
  		protected void onPostExecute(Void v) {
    		updateViewWithGoodRxResult();
    	}
    }
}
