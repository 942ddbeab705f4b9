/*
 * Lists news categories read from an RSS document bundled as a raw resource and hands the chosen
 * one back to the calling screen. The feed is parsed with SAX on first use and kept in
 * CacheUtility, so later openings reuse it. Loading goes through ProgressDialogActivity's
 * long-task hooks: doLongTask fetches the items and afterLongTask binds them to the list. Picking
 * a row returns the category's title and link as result data and closes the screen.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galretia.util.CacheUtility;

import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NewsCategoryForm extends ProgressDialogActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	RSSCategoryArrayAdapter mAdapter;
	Button btnCancel;
	ListView mResList;
	public final String tag = "News RSS";
	private RSSFeed feed = null;
	private String selectedCategory = "";
	private List<RSSItem> mNewsCategories;

	@Override
	public void onCreate(Bundle icicle) {

		// The title bar is turned off before setContentView, because window features cannot be
		// requested once content has been set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.medical_news_category_list);

		super.onCreate(icicle);

		setTitleText(getTitleText());

		mResList = (ListView) findViewById(R.id.prod_list);

		Bundle b = getIntent().getExtras();

		if (b != null) {
			// The caller's current category is handed to the adapter; without extras it stays an
			// empty string.
			selectedCategory = b.getString("categoryname");
		}

		mResList.setAdapter(null);
		mResList.setOnScrollListener(this);
		mResList.setOnItemClickListener(this);

		InitializeFields();

		this.startLongTask();
		setAds();
		
    }

	@Override
	public String getTrackerPagePath()
	{
		return("/NewsCategories");
	}
	
	public void doLongTask() {
		// Executed in long task after display is initialized.
		mNewsCategories = getNewsCategories();
	}

	public void afterLongTask() {
		// Update category list.
		mAdapter = getAdapter();

		// Set it to list view.
		mResList.setAdapter(mAdapter);
	}

	private void InitializeFields() {
		btnCancel = (Button) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel the button click.
				if (v.getId() == R.id.cancel) {
					tracker.trackEvent("Medical News",
		                    "News Category",
		                    "Cancel",
		                    0);
					finish();
				}
			}
		});
	}

	private List<RSSItem> getNewsCategories() {
		List<RSSItem> newsCategories = null;

		try {
			// Any failure here is swallowed and leaves the list null; afterLongTask then builds an
			// adapter over a null list.
			feed = getFeed();

			newsCategories = feed.getAllItems();
		} catch (Exception e) {
		}

		return newsCategories;
	}

	private RSSFeed getFeed() {
		RSSFeed newsCategoryRSSFeed = null;

		// A cached feed skips parsing; nothing is cached when parsing fails, so the next call
		// tries again.
		if (CacheUtility.getNewsCategoryRSSFeed() != null) {
			newsCategoryRSSFeed = CacheUtility.getNewsCategoryRSSFeed();
		} else {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader xmlreader = parser.getXMLReader();
				RSSHandler theRssHandler = new RSSHandler();

				xmlreader.setContentHandler(theRssHandler);

				InputSource is = new InputSource(this.getResources()
						.openRawResource(R.raw.rssfeed));

				try {
					xmlreader.parse(is);
				} finally {
					// Closes the raw resource stream even when parsing throws.
					is.getByteStream().close();
				}

				// Store the RSSFeed for the category.
				CacheUtility.setNewsCategoryRSSFeed(theRssHandler.getFeed());

				newsCategoryRSSFeed = theRssHandler.getFeed();
			} catch (Exception e) {
			}
		}

		return newsCategoryRSSFeed;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Log.i(this.tag, "item clicked! ["
				+ mNewsCategories.get(position).getTitle() + "]");

		tracker.trackEvent("Medical News",
                "News Category",
                "Select",
                0);
		
		// Positions are looked up in mNewsCategories, which comes from the same feed's getAllItems
		// that feeds the adapter's rows.
		LoadNews(mNewsCategories.get(position).getTitle(),
				mNewsCategories.get(position).getLink());
	}

	/**
	 * The intent only carries result data under result code 999; no activity is started here, and
	 * finishing delivers the result to the caller.
	 */
	private void LoadNews(String category, String newsUrl) {
		Intent intent = new Intent(this, NewsListForm.class);
		intent.putExtra("categoryname", category);
		intent.putExtra("categoryurl", newsUrl);
		this.setResult(999, intent);

		finish();
	}

	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private String getTitleText() {
		return "News Categories";
	}

	void closeForm() {
		// Relies on afterLongTask having set mAdapter before the form is closed.
		mAdapter.clear();

		finish();
	}

	private RSSCategoryArrayAdapter getAdapter() {
		if (feed != null && feed.getAllItems() != null)
			return new RSSCategoryArrayAdapter(this,
					android.R.layout.simple_list_item_1, feed.getAllItems(),
					selectedCategory);
		else
			return new RSSCategoryArrayAdapter(this,
					android.R.layout.simple_list_item_1, null,
					selectedCategory);
	}

	void setTitleText(String txt) {

		// A missing title view is ignored instead of failing creation.
		try {
			TextView tv = (TextView) findViewById(R.id.title_txt);
			tv.setText(txt);
		} catch (Exception e) {
		}
	}
}
