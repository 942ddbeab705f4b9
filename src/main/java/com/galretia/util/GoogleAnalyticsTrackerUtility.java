package com.galretia.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galretia.phpjson.PhpJsonGetProfession;

/**
 * Page views carry the app version, the user's profession and optional details as query
 * parameters of the page path. Version and profession are cached for the process; the no-arg
 * getters return null until they are known.
 */
public class GoogleAnalyticsTrackerUtility {
	private static String appVersion;
	private static String profession;

	public static String getAppVersion() {
		return appVersion;
	}

	public static String getAppVersion(Context ctx) {
		// Also stores the version, so later page views include it.
		appVersion = AppSettings.getAppVersionName(ctx);
		return appVersion;
	}

	public static String getProfession() {
		return profession;
	}

	/**
	 * Looks the profession up on a background thread; with no user id (0) nothing is looked up.
	 */
	public static void getProfession(Context ctx, final int userId) {
		if (userId == 0)
			return;
		// The application context keeps the thread from holding on to an activity.
		final Context appCtx = ctx.getApplicationContext();
		// Page views tracked before this thread finishes, or after it fails, carry no profession.
		new Thread() {
			public void run() {
				PhpJsonGetProfession phpJson = new PhpJsonGetProfession(appCtx, userId);
				if (phpJson.execute()) {
					profession = phpJson.getProfessionValue();
				}
			}
		}.start();
	}

	public static void trackPageView(GoogleAnalyticsTracker tracker, String path) {
		trackPageView(tracker, path, null, null, null, null);
	}

	public static void trackPageView(GoogleAnalyticsTracker tracker, String path,
			String key1, String value1, String key2, String value2) {
		Uri.Builder b = new Uri.Builder();
		if (appVersion != null)
			b.appendQueryParameter("version", appVersion);
		if (profession != null)
			b.appendQueryParameter("profession", profession);
		// A pair is added only when both key and value are non-null.
		if (key1 != null && value1 != null)
			b.appendQueryParameter(key1, value1);
		if (key2 != null && value2 != null)
			b.appendQueryParameter(key2, value2);
		// For example path "/Home" with version "1.2" gives "/Home?version=1.2". With no
		// parameters the query is null and the path is sent alone.
		String query = b.build().getEncodedQuery();
		tracker.trackPageView(query == null ? path : path + "?" + query);
	}
}
