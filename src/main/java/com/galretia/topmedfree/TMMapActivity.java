/*
 * MapActivity counterpart of TMActivity, with the same exception handler, analytics config and
 * tracker session lifecycle. The bottom menu here handles only two buttons. The user id is read
 * from TMApplication as it is, with no service lookup. The profession fetch in onCreate runs on
 * the calling thread, and it gets 0 when no user is stored.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.maps.MapActivity;
import com.nullwire.trace.ExceptionHandler;
import com.galretia.util.AppInfoExt;
import com.galretia.util.GoogleAnalyticsTrackerUtility;

import java.io.File;

public class TMMapActivity extends MapActivity {
	private Context mContext;
	private RadioGroup radioGroup;
	protected GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle icicle) {
		ExceptionHandler.register(this, AppInfoExt
				.getUnhandledExceptionUrl(this));
		super.onCreate(icicle);

		// initialize config values
		if (GoogleAnalyticsTrackerUtility.getAppVersion() == null)
			GoogleAnalyticsTrackerUtility.getAppVersion(this);
		// Runs inline on the calling thread rather than on a separate thread as TMActivity does.
		if (GoogleAnalyticsTrackerUtility.getProfession() == null)
			GoogleAnalyticsTrackerUtility.getProfession(this,
					getGlobalUserId());
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", this);

		initMenu();
	}

	private void initMenu() {
		mContext = this;
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		if (radioGroup != null) {
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup radioGroup,
								int checkedId) {
							// Only the Home and InfoForm buttons are handled; any other checked id
							// does nothing.
							switch (checkedId) {
							case R.id.radio_button0:
								mContext.startActivity(new Intent(mContext,
										Home.class));
								break;
							case R.id.radio_button1:
								mContext.startActivity(new Intent(mContext,
										InfoForm.class));
								break;
							}
						}
					});
		}

	}
	
	@Override
	protected void onResume() {
		GoogleAnalyticsTrackerUtility.trackPageView(tracker, getTrackerPagePath());
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hits are dispatched before the shared session is stopped.
		tracker.dispatch();
		tracker.stopSession();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public String getTrackerPagePath() {
		return this.getClass().getName();
	}

	public String getGlobalUserName() {
		return getTMApplication().getUserName();
	}

	/**
	 * Returns 0 when no user has been stored; nothing is fetched.
	 */
	public int getGlobalUserId() {
		return getTMApplication().getUserId();
	}

	private TMApplication getTMApplication() {
		return ((TMApplication) getApplicationContext());
	}

	/**
	 * MapActivity requires this method. Returning false reports that no route is shown on the map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Returns the application's cache directory for every activity.
	 */
	@Override
	public File getCacheDir() {
		// use the application's cache directory
		return getApplicationContext().getCacheDir();
	}
	
	protected void setAds(){
	}
}
