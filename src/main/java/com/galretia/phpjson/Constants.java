/*
 * Resolves the service endpoints from Android string resources. The two host getters switch to the
 * TEST_ resources when Utility.isTestMode reports test mode, while the four paths and the tracking
 * URL are read the same way in both modes. All getters except getTrackDummyUrl are protected, so
 * only this package and subclasses can reach the host and path values.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.topmedfree.R;
import com.galretia.util.Utility;

public class Constants {

	protected static String getServiceHost1(Context ctx) {
		
		if(Utility.isTestMode(ctx)) {
			return ctx.getString(R.string.TEST_PHP_JSON_SERVICE_HOST_1);
		} else {
			return ctx.getString(R.string.PHP_JSON_SERVICE_HOST_1);
		}
	}
	
	protected static String getServiceHost2(Context ctx) {
		
		if(Utility.isTestMode(ctx)) {
			return ctx.getString(R.string.TEST_PHP_JSON_SERVICE_HOST_2);
		} else {
			return ctx.getString(R.string.PHP_JSON_SERVICE_HOST_2);
		}
	}

	protected static String getServicePath1(Context ctx) {
		return ctx.getString(R.string.PHP_JSON_SERVICE_PATH_1);
	}

	protected static String getServicePath2(Context ctx) {
		return ctx.getString(R.string.PHP_JSON_SERVICE_PATH_2);
	}

	protected static String getServicePath3(Context ctx) {
		return ctx.getString(R.string.PHP_JSON_SERVICE_PATH_3);
	}

	protected static String getServicePath4(Context ctx) {
		return ctx.getString(R.string.PHP_JSON_SERVICE_PATH_4);
	}
	
	public static String getTrackDummyUrl(Context ctx) {
		return ctx.getString(R.string.TRACK_DUMMY_URL);
	}
}
