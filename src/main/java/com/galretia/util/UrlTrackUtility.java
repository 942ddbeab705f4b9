package com.galretia.util;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fires a tracking hit (a GET whose answer is ignored) on a background thread.
 */
public class UrlTrackUtility {

	public static void trackUrl(final String url) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream is = conn.getInputStream();
					byte[] buffer = new byte[1024];
					// The body is drained so the request runs to completion; its content is
					// discarded.
					while (is.read(buffer) != -1) {
					}
					is.close();
					conn.disconnect();
				} catch (Exception e) {
					// Any failure, bad URL included, is only logged. The hit is not retried.
					Log.w("UrlTrackUtility", e.toString());
				}
			}
		}.start();
	}
}
