/*
 * Shows one drug in two tabs, its section details and its comments. Both hosted activities receive
 * the same "drugid" from this screen's extras. The "currenttab" extra chooses which tab opens. A
 * show-card view outside the tabs opens DiscountForm.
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

public class DrugSectionForm extends TMTabActivity {
	private TabHost tabHost;
	private TabWidget tabWidget;
	Field mBottomLeftStrip;
	Field mBottomRightStrip;
	TextView showCard;
	TabHost.TabSpec ts1, ts2, ts3;
	int drugid;
	int currentTab=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.drug_section_form_tabs);
		super.onCreate(savedInstanceState);

		Bundle b = this.getIntent().getExtras();
		// Without extras, drugid and currentTab both stay 0, so the tabs open for id 0 on the
		// first tab; a missing key inside the extras also reads as 0.
		if(b != null)
		{
		   drugid = b.getInt("drugid");
		   currentTab = b.getInt("currenttab");
		}
		
		// The showcard view must exist in drug_section_form_tabs, since a null from findViewById
		// would fail at setOnClickListener.
		initFields();

		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		ts1 = tabHost.newTabSpec("tab1");

		ts1.setIndicator(buildIndicator(tabWidget, R.string.drugTabSection));
		Intent intent = new Intent(this, SectionDetailView.class);
		intent.putExtra("drugid", drugid);
		ts1.setContent(intent);
		tabHost.addTab(ts1);

		ts2 = tabHost.newTabSpec("tab2");

		ts2.setIndicator(buildIndicator(tabWidget, R.string.drugTabComment));

		intent = new Intent(this, SectionCommentsView.class);
		intent.putExtra("drugid", drugid);
		ts2.setContent(intent);

		tabHost.addTab(ts2);

		// Runs after both tabs are added, so an index of 0 or 1 selects an existing tab.
		tabHost.setCurrentTab(currentTab);

	}

	private View buildIndicator(TabWidget tabWidget, int textRes) {
		TextView indicator = (TextView) getLayoutInflater().inflate(
				R.layout.tab_indicator, tabWidget, false);
		indicator.setText(textRes);
		return indicator;
	}

	private void initFields() {
		showCard = (TextView) findViewById(R.id.showcard);
		
		showCard.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.showcard)
					performHDCard();
			}
			
		});
	}

	private void performHDCard() {
		
		Intent intent = new Intent(DrugSectionForm.this, DiscountForm.class);
		startActivity(intent);
	}

	
	

}
