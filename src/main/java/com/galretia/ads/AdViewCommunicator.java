package com.galretia.ads;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages from the ad page. The page talks to the app by navigating to URLs that MedAdView
 * intercepts:
 * <ul>
 * <li>medad://msg/&lt;path&gt;?key=value&amp;... is a message. Its query may carry ad_action,
 * ad_action_type_id and ad_id; a path registered with registerAdResponse (e.g. /loadAdURL,
 * /resize) also runs that response with the query as its parameters.</li>
 * <li>medad://failed means the ad could not be fetched.</li>
 * </ul>
 */
class AdViewCommunicator {

	private static final String LOGTAG = "AdViewCommunicator";

	static final String SCHEME = "medad";
	static final String MESSAGE_HOST = "msg";
	static final String FAILED_HOST = "failed";

	private final MedAdView mAdView;
	/**
	 * Keyed by the exact URI path with its leading slash, e.g. "/resize". Registering a path again
	 * replaces its response.
	 */
	private final Map<String, AdResponse> mResponses = new HashMap<String, AdResponse>();

	AdViewCommunicator(MedAdView adView) {
		mAdView = adView;
	}

	void registerAdResponse(String path, AdResponse response) {
		mResponses.put(path, response);
	}

	/**
	 * Runs the response registered for the message's path, if any.
	 */
	void testAndForwardMessage(Uri uri) {
		if (!isMessage(uri))
			return;
		// The whole path must match exactly, so "/resize/" finds no response.
		AdResponse response = mResponses.get(uri.getPath());
		if (response == null) {
			Log.d(LOGTAG, "no response for " + uri.getPath());
			return;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		// For a key that repeats, only its first value is kept, because getQueryParameter returns
		// the first.
		for (String key : uri.getQueryParameterNames()) {
			parameters.put(key, uri.getQueryParameter(key));
		}
		response.run(parameters, mAdView);
	}

	static boolean isMessage(Uri uri) {
		return SCHEME.equals(uri.getScheme()) && MESSAGE_HOST.equals(uri.getHost());
	}

	static boolean isFailed(Uri uri) {
		return SCHEME.equals(uri.getScheme()) && FAILED_HOST.equals(uri.getHost());
	}

	/**
	 * Returns the decoded query value for key, or null when the message has none.
	 */
	static String getResponseValue(Uri uri, String key) {
		return uri.getQueryParameter(key);
	}
}
