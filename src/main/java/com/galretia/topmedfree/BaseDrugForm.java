/*
 * Base list screen for drug searches: a subclass supplies the adapter and the title text, and this
 * class sets up the window, the list view and ads. onScroll asks the adapter for another page near
 * the end of a full list. mAdapter is used without a null check in onDestroy, closeForm and
 * onScroll, so it must be set before any of them runs.
 */
package com.galretia.topmedfree;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

/** Base list form that shows the products returned by a search adapter,
 * 		loading more rows while scrolling.
 */
public abstract class BaseDrugForm extends ProgressDialogActivity
	implements OnItemClickListener, OnScrollListener
{	
    SearchListAdapter mAdapter;
	ListView mResList;

    @Override
    public void onCreate(Bundle icicle) {
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.generic_list);
    	super.onCreate(icicle);

    	setTitleText(getTitleText());

        mResList = (ListView) findViewById(R.id. prod_list);
        
        setAds();
    }

 
    @Override
    public void onDestroy(){
        super.onDestroy();
        mAdapter.closeAll();
    }

    abstract SearchListAdapter getAdapter();

    // Needed for scrolling: loads the next page near the end of the list
    public void onScroll(AbsListView v, int first, int vis, int ttl)
    {
    	// E.g. first 15, vis 10, ttl 30 gives 35 > 30, so another page loads if 30 is at least
    	// PAGE_SIZE; a list shorter than one page never asks for more.
    	if (( vis > 0  && first + vis + 10 > ttl) && ttl >= SearchParams.PAGE_SIZE){
    		mAdapter.getMore();
    	}
    }
    
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    	//Do nothing
    }
    
    void closeForm(){
    	mAdapter.closeAll();
        finish();
    }
    
    void setTitleText(String txt){
    	// Any failure, such as a layout without title_txt, is swallowed and leaves the title
    	// unchanged.
    	try{
        	TextView lbl = (TextView) findViewById(R.id.title_txt);
        	lbl.setText(txt);
        } catch(Exception e){
        	//Do nothing
        }
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

	abstract String getTitleText();
}
