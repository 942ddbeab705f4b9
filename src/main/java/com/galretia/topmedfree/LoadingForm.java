/*
 * Splash screen that decides the next screen straight away. It opens Home when DBHelper.checkDB
 * passes and InitApp otherwise, finishing itself in both cases so it never stays on the back
 * stack. It reports "/LoadingDB" as its tracker page path.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

public class LoadingForm extends TMActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LinearLayout ll_main = new LinearLayout(this);
		ll_main.setOrientation(LinearLayout.VERTICAL);
		ll_main.setBackgroundResource(R.drawable.loading_ipharmacy);
		setContentView(ll_main);
		startApp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getTrackerPagePath() {
		return "/LoadingDB";
	}

	void test() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The empty override swallows Back, so the splash cannot be dismissed while it routes.
	 */
	public void onBackPressed() {
		// do nothing
	}

	private void startApp() {
		boolean dbAvailable = DBHelper.checkDB(this);
		if (dbAvailable) {
			startHome();
		} else {
			startInitApp();
		}
	}

	private void startHome() {
		Intent homeIntent = new Intent(this, Home.class);
		startActivity(homeIntent);
		finish();
	}

	private void startInitApp() {
		Intent intent = new Intent(this, InitApp.class);
		startActivity(intent);
		finish();
	}
}
