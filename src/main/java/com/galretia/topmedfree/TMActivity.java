/*
 * Abstract base for the app's plain activities. onCreate registers an unhandled-exception handler,
 * fills the shared analytics config (app version and profession), starts a tracker session and
 * wires the bottom radio menu. Each resume logs a page view, and destroy dispatches pending hits
 * and then stops the session. The user id lives in TMApplication, where 0 means unknown; when the
 * device is online, an id of 0 triggers a web lookup by device id. The time-zone helpers store
 * their value through SettingsForm.
 */
package com.galretia.topmedfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.nullwire.trace.ExceptionHandler;
import com.galretia.phpjson.Constants;
import com.galretia.phpjson.PhpJsonGetUserId;
import com.galretia.util.AppInfoExt;
import com.galretia.util.AppSettings;
import com.galretia.util.GoogleAnalyticsTrackerUtility;
import com.galretia.util.UrlTrackUtility;
import com.galretia.util.Utility;

import java.io.File;
import java.util.TimeZone;

public abstract class TMActivity extends Activity {
	private Context mContext;
	private RadioGroup radioGroup;
	protected GoogleAnalyticsTracker tracker;
	protected boolean autoFetchFlag = true;

	@Override
	public void onCreate(Bundle icicle) {
		// Registered before anything else, so the rest of setup already runs with the handler
		// installed.
		ExceptionHandler.register(this, AppInfoExt.getUnhandledExceptionUrl(this));

		super.onCreate(icicle);
		// initialize config values
		if (GoogleAnalyticsTrackerUtility.getAppVersion() == null)
			GoogleAnalyticsTrackerUtility.getAppVersion(this);
		// Subclasses can clear autoFetchFlag in their constructor or initializer to skip the
		// profession lookup, which may hit the network for a user id, so it runs on its own thread.
		if (autoFetchFlag) {
			if (GoogleAnalyticsTrackerUtility.getProfession() == null)
				new Thread() {
					public void run() {
						GoogleAnalyticsTrackerUtility.getProfession(TMActivity.this,
								getGlobalUserId());
					}
				}.start();
		}

		// getInstance returns the one shared tracker, so each activity's onCreate starts a new
		// session on the same object.
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", this);

		// The menu is found only if the subclass set its content view before calling
		// super.onCreate. Otherwise radioGroup is null and no listener is attached.
		initMenu();
	}

	private void initMenu() {
		mContext = this;
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		if (radioGroup != null) {
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup radioGroup,
								int checkedId) {
							switch (checkedId) {
							case R.id.radio_button0:
								mContext.startActivity(new Intent(mContext,
										Home.class));
								break;
							case R.id.radio_button1:
								mContext.startActivity(new Intent(mContext,
										MyMedsForm.class));
								break;
							case R.id.radio_button2:
								mContext.startActivity(new Intent(mContext,
										PillIdSearchForm.class));
								break;
							case R.id.radio_button3:
								mContext.startActivity(new Intent(mContext,
										DiscountForm.class));
								break;
							case R.id.radio_button4:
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
		// The page path comes from getTrackerPagePath, which subclasses override, e.g.
		// "/TopCommentDrugs".
		GoogleAnalyticsTrackerUtility.trackPageView(tracker, getTrackerPagePath());
		super.onResume();		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued hits are dispatched before stopSession ends the session.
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

	protected void storeToGlobal(String userName, int userId) {
		TMApplication tmApp = getTMApplication();

		tmApp.setUserId(userId);
		tmApp.setUserName(userName);
	}

	/**
	 * Unlike the instance version, this one never stores the fetched id. While the stored id is 0
	 * and the device is online, every call repeats the service request. It returns 0 when offline
	 * or when the request fails.
	 */
	public static int getGlobalUserId(Context ctx) {
		TMApplication tmApp = (TMApplication) ctx.getApplicationContext();

		int userId = tmApp.getUserId();

		if (userId == 0) {
			if (Utility.isInternetConnected(ctx)) {
				userId = getUserIdByService(ctx);
			}
		}

		return userId;
	}

	public String getGlobalUserName() {
		return getTMApplication().getUserName();
	}

	public int getGlobalUserId() {

		int userId = getTMApplication().getUserId();

		if (userId == 0) {
			if (Utility.isInternetConnected(this)) {
				userId = getUserIdByService(this);
				// The lookup may run on its own thread (onCreate), so an id stored by a sign-in
				// meanwhile is kept.
				if (userId != 0 && getTMApplication().getUserId() == 0)
					setGlobalUserId(userId);
			}
		}

		return userId;
	}

	public void setGlobalUserId(int userid) {

		TMApplication tmApp = getTMApplication();
		tmApp.setUserId(userid);
	}

	/**
	 * Returns 0 whenever execute reports failure.
	 */
	public static int getUserIdByService(Context ctx) {
		int userid = 0;

		int deviceId = AppSettings.getDeviceId(ctx);
		PhpJsonGetUserId phpJson = new PhpJsonGetUserId(ctx, deviceId);
		if (phpJson.execute()) {
			userid = phpJson.getUserId();
		}

		return userid;
	}

	public static int getTimeZone(Context ctx) {

		int tz = SettingsForm.getNotificationTimeZone(ctx);

		// 1 is the stored default, so here it means no zone has been saved yet. The computed zone
		// is saved unless it also comes out as 1 (an offset of -12 hours).
		if (tz == 1) {
			tz = getCurrentTimeZone(ctx);
			if (tz != 1) {
				// TimeZone value is not found, store it with value from
				// current time zone
				setTimeZone(ctx, tz);
			}
		}

		return tz;
	}

	public static int getCurrentTimeZone(Context ctx) {
		// Get the user's default timezone for notification.
		TimeZone timezone = TimeZone.getDefault();
		// Integer division drops minutes and truncates toward zero. For example, +5:30 is 19800000
		// ms, which gives 5 and then tz 18; UTC gives 13; -3:30 gives -3 and then 10.
		int offSet = timezone.getRawOffset() / 3600000;
		int tz = offSet + 13;

		return tz;
	}

	public static void setTimeZone(Context ctx, int tz) {
		SettingsForm.setNotificationTimeZone(ctx, tz);
	}

	protected void trackUrl(String trackUrl) {
		String baseUrl = Constants.getTrackDummyUrl(this);

		// The tracking string becomes the query part after '?' on the base URL.
		String url = String.format("%s?%s", baseUrl, trackUrl);

		UrlTrackUtility.trackUrl(url);
	}

	private TMApplication getTMApplication() {
		return ((TMApplication) getApplicationContext());
	}

	/**
	 * Every call returns the application's cache directory instead of a per-activity one.
	 */
	@Override
	public File getCacheDir() {
		// use the application's cache directory
		return getApplicationContext().getCacheDir();
	}
	
	/**
	 * Empty hook; subclasses that show ads override it and call it from their own onCreate.
	 */
	protected void setAds(){
	}
}
