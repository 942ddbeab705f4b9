/*
 * Shows the web page of a pushed notification and marks that notification as read. Both onCreate
 * and onNewIntent read the URL and message id from the extras, configure the WebView and load the
 * page through updateFields, then flag the message through updateValues. onNewIntent reuses the
 * running screen, so it first clears the old page and resets the progress bar.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class NotificationNewsForm extends TMActivity 
{
	private String newsUrl;
	private WebView webView;
	private ProgressBar bar;
	/**
	 * Zero when no id was supplied; updateValues then skips the read flag.
	 */
	private long messageId;
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_news_form);
		super.onCreate(icicle);
		
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
		    newsUrl = b.getString("newsUrl");
		    // getLong returns 0 for a missing key, which leaves the message unflagged.
		    messageId = b.getLong("message_id");
		}
	    updateFields();
	    updateValues();
	}
	
	@Override
    protected void onNewIntent(Intent intent) 
	{
		// webView was assigned by the updateFields call in onCreate; clearing it keeps the
		// previous page from showing while the new one loads.
		webView.clearView();
		Bundle b = intent.getExtras();
		if (b != null)
		{
		    newsUrl = b.getString("newsUrl");
		    messageId = b.getLong("message_id");
		}
		// The previous load hid the bar at 100, so it is reset and shown again.
		bar.setProgress(0);
		bar.setVisibility(View.VISIBLE);
	    updateFields();
	    updateValues();
    };

    @Override
    public void onResume() 
    {
    	super.onResume();
    }

	@Override
	public String getTrackerPagePath() 
	{
		return "/NotificationNewsDetail";
	}

	public void updateFields() 
	{
		try
		{
			bar = (ProgressBar) findViewById(R.id.progressBar);
			webView = (WebView) findViewById(R.id.webview);
			webView.setBackgroundColor(Color.TRANSPARENT);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setPluginState(WebSettings.PluginState.ON);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebChromeClient(new WebChromeClient() 
			{
				public void onProgressChanged(WebView view, int progress) 
				{
					if (progress == 100) 
					{
						// Hidden once loading completes; onNewIntent makes it visible again for
						// the next page.
						bar.setVisibility(View.GONE);
					}
					bar.setProgress(progress);
				}
			});
			webView.loadUrl(newsUrl);
		} 
		catch (Exception e) 
		{
			Log.d("WebView", e.getMessage());
		}
	}

	private void updateValues()
	{
		if (messageId != 0)
		{
			// mark the message as read
    		SearchParams.updateNotificationFlag(this, messageId, 1);				
		}
	}
		
}
