/*
 * Shows the RSS items of one news category in a list and opens the tapped item in NewsReadForm.
 * The category name and feed URL come from intent extras in onCreate, or from the result extras in
 * onActivityResult. doLongTask downloads and parses the feed into the shared feed field, and
 * afterLongTask turns that field into the list adapter. The click handler indexes the same feed
 * field, so list positions match feed item positions.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NewsListForm extends ProgressDialogActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Log tag used both for click logging and for the warning written when a feed fails to load.
	 */
	public final String TAG = "News RSS";
	RSSItemArrayAdapter mAdapter;
	Button btnRefresh;
	private RSSFeed feed = null;
	/**
	 * Kept when no extras arrive; used in the tracker path and passed on to the read view.
	 */
	private String selectedCategory = "Featured Headlines";
	private String categoryUrl = "";
	ListView mResList;
	
	@Override
	public void onCreate(Bundle icicle) 
	{
        // Window features must be requested before setContentView, otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
    	setContentView(R.layout.medical_news_list);
    	super.onCreate(icicle);
        mResList = (ListView)findViewById(R.id.prod_list);
        mResList.setOnItemClickListener(this);
        
        // When extras exist, both keys must be present, since trim is called on each value.
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
        	selectedCategory = b.getString("categoryname");
        	categoryUrl = b.getString("categoryurl");
        	selectedCategory = selectedCategory.trim();
        	categoryUrl = categoryUrl.trim();
        }
        
    	startLongTask();          					
    	setAds();
	}

	@Override
	public String getTrackerPagePath() 
	{
		return "/NewsCategories/" + selectedCategory;
	}	
	
	@Override
	public void doLongTask()
	{
		// getFeed returns null on any failure, so feed is null after a failed load.
		feed = getFeed(categoryUrl);	
	}

	@Override
	public void afterLongTask()
	{
		// A null feed, or one with no items (getAdapter then returns null), leaves the list with
		// no adapter, which empties it.
		if (feed != null)
		{
			mAdapter = getAdapter();
			mResList.setAdapter (mAdapter);
		}
		else
		{
			mAdapter = null;
			mResList.setAdapter (mAdapter);			
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Result code 999 carries a new category in the same extras keys that onCreate reads, and
        // triggers a reload. Any other result is ignored.
        if (resultCode == 999)
        {
        	Bundle b = data.getExtras();
        	
        	if (b != null)
        	{
        		selectedCategory = b.getString("categoryname");
            	categoryUrl = b.getString("categoryurl");
            	selectedCategory = selectedCategory.trim();
            	categoryUrl = categoryUrl.trim();
        	}

        	startLongTask();          					
        }
    }

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) 
	{
		// The position maps straight to a feed item because the adapter was built from
		// feed.getAllItems() in order.
		Log.i(TAG, "item clicked! [" + feed.getItem(position).getTitle() + "]");

		String newsLinkUrl = getNewsLinkUrl(feed.getItem(position).getLink());
		LoadMedicalNewsReadView(newsLinkUrl);
	}
	
	void closeForm()
	{
		mAdapter.clear();
		finish();		
	}

	/**
	 * Any failure, such as a missing title view, is swallowed, so setting the title never
	 * interrupts the caller.
	 */
	void setTitleText(String txt)
	{
		try
		{
			TextView tv = ((TextView)findViewById(R.id.title_txt));
			tv.setText(txt);
		}
		catch (Exception e){}
	}
	
	private void LoadMedicalNewsReadView(String newsLinkUrl)
	{
		Intent intent = new Intent(this, NewsReadForm.class);
	    // NewsReadForm reads these two extras keys.
	    intent.putExtra("categoryname", selectedCategory);
	    intent.putExtra("newsLinkUrl", newsLinkUrl);
	    startActivity(intent);
	}
	
    private RSSFeed getFeed(String urlToRssFeed)
    {
      RSSFeed feed;
      try
      { 
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader xmlreader = parser.getXMLReader();
        // Turns off external entity resolution, so entities in the downloaded XML cannot pull in
        // other files or URLs; parsers that reject the feature still parse the feed with their
        // defaults.
        try
        {
          xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
          xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException fe)
        {
          // the parser does not support turning these features off
        }
        // The handler builds the feed from SAX events during parse; its feed is read only after
        // parse returns.
        RSSHandler theRssHandler = new RSSHandler();

        xmlreader.setContentHandler(theRssHandler);
        URL url = new URL(urlToRssFeed);
        InputSource is = new InputSource(url.openStream());
        
        try
        {
          xmlreader.parse(is);  
        }
        finally
        {
          // Closes the network stream even when parsing throws.
          is.getByteStream().close();
        }
        feed = theRssHandler.getFeed();
      }
      catch (Exception ee)
      {
    	// if we have a problem, simply return null
        Log.w(TAG, ee);
        // Network, parser-setup and malformed-XML errors all end here: logged, then null is
        // returned.
        feed = null;
      }
      return feed;  
    }

    private String getNewsLinkUrl(String srcLink) 
    {
    	// The link is returned unchanged.
    	String newsLinkUrl = srcLink;
           
		return newsLinkUrl;
	}

	private RSSItemArrayAdapter getAdapter() 
	{
		RSSItemArrayAdapter adapter = null;
		
		if (feed != null && feed.getItemCount() > 0)
		{
			// Each item is shown with the platform's two-line list item layout.
			adapter = new RSSItemArrayAdapter(this, android.R.layout.simple_list_item_2, feed.getAllItems());
		}
		
		return adapter;
	}
}
