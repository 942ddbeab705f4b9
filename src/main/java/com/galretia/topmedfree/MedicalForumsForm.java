/*
 * Hosts three tabs, each running its own activity: latest comments, top-rated drugs and
 * most-commented drugs. onCreate inflates the tab layout and builds one text indicator per tab
 * from a string resource. It adds the tabs in that order and then selects the first one.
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

public class MedicalForumsForm extends TMTabActivity {
	Field mBottomLeftStrip;
	Field mBottomRightStrip;
	TextView showCard;

	private TabHost tabHost;
	private TabWidget tabWidget;
	TabHost.TabSpec ts1;
	TabHost.TabSpec ts2;
	TabHost.TabSpec ts3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature is removed before setContentView, and the tab layout is set before the
		// base onCreate so getTabHost can find the host in it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.medical_forums_form_tabs);

		super.onCreate(savedInstanceState);

		tabHost = getTabHost();
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		ts1 = tabHost.newTabSpec("tab1");
		ts1.setIndicator(buildIndicator(tabWidget, R.string.forumTabLatestComment));
		// The tab content is an Intent, so the tab host launches that activity inside the tab when
		// it is shown.
		ts1.setContent(new Intent(this, MedForumCommentsForm.class));
		tabHost.addTab(ts1);

		ts2 = tabHost.newTabSpec("tab2");
		ts2.setIndicator(buildIndicator(tabWidget, R.string.forumTabTopRating));
		ts2.setContent(new Intent(this, TopRatingDrugsForm.class));
		tabHost.addTab(ts2);

		ts3 = tabHost.newTabSpec("tab3");
		ts3.setIndicator(buildIndicator(tabWidget, R.string.forumTabTopComment));
		ts3.setContent(new Intent(this, TopCommentDrugsForm.class));
		tabHost.addTab(ts3);

		// Tab 0, the latest comments list, is shown when the screen opens.
		tabHost.setCurrentTab(0);
	}

	private View buildIndicator(TabWidget tabWidget, int textRes) {
		// The indicator is inflated with tabWidget as parent but not attached, so it gets the
		// widget's layout params while the tab host adds it itself.
		TextView indicator = (TextView) getLayoutInflater().inflate(
				R.layout.tab_indicator, tabWidget, false);
		indicator.setText(textRes);
		
		return indicator;
	}
}
