/*
 * Shows the terms page or the privacy page in a WebView, taking the URL from string resources
 * according to the boolean extra 'isTerms'.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class UserRegistrationTermsPrivacyForm extends TMActivity {
	String termsUrl;
	String privacyUrl;
	WebView webView;
	
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_reg_privacy);
		super.onCreate(savedInstanceState);
		this.termsUrl = this.getString(R.string.TERMS_URL);
		this.privacyUrl = this.getString(R.string.PRIVACY_URL);
		webView = (WebView) findViewById(R.id.webview);  
		if (isTerms())
			webView.loadUrl(termsUrl);
		else
			webView.loadUrl(privacyUrl);
	}
	
	public String getTrackerPagePath() {
		return "/UserRegistrationTermsPrivacy";
	}
	
	boolean isTerms() {
		// getExtras() is null when the intent carries no extras, so callers must pass 'isTerms';
		// if extras exist without that key, getBoolean gives false and the privacy page loads.
		return this.getIntent().getExtras().getBoolean("isTerms");
	}
	
	void launchUserRegistrationForm() {
		Intent i = new Intent(this, UserRegistrationInfoForm.class);
		startActivity(i);
	}
	
	void launchUserSignInForm() {
		
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
