/*
 * Drives the app's news and information screens under Robolectric and checks what each screen
 * shows, loads and starts, either from an installed app's Home screen or from an activity built
 * directly with an intent. The static helpers are shared by the tests: home() launches to Home,
 * tap() clicks a feature tile across the paged grids, newsList() starts a feed list and blocks
 * until its progress dialog closes, and back() sends a full key press. Feed and tracking calls are
 * checked through BackendServer's request log. Assertions compare against a count taken just
 * before the action rather than an absolute number.
 */
package com.galretia.topmedfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galretia.util.CacheUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** News and information: recalls and alerts, news categories, wellness, FAQ, about, rate, share, feedback. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/** Installs the app and launches it again, to Home. */
	static Home home() {
		TestSupport.install();
		return TestSupport.follow(Robolectric.buildActivity(LoadingForm.class).setup().get(), Home.class);
	}

	/**
	 * Scans every page of the Home scroll layout, each cast to a GridView, and clicks the first
	 * tile whose feature type matches. A real row view from the adapter is passed to
	 * performItemClick so the listener gets an actual view. When no page holds the tile it throws
	 * AssertionError, so a missing tile fails the test instead of doing nothing.
	 */
	static void tap(Home home, FeatureType type) {
		ViewGroup pages = (ViewGroup) home.findViewById(R.id.scrollLayout);
		for (int p = 0; p < pages.getChildCount(); p++) {
			GridView page = (GridView) pages.getChildAt(p);
			for (int i = 0; i < page.getCount(); i++)
				if (((FeatureItem) page.getItemAtPosition(i)).mFeatureType == type) {
					page.performItemClick(page.getAdapter().getView(i, null, page), i, i);
					return;
				}
		}
		throw new AssertionError("no tile " + type);
	}

	/** Starts a news list and waits for its feed to be fetched (the progress dialog closes). */
	static NewsListForm newsList(Intent intent) {
		NewsListForm form = Robolectric.buildActivity(NewsListForm.class, intent).setup().get();
		// Relies on the list having shown a progress dialog during setup; the wait ends once that
		// latest dialog is no longer showing, which marks the end of the fetch.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return form;
	}

	/**
	 * Builds the two extras NewsListForm reads, a display name and a feed address under the local
	 * backend's rss path. For example, feed("Gone", "gone") points at gone.xml, which the
	 * failing-feed test expects to leave the list without an adapter.
	 */
	static Intent feed(String name, String file) {
		return new Intent().putExtra("categoryname", name).putExtra("categoryurl", "http://localhost:8765/rss/" + file + ".xml");
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	static void back(Activity a) {
		// Both the down and the up event are dispatched so the activity sees a complete back
		// press, whichever of the two its handler reacts to.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void recallsAndAlertsTabsListFeedsAndOpenArticle() {
		Home home = home();
		tap(home, FeatureType.News);
		DrugNewsForm news = TestSupport.follow(home, DrugNewsForm.class);
		TabHost host = news.getTabHost();
		String[] feeds = { "fda_recalls", "safety_alert", "fda_news" };
		String[] first = { "Harborview Pharmaceuticals", "Zolpidem", "FDA approves first generic" };
		ListView list = null;
		for (int t = 0; t < 3; t++) {
			// Each tab's content intent is read from the tab spec tagged tab1, tab2 or tab3 and
			// started through newsList, so the test can wait for that tab's fetch.
			Intent tab = shadowOf(shadowOf(host).getSpecByTag("tab" + (t + 1))).getContentAsIntent();
			// The count taken before and after starting the tab proves each tab asked for its own
			// feed exactly once.
			int asked = BackendServer.requests("/rss/" + feeds[t] + ".xml").size();
			list = newsList(tab).mResList;
			assertEquals(asked + 1, BackendServer.requests("/rss/" + feeds[t] + ".xml").size());
			assertEquals(3, list.getCount());
			assertTrue(((RSSItem) list.getItemAtPosition(0)).getTitle().startsWith(first[t]));
		}
		// After the loop, list belongs to the third tab, so the opened item comes from the third
		// feed and the reader's title is that tab's name.
		RSSItem item = (RSSItem) list.getItemAtPosition(1);
		list.performItemClick(null, 1, 1);
		NewsReadForm read = TestSupport.follow((Activity) list.getContext(), NewsReadForm.class);
		assertEquals("FDA News", ((TextView) read.findViewById(R.id.title_txt)).getText().toString());
		// The reader is expected to load the recall URL template with the item's link substituted
		// for its %s placeholder, not the bare link.
		assertEquals(news.getString(R.string.FDA_RECALL_TEXT_URL).replace("%s", item.getLink()), shadowOf(web(read)).getLastLoadedUrl());
	}

	@Test
	public void feedThatFailsShowsEmptyList() {
		TestSupport.device();
		// A feed the backend cannot serve leaves the list with no adapter at all rather than an
		// empty one.
		assertNull(newsList(feed("Gone", "gone")).mResList.getAdapter());
	}

	@Test
	public void newsCategoryChosenIsHandedBackAndListed() {
		TestSupport.device();
		// Clearing the cached category feed makes the form fetch it; the later assertNotNull shows
		// the form stored what it fetched back into the cache.
		CacheUtility.setNewsCategoryRSSFeed(null);
		Intent start = new Intent().putExtra("categoryname", "Safety Alerts");
		NewsCategoryForm form = Robolectric.buildActivity(NewsCategoryForm.class, start).setup().get();
		TestSupport.waitFor(() -> form.mResList.getAdapter() != null);
		ListView cats = form.mResList;
		assertEquals(3, cats.getCount());
		assertNotNull(CacheUtility.getNewsCategoryRSSFeed());
		// Row 1 shows its "more" marker while row 2 has it INVISIBLE, not GONE, so that row keeps
		// the marker's space in its layout.
		assertEquals(View.VISIBLE, cats.getAdapter().getView(1, null, cats).findViewById(R.id.more).getVisibility());
		assertEquals(View.INVISIBLE, cats.getAdapter().getView(2, null, cats).findViewById(R.id.more).getVisibility());

		cats.performItemClick(null, 2, 2);
		assertTrue(form.isFinishing());
		// Choosing a category finishes the form with result code 999 and the chosen name in the
		// result intent; that same code and intent are then handed to a NewsListForm.
		assertEquals(999, shadowOf(form).getResultCode());
		Intent chosen = shadowOf(form).getResultIntent();
		assertEquals("FDA News", chosen.getStringExtra("categoryname"));

		NewsListForm list = newsList(feed("FDA Recalls", "fda_recalls"));
		// Calling onActivityResult directly plays the return from the category picker; the list
		// fetches again, so the test waits on the progress dialog before checking that the first
		// title comes from the chosen feed.
		list.onActivityResult(0, 999, chosen);
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((RSSItem) list.mResList.getItemAtPosition(0)).getTitle().startsWith("FDA approves"));
	}

	@Test
	public void berkeleyWellnessTileOpensWellnessPage() {
		Home home = home();
		// tracked is the index the next tracking request will take in the log, so get(tracked)
		// reads the first request sent after the tap.
		int tracked = BackendServer.requests("/track.php").size();
		tap(home, FeatureType.BeWell);
		BeWellForm form = TestSupport.follow(home, BeWellForm.class);
		assertEquals(form.getString(R.string.BE_WELL_URL), shadowOf(web(form)).getLastLoadedUrl());
		TestSupport.waitFor(() -> BackendServer.requests("/track.php").size() > tracked);
		assertEquals("BeWell", BackendServer.requests("/track.php").get(tracked).get("mode"));
	}

	@Test
	public void faqShowsPageAndBackStepsThroughHistory() {
		Home home = home();
		tap(home, FeatureType.FAQ);
		FaqForm form = TestSupport.follow(home, FaqForm.class);
		WebView web = web(form);
		assertEquals(form.getString(R.string.FAQ_URL), shadowOf(web).getLastLoadedUrl());
		View bar = form.findViewById(R.id.progressBar);
		// Reporting 100 percent through the WebChromeClient must hide the progress bar completely
		// (GONE).
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());

		// With two history entries, the first back press steps back inside the WebView and keeps
		// the form open; the second press, with no history left, finishes the form.
		shadowOf(web).pushEntryToHistory(form.getString(R.string.FAQ_URL));
		shadowOf(web).pushEntryToHistory("http://localhost:8765/pages/faq2.html");
		back(form);
		assertEquals(form.getString(R.string.FAQ_URL), web.getOriginalUrl());
		assertFalse(form.isFinishing());
		back(form);
		assertTrue(form.isFinishing());
	}

	@Test
	public void informationFromTileAndBottomMenuShowsAbout() {
		Home home = home();
		tap(home, FeatureType.About);
		InfoForm info = TestSupport.follow(home, InfoForm.class);
		String about = ((TextView) info.findViewById(R.id.iPharmacyFreeText)).getText().toString();
		assertTrue(about.startsWith(info.getString(R.string.app_label) + "\nVersion 1.0\n" + info.getString(R.string.copyright)));
		assertTrue(((TextView) info.findViewById(R.id.info_txt)).getText().toString().contains("Disclaimer"));

		// The fourth button of Home's bottom menu must start InfoForm as well.
		home.findViewById(R.id.radio_button4).performClick();
		assertEquals(InfoForm.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void rateShareAndFeedbackWorkAfterTurningToLandscape() {
		Home home = home();
		tap(home, FeatureType.About);
		InfoForm info = TestSupport.follow(home, InfoForm.class);
		Configuration land = new Configuration(info.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// onConfigurationChanged is called directly with a landscape copy of the current
		// configuration. The root layout must turn horizontal, and the buttons clicked afterwards
		// are looked up again in the new layout.
		info.onConfigurationChanged(land);
		ViewGroup content = (ViewGroup) info.findViewById(android.R.id.content);
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) content.getChildAt(0)).getOrientation());

		info.findViewById(R.id.Rate).performClick();
		Intent rate = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(info.getString(R.string.APP_MARKET_URL_ANDROID), rate.getDataString());

		info.findViewById(R.id.Share).performClick();
		// Share and Feedback start a chooser whose EXTRA_INTENT holds the real intent, so the
		// share text and mail fields are read from that inner intent.
		Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains(info.getString(R.string.APP_SHORT_URL_IOS)));
		assertTrue(text.contains(info.getString(R.string.APP_SHORT_URL_ANDROID)));

		info.findViewById(R.id.Feedback).performClick();
		Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@rxinfo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
		// The subject is passed as the assertion message so that a failure prints it.
		assertTrue(subject, subject.contains("(" + info.getString(R.string.APP_FREE) + ")") && subject.endsWith(" on Android Market"));
	}
}
