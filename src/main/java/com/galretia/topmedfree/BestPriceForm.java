package com.galretia.topmedfree;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Shows a price web page. The URL comes from the "goodrxUrl" extra, falling back to the
 * BEST_PRICE_URL string.
 */
public class BestPriceForm extends TMActivity {
	private WebView webView;
	private ProgressBar bar;
	private String goodRxUrl;
	private RelativeLayout titleLayout;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.best_price_form);

		// Important: call super.onCreate() after setContentView()
		super.onCreate(icicle);

		Bundle b = getIntent().getExtras();
		
		if (b != null) {
			goodRxUrl = b.getString("goodrxUrl");
		}
		
		// This covers both a missing extras bundle and a bundle without the key.
		if (goodRxUrl == null) {
			goodRxUrl = getString(R.string.BEST_PRICE_URL);
		}
		
		updateFields();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public String getTrackerPagePath() {
		return "/BestPrice";
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void updateFields() {
		try {
			titleLayout = (RelativeLayout) this.findViewById(R.id.title_layout);
			bar = (ProgressBar) this.findViewById(R.id.progressBar);
		
			
			webView = (WebView) this.findViewById(R.id.webview);
			
			// false clears only the in-memory cache; cached files on disk are kept.
			webView.clearCache(false);

			WebSettings webSettings = webView.getSettings();
			webSettings.setDomStorageEnabled(true);

			webSettings.setJavaScriptEnabled(true);
			webSettings.setDatabaseEnabled(true);

			webSettings.setGeolocationEnabled(true);
			
			webSettings.setPluginState(WebSettings.PluginState.ON);
			
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			
			// Set up the ChromeClient to show a progress bar while pages load.
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// At 100 the progress bar and title bar are hidden. Nothing shows them again
					// for later pages in this view.
					if(progress == 100) {
						bar.setVisibility(View.GONE);
						titleLayout.setVisibility(View.GONE);
					}
					bar.setProgress(progress);
				}
				
				
				public void onGeolocationPermissionsShowPrompt(
						String origin, GeolocationPermissions.Callback callback) {
					// Geolocation is granted to every origin without prompting. false means the
					// grant is not remembered.
					callback.invoke(origin, true, false);  
					super.onGeolocationPermissionsShowPrompt(origin, callback);
				}
			});
			
			webView.loadUrl(goodRxUrl); 
						
		} catch (Exception e) {
			// Any failure while setting up the page is only logged, and the activity stays open.
			Log.d("WebView", e.getMessage());
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Back steps through web history first and leaves the activity only when there is
            // none.
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
	}
}
