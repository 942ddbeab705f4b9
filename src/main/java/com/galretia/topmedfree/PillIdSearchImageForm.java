/*
 * Screen that shows every image of one drug as swipeable pages, with a header describing the pill
 * and a link to its details. onCreate reads the drug and pill data from the intent extras and
 * fills the header. It then starts UpdateViewTask, which fetches the drug's image ids off the UI
 * thread and builds the pages in onPostExecute. If no ids come back, the single image named in the
 * extras is shown instead. The details link works only when the identifier source id is 1.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretia.controls.MyViewGroup;
import com.galretia.controls.PageControlView;
import com.galretia.imageloader.ImageLoader;
import com.galretia.phpjson.PhpJsonDrugImagesSearch;

public class PillIdSearchImageForm extends TMActivity {
		
    private String drugName;
	private String shapeName;
	private String colorName;
	private String imageName;
	private String scoreName;
	private String imprint;
	private int drugId;
	private int identifiersourceid;
	
	private MyViewGroup viewGroup;
	private PageControlView pageControl;
	private ImageLoader imageLoader; 
		
	private WebView wvImageTrack;
	
	private String[] imageNames; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.pill_id_image_form);
    	super.onCreate(savedInstanceState);
    	
    	// Without extras every string stays null and drugId stays 0, and the image fetch and
    	// tracking still run with those values.
    	Bundle extras = getIntent().getExtras();
		if (extras != null) {
			drugName = extras.getString("drugname");
			shapeName = extras.getString("shape");
			colorName = extras.getString("color");
			scoreName = extras.getString("score");
			imprint = extras.getString("imprint");
			imageName = extras.getString("imagename");			
			drugId = extras.getInt("drugid");
			identifiersourceid = extras.getInt("identifierSourceId");
		}
		// updateView needs the loader, and initFields assigns wvImageTrack, so both must exist
		// before the task can finish.
		imageLoader = new ImageLoader(this);
		initFields();
		
		new UpdateViewTask().execute();
		
		// For drugId 42 this tracks "mode=PillImageView&drugId=42".
		String url = String.format("mode=PillImageView&drugId=%d", drugId);
		trackUrl(url);
		setAds();
	}
	
	@Override
	public String getTrackerPagePath() {
		return "/PillIdSearchImage";
	}
	

	private void initFields() {
		TextView tvdrugName = (TextView) findViewById(R.id.drug_name);
		TextView tvTxt1 = (TextView) findViewById(R.id.txt1);
		TextView tvTxt2 = (TextView) findViewById(R.id.txt2);
		TextView tvDetail = (TextView) findViewById(R.id.viewDrugDetail);
		final ImageView ivArrow = (ImageView) findViewById(R.id.imgArrow);
		
		final LinearLayout ll = (LinearLayout) findViewById(R.id.detailLayout);
		// The arrow opens details without checking the source id, because initFields hides it
		// unless the id is 1.
		ivArrow.setOnClickListener(new View.OnClickListener() {  
	      	  public void onClick(View v) { 
	      		  switch (v.getId()) {
		      		  case R.id.imgArrow:
		      			tracker.trackEvent("Drugs", "Drug Summary", "Summary", 0);
		      			launchDrugDetailView();
		      			 break;
	      		  }	
	      	  }
	   });
		ll.setOnClickListener(new View.OnClickListener() {  
	      	  public void onClick(View v) { 
	      		  switch (v.getId()) {
		      		  case R.id.detailLayout:
		      			// Only source id 1 has a detail page; the row says so for the others.
		      			if (identifiersourceid == 1) {
		      				tracker.trackEvent("Drugs", "Drug Summary", "Summary", 0);
		      				launchDrugDetailView();
		      			}
		      			 break;
	      		  }	
	      	  }
	    });
		tvdrugName.setText(drugName);
		// The criteria line is left blank unless shape, color and score were all passed.
		if (shapeName == null || colorName == null || scoreName == null) {			
			tvTxt1.setText("");
		} else {
			String strFormat = "Shape: %s | Color: %s | Score: %s | Imprint: %s";
			String str = String.format(strFormat, shapeName, colorName, scoreName, imprint);
			tvTxt1.setText(str);			
		}
		tvTxt2.setText("(Result may include more images.)");
		
		// Only source id 1 has detail pages; for the other sources the arrow is hidden and the
		// layout click does nothing.
		if (identifiersourceid == 1) {
			tvDetail.setText("View drug details.");
			ivArrow.setVisibility(View.VISIBLE);
		} else {
			tvDetail.setText("Drug detail coming soon.");
			ivArrow.setVisibility(View.GONE);
		}
		
		wvImageTrack = (WebView) findViewById(R.id.imageTrack);		
	}
	
	/**
	 * Opens the drug detail screen with the drug id and image name. finish() removes this screen,
	 * so Back from the detail screen skips it.
	 */
	private void launchDrugDetailView() {
		Intent intent = new Intent(this, SectionDetailView.class);
		intent.putExtra("drugid", drugId);
		intent.putExtra("imagename", imageName);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Runs a blocking request, so it is called only from doInBackground. When execute reports
	 * failure the result is an empty array, which makes updateView fall back to imageName.
	 */
	private String[] getDrugImagesId() {
		PhpJsonDrugImagesSearch phpJson = new PhpJsonDrugImagesSearch(this, drugId);
		String [] imageIds = new String[]{};
		boolean run = phpJson.execute();
		if (run) {
			imageIds = phpJson.getDrugImages();
		} 
		return imageIds;
	}
	
	/**
	 * Runs on the UI thread after imageNames has been assigned by the background task.
	 */
	private void updateView() {		
		viewGroup = (MyViewGroup)findViewById(R.id.myViewGroup);
		if (imageNames.length > 0) {		
			// All image views are added first, each tagged with its large-image URL. They are
			// loaded in a second pass.
			for (String imgName: imageNames) {
				String url = PillIdData.getLargeImageUrl(this, imgName);
				ImageView imageView = new ImageView(this);
				imageView.setTag(url);
				viewGroup.addView(imageView);		
			}		
			// Download image in reversed order
			for(int i = viewGroup.getChildCount()-1;i>=0;i--) {
				
	        	// The URL comes back from the tag that the first loop set.
	        	final ImageView childView=(ImageView)viewGroup.getChildAt(i);
	        	imageLoader.displayImage(childView.getTag().toString(), childView, R.drawable.loadingimage, R.drawable.noimage );
	        	
	        }
		} else {
			// Fallback when the fetch found nothing: a single page built from the imageName extra.
			String url = PillIdData.getLargeImageUrl(this, imageName);
			ImageView imageView = new ImageView(this);
			imageView.setTag(url);
			imageLoader.displayImage(url, imageView, R.drawable.loadingimage, R.drawable.noimage );		
			viewGroup.addView(imageView);			
		}
	    // Only the first fetched id is used for the tracking page. It is skipped when the list is
	    // empty, which includes the fallback case.
	    trackAlexa(imageNames);
		pageControl = (PageControlView)findViewById(R.id.pageControl);
		// One page per child view, so 3 images give a count of 3, and page 0 starts selected.
		pageControl.setCount(viewGroup.getChildCount());
		pageControl.generatePageControl(0);
				
		// The view group reports each screen change to the page control so it stays in step with
		// swiping.
		viewGroup.setScrollToScreenCallback(pageControl);
		//Remove progress bar	
		((ViewGroup)findViewById(R.id.myLoading)).setVisibility(View.GONE);
		
		viewGroup.setVisibility(View.VISIBLE);
		pageControl.setVisibility(View.VISIBLE);
    }

	/**
	 * The network fetch runs in doInBackground on a worker thread. onPostExecute runs on the UI
	 * thread, where view changes are allowed.
	 */
	class UpdateViewTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			imageNames = getDrugImagesId();
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			updateView();
	    }
	}

	/**
	 * Loads a page for the first image id into the web view with JavaScript enabled. It returns
	 * early when there is no first id or that id is empty. Any exception is logged and not
	 * rethrown.
	 */
	void trackAlexa(String[] imageId) {
		if (null == imageId || imageId.length == 0 || null == imageId[0] || imageId[0].length() == 0)
			return;
		
		String imageTrackFormat = "http://drugimages.example/DATA/diw/drugimages/full/%s.html";
		String url = String.format(imageTrackFormat, imageId[0]);
		try {
			WebSettings webSettings = wvImageTrack.getSettings(); 
			webSettings.setDefaultTextEncodingName("UTF-8");
			webSettings.setJavaScriptEnabled(true);	
			
			wvImageTrack.loadUrl(url);
		} catch (Exception e) {
			Log.d("AlexaTrackImageWebView", e.getMessage());
		}		
	}

}
