/*
 * Builds a two-tab screen whose first tab embeds DiscountCardForm and whose second embeds
 * DiscountCardInfoForm, each started from an Intent as the tab content. Tab labels come from
 * buildIndicator, and the card tab is selected once both tabs exist.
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

/**
 * Tabbed activity showing the discount card and its instructions.
 */
public class DiscountForm extends TMTabActivity {

	private TabHost tabHost;
    private TabWidget tabWidget;
    
	TabHost.TabSpec ts1;
	TabHost.TabSpec ts2;
	TabHost.TabSpec ts3;
	
	Field mBottomLeftStrip;
	Field mBottomRightStrip;
    
    TextView showCard;
    
    public void onCreate(Bundle savedInstanceState) {
    	
    	// Window features must be requested before setContentView, because Android throws once
    	// content is already set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.discount_tabs);
        
        super.onCreate(savedInstanceState);
    
        tabHost = getTabHost();
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
           
        ts1 = tabHost.newTabSpec("tab1");
        ts1.setIndicator(buildIndicator(tabWidget, R.string.discountTabCard));
        ts1.setContent(new Intent(this, DiscountCardForm.class));
        tabHost.addTab(ts1);
        
        
        ts2 = tabHost.newTabSpec("tab2");
        ts2.setIndicator(buildIndicator(tabWidget, R.string.discountTabInstructions));
        ts2.setContent(new Intent(this, DiscountCardInfoForm.class));
        tabHost.addTab(ts2);
        
        // Tabs are indexed in the order they were added, so 0 is the card tab.
        tabHost.setCurrentTab(0);
    }
    
    private View buildIndicator(TabWidget tabWidget, int textId) {
    	// Passing tabWidget with attachToRoot false gives the label the widget's layout params
    	// without adding it; the TabHost adds it through the TabSpec.
    	TextView indicator = (TextView) getLayoutInflater().inflate(
            	R.layout.tab_indicator,
                tabWidget,
                false);
            indicator.setText(textId);
    	return indicator;
    }

    
}
