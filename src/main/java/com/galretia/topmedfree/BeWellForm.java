/*
 * Loads a page, whose address comes from a string resource, into a WebView, with a progress bar
 * that tracks loading. Back goes back through the WebView's page history before it falls to the
 * base activity. Subclasses can show a different layout or page by overriding getLayoutId and
 * getUrlId.
 */
package com.galretia.topmedfree;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the wellness page in a WebView with a progress bar that hides at full load, as FaqForm
 * does.
 */
public class BeWellForm extends TMActivity {
	private ProgressBar bar;
	private WebView webView;

	@Override
	public void onCreate(Bundle icicle) {
		// requestFeature must come before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(getLayoutId());

		super.onCreate(icicle);
		// updateFields looks up views by id, so it can only run after setContentView.
		updateFields();
		setAds();
	}

	public String getTrackerPagePath() {
		return "/BeWell";
	}

	protected int getLayoutId() {
		return R.layout.be_well;
	}

	protected int getUrlId() {
		return R.string.BE_WELL_URL;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void updateFields() {
		try {
			bar = (ProgressBar) findViewById(R.id.progressBar);
			webView = (WebView) findViewById(R.id.webview);

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// Make the bar disappear after URL is loaded.
					if (progress == 100) {
						bar.setVisibility(View.GONE);
					}
					bar.setProgress(progress);
				}
			});
			// The address is resolved from the resource id given by getUrlId.
			webView.loadUrl(getString(getUrlId()));
		} catch (Exception e) {
			// Any exception while setting up the WebView is only logged, and the activity stays
			// open.
			Log.d("WebView", e.getMessage());
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				consumed = true;
			}
		}

		// Back with no page history left, and every other key, goes to the base activity's
		// handling.
		if (!consumed)
			consumed = super.onKeyDown(keyCode, event);

		return consumed;
	}
}
