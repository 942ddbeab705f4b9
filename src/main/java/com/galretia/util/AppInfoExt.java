package com.galretia.util;

import android.content.Context;

import com.galretia.topmedfree.R;

/**
 * Store- and build-specific addresses and labels. This is the Android Market build, not the Kindle
 * (Amazon) one.
 */
public class AppInfoExt {

	/**
	 * When true, getMarketUrl, getMarketShortUrl and getAppMarket use the Amazon resources.
	 */
	private static final boolean KINDLE = false;
	// Android app id, as in the registration's "AND00001".
	private static final int APP_ID = 1;

	public static boolean isKindle() {
		return KINDLE;
	}

	public static int getAppId() {
		return APP_ID;
	}

	public static String getUnhandledExceptionUrl(Context ctx) {
		return ctx.getString(R.string.UNHANDLED_EXCEPTION_URL);
	}

	// Format with two %s: section code, then set id.
	public static String getHtmlUrl(Context ctx) {
		return ctx.getString(R.string.HTML_URL);
	}

	// Format with one %s: set id.
	public static String getPdfUrl(Context ctx) {
		return ctx.getString(R.string.PDF_URL);
	}

	public static String getMarketUrl(Context ctx) {
		return ctx.getString(isKindle() ? R.string.APP_MARKET_URL_AMAZON : R.string.APP_MARKET_URL_ANDROID);
	}

	public static String getMarketShortUrl(Context ctx) {
		return ctx.getString(isKindle() ? R.string.APP_SHORT_URL_AMAZON : R.string.APP_SHORT_URL_ANDROID);
	}

	public static String getAppStoreShortUrl(Context ctx) {
		return ctx.getString(R.string.APP_SHORT_URL_IOS);
	}

	public static String getPaidOrFree(Context ctx) {
		// Always APP_FREE here, because isPaid returns false.
		return ctx.getString(AppSettings.isPaid(ctx) ? R.string.APP_PAID : R.string.APP_FREE);
	}

	public static String getAppMarket(Context ctx) {
		return ctx.getString(isKindle() ? R.string.APP_MARKET_NAME_AMAZON : R.string.APP_MARKET_NAME_ANDROID);
	}
}
