/*
 * Displays one news article in a WebView with a progress bar. onCreate reads the link and category
 * from the extras, inserts the link into the R.string.FDA_RECALL_TEXT_URL format string, shows the
 * category as the title and then loads the page through updateFields.
 */
package com.galretia.topmedfree;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class NewsReadForm extends TMActivity
{
  Button btnChange;
  WebView webView;
  ProgressBar bar;
  String newsLinkUrl;
  String categoryname;
  
  @Override
  public void onCreate(Bundle icicle) 
  {
    getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
  	setContentView(R.layout.medical_news_read);
  	super.onCreate(icicle);
    // Extras must be present; the keys match those NewsListForm sends.
    Bundle b = getIntent().getExtras();
  	newsLinkUrl = b.getString("newsLinkUrl");
    categoryname = b.getString("categoryname");
    String format = getString(R.string.FDA_RECALL_TEXT_URL);
    // The link is substituted as is into the format's placeholder.
    newsLinkUrl = String.format(format, newsLinkUrl); 
    setTitleText(categoryname);
  	updateFields();
  }
  
  @Override
  public String getTrackerPagePath() 
  {
		return "/NewsDetail";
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
	  webView.setWebChromeClient(
	    new WebChromeClient() 
	  	{
		  public void onProgressChanged(WebView view, int progress) 
       	  {
		    // The bar hides once loading reaches 100; earlier values just advance it.
		    if (progress == 100) 
		    {
		      bar.setVisibility(View.GONE);
		    }
		    bar.setProgress(progress);
		  }
		});
	  webView.loadUrl(newsLinkUrl);
	}
	catch (Exception e)
	{
		// Any setup or loading error is only logged; the screen stays empty.
		Log.d("WebView", e.getMessage());
	}
}

	void closeForm()
	{
		finish();		
	}

	void setTitleText(String txt)
	{
		try
		{
			TextView tv = ((TextView)findViewById(R.id.title_txt));
			tv.setText(txt);
		}
		catch (Exception e){}
	}
	
  @Override
  public void onConfigurationChanged(Configuration newConfig) 
  {
    // Configuration changes go to the base class with no extra handling here.
    super.onConfigurationChanged(newConfig);
  }
}
