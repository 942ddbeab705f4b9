package com.galretia.ads;

import android.content.Context;
import android.os.Build;

/**
 * Size conversions and the device name sent with ad pings.
 */
class AdUtil {

	static int scaleDipsToPixels(Context context, int dips) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 33 dips at density
		// 1.5 are 49.5, which gives 50.
		return (int) (dips * density + 0.5f);
	}

	static int scalePixelsToDips(Context context, int pixels) {
		float density = context.getResources().getDisplayMetrics().density;
		// The same rounding in the other direction: 50 pixels at density 1.5 are 33.3, which gives
		// 33.
		return (int) (pixels / density + 0.5f);
	}

	/**
	 * Maker and model of the device, e.g. "Acme Phone 2".
	 */
	static String getDevice() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
