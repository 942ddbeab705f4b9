package com.galretia.ads;

import android.util.Log;

import java.util.Map;

/**
 * The AdResponse for /resize messages: "action" is "expand" (with offset_y, extra_height,
 * offset_x and extra_width in dips), "retract" or "close".
 */
class ResizeResponse implements AdResponse {

	private static final String LOGTAG = "ResizeResponse";

	@Override
	public void run(Map<String, String> parameters, MedAdView medAdView) {
		String action = parameters.get("action");
		if ("expand".equals(action)) {
			// The arguments go in the order offset_y, extra_height, offset_x, extra_width. A
			// missing one becomes 0.
			medAdView.expandAd(getInt(parameters, "offset_y"), getInt(parameters, "extra_height"),
					getInt(parameters, "offset_x"), getInt(parameters, "extra_width"));
		} else if ("retract".equals(action)) {
			medAdView.retractAd();
		} else if ("close".equals(action)) {
			medAdView.closeAdImmediately();
		} else {
			// A message with no action also lands here and logs "null".
			Log.e(LOGTAG, "ERROR: unknown resize action " + action);
		}
	}

	/**
	 * A missing or non-numeric value counts as 0.
	 */
	private int getInt(Map<String, String> parameters, String key) {
		try {
			// parseInt also throws NumberFormatException for null, so a missing key reaches the
			// catch.
			return Integer.parseInt(parameters.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
