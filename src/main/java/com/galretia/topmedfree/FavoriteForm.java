/*
 * Builds a three-tab screen. The tabs hold FavoriteBuiltinForm, FavoriteUserdefinedForm and
 * FavoriteReminderForm, each started as its own activity inside the TabHost. A showcard text above
 * the tabs opens DiscountForm. Each tab label is a TextView inflated from tab_indicator with text
 * from a string resource.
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

public class FavoriteForm extends TMTabActivity {
	TextView showCard;
	TabHost.TabSpec    ts1, ts2, ts3;
	Field mBottomLeftStrip;
	Field mBottomRightStrip;

	private TabHost tabHost;
	private TabWidget tabWidget;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_form_tabs);
		super.onCreate(savedInstanceState);
		// initFields runs after setContentView because it looks up showcard in the layout just
		// set.
		initFields();
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		ts1 = tabHost.newTabSpec("tab1");
		ts1.setIndicator(buildIndicator(tabWidget, R.string.favoriteTabDrug));
		ts1.setContent(new Intent(this, FavoriteBuiltinForm.class));
		tabHost.addTab(ts1);

		ts2 = tabHost.newTabSpec("tab2");
		ts2.setIndicator(buildIndicator(tabWidget, R.string.favoriteTabCustom));
		ts2.setContent(new Intent(this, FavoriteUserdefinedForm.class));
		tabHost.addTab(ts2);
		
		ts3 = tabHost.newTabSpec("tab3");
		ts3.setIndicator(buildIndicator(tabWidget, R.string.favoriteTabReminder));
		ts3.setContent(new Intent(this, FavoriteReminderForm.class));
		tabHost.addTab(ts3);
		
		// Tab 0, the FavoriteBuiltinForm list, is the one shown first.
		tabHost.setCurrentTab(0);
	}
	
	private View buildIndicator(TabWidget tabWidget, int textRes){
		String strRes = getResources().getString(textRes);
		// The label is inflated against tabWidget so it gets that parent's layout params, but it
		// is not attached; the TabHost adds it when the tab is created.
		TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator,
				tabWidget,
				false);
		indicator.setText(strRes);
		return indicator;
	}
	
	private void initFields() {
		showCard = (TextView) findViewById(R.id.showcard);
		showCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.showcard){
					performHDCard();
				}
			}
		});
	}
	
	private void performHDCard(){
		Intent intent = new Intent(this, DiscountForm.class);
		startActivity(intent);
	}
}
