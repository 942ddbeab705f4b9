// Stand-in for the retired Google Analytics for Mobile v1 SDK (no Maven registry serves it):
// nothing is sent; every call it is told (session, page view, event, dispatch, stop) is kept in
// memory, in a list a test can read through getHits().
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;

	private final List<String> hits = new ArrayList<String>();

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		hits.add("session:" + accountId);
	}

	public synchronized void trackPageView(String pageUrl) {
		hits.add("pageview:" + pageUrl);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		hits.add("event:" + category + "|" + action + "|" + label + "|" + value);
	}

	/**
	 * There is nowhere to send the hits to; the call itself is recorded.
	 */
	public synchronized boolean dispatch() {
		hits.add("dispatch");
		return true;
	}

	public synchronized void stopSession() {
		hits.add("stop");
	}

	/**
	 * Every hit in the order told, e.g. "pageview:/Home" or "event:Scanner|Scanner|Scan|0".
	 */
	public synchronized List<String> getHits() {
		return new ArrayList<String>(hits);
	}
}
