package com.galretia.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class PhoneInfo {
	// Platform code sent to the servers for Android (os_id).
	private static final int PLATFORM_ANDROID = 2;

	/**
	 * True for extra-large screens (10" tablets), which get the one-page feature grid.
	 */
	public static boolean isTrueTablet(Context ctx) {
		// screenLayout packs several fields into one int; the mask keeps only the size bits so
		// they can be compared on their own.
		int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// The size constants rise with screen size, so >= also accepts any larger size class.
		return size >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * GCM needs Android 2.2 and Google's services, which the Kindle build's devices lack.
	 */
	public static boolean canReceiveGCM(Context ctx) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && !AppInfoExt.isKindle();
	}

	public static int getPlatform() {
		return PLATFORM_ANDROID;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}
}
