/*
 * Builds a three-tab news screen in which every tab hosts a NewsListForm activity, each given a
 * different category label and feed address from string resources. onCreate sets up the window and
 * layout, then for each tab creates a spec, gives it a text indicator from buildIndicator and an
 * intent carrying "categoryname" and "categoryurl", and adds it to the host. The first tab is
 * selected at the end.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.reflect.Field;

public class DrugNewsForm extends TMTabActivity
{
    private TabHost tabHost;
	private TabWidget tabWidget;
	Field mBottomLeftStrip;
	Field mBottomRightStrip;
    TextView showCard; 
	TabHost.TabSpec ts1,ts2,ts3;
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	
        // The no-title feature has to be requested before setContentView adds content, or Android
        // throws when it is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drug_news_form_tabs);
        super.onCreate(savedInstanceState);
        
        tabHost = getTabHost();
        
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
       
       ts1 = tabHost.newTabSpec("tab1");
        
        ts1.setIndicator(buildIndicator(tabWidget, R.string.drugNewsTabFDARecall));
        Intent intent = new Intent(this, NewsListForm.class);
        // The same string shown on the tab label is passed as "categoryname", so the list's
        // category name matches its tab.
        intent.putExtra("categoryname", getString(R.string.drugNewsTabFDARecall));
        intent.putExtra("categoryurl", getString(R.string.DRUG_NEWS_FDA_RECALLS));
        
        ts1.setContent(intent);
        
        tabHost.addTab(ts1);
        
        ts2 = tabHost.newTabSpec("tab2");
        
        ts2.setIndicator(buildIndicator(tabWidget, R.string.drugNewsTabSafetyAlerts));
        
        intent = new Intent(this, NewsListForm.class);
        
        intent.putExtra("categoryname", getString(R.string.drugNewsTabSafetyAlerts));
        intent.putExtra("categoryurl", getString(R.string.DRUG_NEWS_SAFETY_ALERT));
        
        ts2.setContent(intent);
        
        tabHost.addTab(ts2);
        
        ts3 = tabHost.newTabSpec("tab3");
        
        ts3.setIndicator(buildIndicator(tabWidget, R.string.drugNewsTabDrugNews));
        
        intent = new Intent(this, NewsListForm.class);
        
        intent.putExtra("categoryname", getString(R.string.drugNewsTabDrugNews));
        intent.putExtra("categoryurl", getString(R.string.DRUG_NEWS_FDA_NEWS));
        
        
        
        ts3.setContent(intent);
        
        tabHost.addTab(ts3);
        
        
        // Index 0 is the first tab added, the FDA recall list.
        tabHost.setCurrentTab(0);
        
        
	}	
	/**
	 * Inflates tab_indicator with attach set to false so TabHost can add the view itself; the cast
	 * relies on the layout's root view being a TextView.
	 */
	private View buildIndicator(TabWidget tabWidget, int textRes) 
    {
		TextView indicator = (TextView)getLayoutInflater().inflate(R.layout.tab_indicator, tabWidget, false);
		indicator.setText(textRes);
		return indicator;
	}
    
	
}
