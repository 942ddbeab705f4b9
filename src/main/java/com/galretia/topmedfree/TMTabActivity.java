/*
 * TabActivity counterpart of TMActivity. onCreate registers the exception handler, fills the
 * analytics config, starts a tracker session and wires the five-button bottom menu. Each resume
 * logs a page view, and destroy dispatches and then stops the session. The user id is read from
 * TMApplication with no service lookup. Because of that, the profession fetch runs on the calling
 * thread and gets 0 when nobody is stored.
 */
package com.galretia.topmedfree;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.nullwire.trace.ExceptionHandler;
import com.galretia.util.AppInfoExt;
import com.galretia.util.GoogleAnalyticsTrackerUtility;

import java.io.File;

public class TMTabActivity extends TabActivity {
	private Context mContext;
	private RadioGroup radioGroup;

	protected GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle icicle) {
		// Registered before super.onCreate, so the rest of setup runs with the handler installed.
		ExceptionHandler.register(this, AppInfoExt.getUnhandledExceptionUrl(this));
		super.onCreate(icicle);

		// initialize config values
		if (GoogleAnalyticsTrackerUtility.getAppVersion() == null)
			GoogleAnalyticsTrackerUtility.getAppVersion(this);
		// Runs inline on the calling thread, using only the stored id, which may be 0.
		if (GoogleAnalyticsTrackerUtility.getProfession() == null)
			GoogleAnalyticsTrackerUtility.getProfession(this,
					getGlobalUserId());
		tracker = GoogleAnalyticsTracker.getInstance();
		// This starts a session on the shared tracker instance; onDestroy stops it.
		tracker.startNewSession("UA-00000000-0", this);

		// findViewById sees main_radio only if the content view already holds it. Otherwise no
		// menu listener is set.
		initMenu();
	}

	private void initMenu() {
		mContext=this;
        radioGroup = (RadioGroup)findViewById(R.id.main_radio);
        if (radioGroup != null) {
        	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Each button starts a new activity, and this tab host stays on the back
                    // stack.
                    switch(checkedId){
                        case R.id.radio_button0:
                        	mContext.startActivity(new Intent(mContext,Home.class));
                            break;
                        case R.id.radio_button1:
                            mContext.startActivity(new Intent(mContext,MyMedsForm.class));
                            break;
                        case R.id.radio_button2:
                            mContext.startActivity(new Intent(mContext,PillIdSearchForm.class));
                            break;
                        case R.id.radio_button3:
                            mContext.startActivity(new Intent(mContext,DiscountForm.class));
                            break;
                        case R.id.radio_button4:
                            mContext.startActivity(new Intent(mContext,InfoForm.class));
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
		// Pending hits are sent before the session is stopped.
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
	 * Returns 0 if no user has been stored.
	 */
	public int getGlobalUserId() {
		return getTMApplication().getUserId();
	}

	private TMApplication getTMApplication() {
		return ((TMApplication) getApplicationContext());
	}

	@Override
	public File getCacheDir() {
		// use the application's cache directory
		return getApplicationContext().getCacheDir();
	}
	
	/**
	 * Empty hook that subclasses override to show ads.
	 */
	protected void setAds(){
	}
}
