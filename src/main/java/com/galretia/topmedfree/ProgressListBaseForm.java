/*
 * Base for list screens that load more rows when the user scrolls to the end. onCreate lays out
 * generic_list, adds a "Loading..." footer and the subclass's adapter, and listens for scrolls.
 * onScroll tracks the last visible position. When scrolling stops with that position on the
 * footer, onScrollStateChanged calls the subclass's getMore. A subclass calls
 * setListProgressInvisible to remove the footer once nothing is left to load.
 */
package com.galretia.topmedfree;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class ProgressListBaseForm extends TMActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private int lastItem = 0;
    static String TAG = "ProgressListBaseForm";
    
    protected ArrayAdapter mAdapter;
	protected ListView mListView;
	private View footerView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The feature is requested before any content is set, as requestFeature requires.
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.generic_list);
        super.onCreate(savedInstanceState);
        
        setTitleText(getTitleText());
        
        mListView = (ListView) findViewById(R.id.prod_list);
        
        footerView = getFooterView();
        // The footer is added before setAdapter, which older Android versions require for
        // addFooterView.
        mListView.addFooterView(footerView);
        mListView.setFooterDividersEnabled(false);
        
        mAdapter = getAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        
        setAds();
	}

    public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	// E.g. first visible 10 with 8 rows shown gives lastItem 17.
    	lastItem = (firstVisibleItem + visibleItemCount - 1);
    	Log.v(TAG, "lastItem:" + lastItem);
    }

    public void onScrollStateChanged(AbsListView v, int state) {
    	// The footer sits one position past the adapter's rows, so lastItem equal to the count
    	// means the footer is in view; e.g. 100 rows put the footer at 100. Waiting for the idle
    	// state asks for more only once scrolling has stopped.
    	if(lastItem == mAdapter.getCount() && state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            getMore();
    	}
    }

    abstract void getMore();
    
    private View getFooterView() {
    	final LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	final LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    	
    	 // Temp Layout which includes spinner and loading text
        LinearLayout temp_layout = new LinearLayout(this);
        temp_layout.setBackgroundResource(R.color.white);
        temp_layout.setOrientation(LinearLayout.HORIZONTAL);
         
        // Creating Progressbar for footer
        ProgressBar progress_bar = new ProgressBar(this);
        progress_bar.setPadding(0, 0, 15, 0);
        
        temp_layout.addView(progress_bar, WClayoutParams);
        
        // Creating Textview for footer
        TextView loadingText = new TextView(this);
        loadingText.setText("Loading...");
        loadingText.setGravity(Gravity.CENTER_VERTICAL);
        
        temp_layout.addView(loadingText, FFlayoutParams);
        temp_layout.setGravity(Gravity.CENTER);
        
        LinearLayout main_layout = new LinearLayout(this);
	    main_layout.setBackgroundResource(R.color.white);
	    main_layout.addView(temp_layout, WClayoutParams);
	    main_layout.setGravity(Gravity.CENTER);  // setting center of Linear layout
	    
        return main_layout;
    }    
    
    protected void setTitleText(String txt) {
    	try {
    		// Any exception here, such as a layout without title_txt, is swallowed and the title
    		// is left as it was.
    		TextView textview = (TextView) findViewById(R.id.title_txt);
    		textview.setText(txt);
    	} catch (Exception e) {}
	}
    
    protected void setListProgressInvisible() {
    	// Both hidden and removed, so the list no longer shows or counts the footer row.
    	footerView.setVisibility(View.GONE);
    	mListView.removeFooterView(footerView);
    }
    
    abstract ArrayAdapter getAdapter();
    
    abstract String getTitleText();

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }  
}
