package com.galretia.topmedfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galretia.ads.MedAdSpec;
import com.galretia.ads.MedAdView;
import com.galretia.controls.MyAdWhirlLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import backend.AdServer;
import backend.BackendServer;

/** The ad banner: MyAdWhirlLayout serving a MedAdView whose page talks back through medad:// URLs. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Set by showBanner and reused by each test.
	 */
	private MyAdWhirlLayout banner;
	private MedAdView ad;
	private WebView web;
	private WebViewClient client;

	/** A screen holding a new banner; its AdWhirl rotation runs requestAds(). */
	private Activity showBanner() {
		TestSupport.device();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		banner = new MyAdWhirlLayout(act, "adwhirl-key");
		banner.init(act, "10001", null);
		act.setContentView(banner);
		// The banner adds the ad view asynchronously, so the test waits until a child exists.
		TestSupport.waitFor(() -> banner.getChildCount() > 0);
		ad = (MedAdView) banner.getChildAt(0);
		// The web view is the first child of the ad's second child, which is the holder used again
		// during resize.
		web = (WebView) ((ViewGroup) ad.getChildAt(1)).getChildAt(0);
		client = shadowOf(web).getWebViewClient();
		return act;
	}

	/**
	 * Polls until the backend has recorded at least one request for the page, then returns all of
	 * them.
	 */
	private static List<Map<String, String>> waitForPings(String page) {
		TestSupport.waitFor(() -> !BackendServer.requests("/iPharmacyWeb/" + page).isEmpty());
		return BackendServer.requests("/iPharmacyWeb/" + page);
	}

	/** The lift of a tap as the banner sees it while the ad's web view holds the touch. */
	private void tap() {
		long t = SystemClock.uptimeMillis();
		// Only the lift is sent, straight to the banner's intercept method, which treats it as a
		// click on the ad.
		banner.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	@Test
	public void bannerRequestsAdShowsItPingsAndOpensClick() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(-122.5);
		here.setLatitude(37.25);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// This last known GPS fix is what appears, URL-encoded, as the location parameter of the
		// invoker URL.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Activity act = showBanner();

		String invoker = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/med_ad_invoker.html?client_id=ca-mb-app-pub-XXXXXXXXXXXXXXXX"
				+ "&obj_id=10001&obj_type=1&platform=Android&language=en&ad_type=text_image&ad_format=320x50_mb"
				+ "&location=long%3A-122.5%2Clat%3A37.25", invoker);
		// The "x:/" prefix makes the generated query parseable as a Uri; getting "Nurse & aide"
		// back whole shows the ampersand is encoded.
		Uri query = Uri.parse("x:/" + new MedAdSpec("c").setProfession("Nurse & aide").setLocation("New York")
				.generateParameters());
		assertEquals("Nurse & aide", query.getQueryParameter("profession"));
		assertEquals("New York", query.getQueryParameter("location"));
		try (InputStream page = act.getAssets().open("med_ad_invoker.html")) {
			assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("php_ad.php"));
		}

		// What the page does in a browser: ask the ad server, then follow the message it answers with.
		client.onPageStarted(web, invoker, null);
		// Sends the invoker's own query string to php_ad.php, as the page does in a browser; the
		// answer is a script.
		String script = new Scanner(new URL(AdServer.BASE + "php_ad.php" + invoker.substring(invoker.indexOf('?')))
				.openStream()).useDelimiter("\\A").next();
		String message = script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\''));
		// true means the client consumed the message and loaded the ad page itself.
		assertTrue(client.shouldOverrideUrlLoading(web, message));
		String adUrl = shadowOf(web).getLastLoadedUrl();
		assertEquals(AdServer.BASE + "php_ad_page.php?ad_id=1", adUrl);
		client.onPageFinished(web, adUrl);
		// Runs the UI work that finishing the page posted.
		ShadowLooper.idleMainLooper();

		assertSame(ad, banner.getChildAt(0));
		assertEquals(1, banner.getChildCount());
		assertEquals(View.VISIBLE, ad.getVisibility());
		// Child 1 is the holder with the web view, so the ad itself is now showing.
		assertEquals(1, ad.getDisplayedChild());
		Map<String, String> impression = waitForPings("php_ad_impression.php").get(0);
		assertEquals("1", impression.get("ad_id"));
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, impression.get("device"));

		tap();
		Intent browser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(AdServer.LANDING), browser.getData());
		assertEquals("1", waitForPings("php_ad_click.php").get(0).get("ad_id"));
		// The pings' thread ends once idle.
		TestSupport.waitFor(() -> ((ThreadPoolExecutor) ad.scheduler).getPoolSize() == 0);
		assertEquals(0, ((ThreadPoolExecutor) ad.scheduler).getPoolSize());
	}

	@Test
	public void pageMessagesLoadResizeAndFail() {
		showBanner();
		String invoker = shadowOf(web).getLastLoadedUrl();

		// A load without ad_url leaves the view as it is; about:blank is left to the web view.
		assertTrue(client.shouldOverrideUrlLoading(web, "medad://msg/loadAdURL?ad_id=3"));
		assertEquals(invoker, shadowOf(web).getLastLoadedUrl());
		assertFalse(client.shouldOverrideUrlLoading(web, "about:blank"));
		assertTrue(client.shouldOverrideUrlLoading(web, "medad://msg/loadAdURL?ad_url=http%3A%2F%2Fads.example%2Fx"));
		assertEquals("http://ads.example/x", shadowOf(web).getLastLoadedUrl());

		ViewGroup holder = (ViewGroup) ad.getChildAt(1);
		client.shouldOverrideUrlLoading(web,
				"medad://msg/resize?action=expand&offset_y=5&extra_height=100&offset_x=10&extra_width=20");
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(ad, "isExpanded"));
		assertTrue(holder.getChildAt(0) != web);
		assertEquals(View.INVISIBLE, web.getVisibility());
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS); // the expand delay
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(web.isShown());
		// 350 by 155 matches the 320x50 format plus extras and offsets: 320 + 20 + 10 and 50 + 100
		// + 5.
		assertEquals(350, web.getLayoutParams().width);
		assertEquals(155, web.getLayoutParams().height);
		client.shouldOverrideUrlLoading(web, "medad://msg/resize?action=retract");
		// Retract puts the web view back at once, but the ad counts as expanded until the delayed
		// check runs.
		assertSame(web, holder.getChildAt(0));
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(ad, "isExpanded"));
		// Up to the retract delay, whose check then runs once (auto refresh is off).
		ShadowLooper.idleMainLooper(399, TimeUnit.MILLISECONDS);
		// 399 ms brings the clock up to the retract delay; this single task is that check.
		ShadowLooper.runMainLooperOneTask();
		assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(ad, "isExpanded"));
		client.shouldOverrideUrlLoading(web, "medad://msg/resize?action=close");
		// Close on an ad that is not expanded leaves it unexpanded.
		assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(ad, "isExpanded"));

		// The page reports a failed fetch: the banner drops the view and rolls over.
		assertTrue(client.shouldOverrideUrlLoading(web, "medad://failed"));
		// A failed fetch removes the ad view and clears its listener, so the banner can move on to
		// another ad.
		assertEquals(0, banner.getChildCount());
		assertEquals(null, ad.getAdViewListener());
	}
}
