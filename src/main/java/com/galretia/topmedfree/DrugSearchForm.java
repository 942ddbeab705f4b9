/*
 * Sets up a three-tab search screen where each tab runs its own activity: name and ingredient
 * search, controlled substance search and a top medications list. The tab intents carry no extras,
 * and each indicator is a TextView inflated from tab_indicator with a string resource. The first
 * tab is shown on open.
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

public class DrugSearchForm extends TMTabActivity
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
    	
        // Must run before setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drug_search_form_tabs);
        super.onCreate(savedInstanceState);
      
        tabHost = getTabHost();
        
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        
       
       ts1 = tabHost.newTabSpec("tab1");
        
        ts1.setIndicator(buildIndicator(tabWidget, R.string.drugTabDrugs));
        Intent intent = new Intent(this, NameIngredSearchForm.class);
        ts1.setContent(intent);
        tabHost.addTab(ts1);
            
        ts2 = tabHost.newTabSpec("tab2");
        
        ts2.setIndicator(buildIndicator(tabWidget, R.string.drugTabConSub));
        
        // Assigning a new Intent object here leaves the one already given to the first tab
        // unchanged.
        intent = new Intent(this, ControlledSubstanceSearchForm.class);
        ts2.setContent(intent);
        
        tabHost.addTab(ts2);
        
        ts3 = tabHost.newTabSpec("tab3");
        
        ts3.setIndicator(buildIndicator(tabWidget, R.string.drugTabTopMeds));
        
        intent = new Intent(this, TopMedicationsForm.class);
        
        ts3.setContent(intent);
        
        tabHost.addTab(ts3);
        
        
        tabHost.setCurrentTab(0);
        
        
	}	
	
	private View buildIndicator(TabWidget tabWidget, int textRes) 
    {
		// Passing the widget as parent with attach false gives the view layout params from it
		// while leaving the attaching to TabHost.
		TextView indicator = (TextView)getLayoutInflater().inflate(R.layout.tab_indicator, tabWidget, false);
		indicator.setText(textRes);
		return indicator;
	}
    
	
}
