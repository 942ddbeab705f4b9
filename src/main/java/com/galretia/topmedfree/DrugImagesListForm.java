package com.galretia.topmedfree;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galretia.util.GoogleAnalyticsTrackerUtility;

/**
 * Represents DrugImagesListForm object.
 *
 */
@SuppressWarnings("unused")
public class DrugImagesListForm extends TMActivity  implements AbsListView.OnScrollListener {

	/** Tag to use in logs.*/
	String tag = "DRUG_IMAGE";
	
	/** Instance of DrugImagesArrayAdapter.*/
	DrugImagesArrayAdapter mAdapter;
	
	/** Instance of ListView.*/
	ListView mResList;
	
	/** Array of given image ids.*/
	String[] imageIds;
	/** Given drug name.*/
	String drugname;
	
	
	/**
	 * Android override.
	 */
    public void onCreate(Bundle icicle)
    {
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.generic_list);
        
        // The layout and the no-title feature are set before the superclass, like the other
        // screens.
        super.onCreate(icicle);
       
        mResList = (ListView) findViewById(R.id.prod_list);  
        Bundle b = getIntent().getExtras();
    	// Without extras, imageIds stays null, the adapter is null, and getTitleText throws on the
    	// null drugname.
    	if (b != null) {
    		imageIds = b.getStringArray("imageid");
    		drugname = b.getString("drugname");    		
    	}
    	
        setTitleText( getTitleText() );
        
        mAdapter = getAdapter();
        mResList.setAdapter(mAdapter);
        // The scroll callbacks are empty, so registering this listener has no effect.
        mResList.setOnScrollListener(this);   
        setAds();
    }
    /**
     * Android override.
     */
    public void onResume() {        
        GoogleAnalyticsTrackerUtility.trackPageView(tracker, getTrackerPagePath(), "drug", drugname, null, null);
        super.onResume();
    	
    }
    /**
	 * Android override.
	 * 
	 * @return string representing page path
	 * 
	 * @see com.galretia.topmedfree.TMActivity#getTrackerPagePath()
	 */
	public String getTrackerPagePath() {
		return "/DrugImagesList";
	}
    /** {@inheritDoc} */
    public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            
    }

    /** {@inheritDoc} */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
           
    }

    /**
     * Android override.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
        
    /**
     * Sets the text of the title label.
     */
    void setTitleText(String txt) {
        // A missing title view is ignored.
        try {
          TextView title = (TextView)findViewById(R.id.title_txt);
          title.setText(txt);
        } catch (Exception e) {}
    }
    
    /**
     * Creates DrugImagesArrayAdapter object.
     */
    private DrugImagesArrayAdapter getAdapter() {        
        // A null adapter leaves the list empty.
        if (imageIds != null)  
            return new DrugImagesArrayAdapter(this,
                                                android.R.layout.simple_list_item_1,
                                                imageIds);
        else 
            return null;
    }
    /**
     * Returns the drug name, shortened to 16 characters followed by "..." when longer.
     * 
     * @return formatted string
     */
    private String getTitleText() {
        // Example: a 20-character name shows its first 16 characters followed by "...". Names of
        // 16 characters or fewer are shown unchanged.
        return drugname.length() > 16 ? drugname.substring(0,16) + "..." : drugname;
    }
}
