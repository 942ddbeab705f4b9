package com.galretia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.galretia.topmedfree.R;

/**
 * Build and device settings. This is the free build: isPaid is always false.
 */
public class AppSettings {

	public static boolean isPaid(Context ctx) {
		return false;
	}

	public static boolean isDebuggable(Context ctx) {
		// FLAG_DEBUGGABLE reflects the manifest's debuggable setting.
		return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * The "Compare Rx Price" feature is switched by the goodrx_switch string ("true" = on).
	 */
	public static boolean goodRxIsOn(Context ctx) {
		// Case does not matter ("TRUE" is on); any other value, including empty, is off.
		return "true".equalsIgnoreCase(ctx.getString(R.string.goodrx_switch));
	}

	/**
	 * The phone's device id, or null when there is none.
	 */
	public static String getDeviceId_(Context ctx) {
		TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null)
			return null;
		// getDeviceId requires the READ_PHONE_STATE permission.
		return telephonyManager.getDeviceId();
	}

	/**
	 * The device id's hash code, or 0 when there is no device id (as the discount card computes it).
	 */
	public static int getDeviceId(Context ctx) {
		String deviceId = getDeviceId_(ctx);
		// The hash can be any int, including negative. A device id whose hash is 0 looks the same
		// as having none.
		return deviceId == null ? 0 : deviceId.hashCode();
	}

	public static String getAppVersionCode(Context ctx) {
		PackageInfo pi = getPackageInfo(ctx);
		// versionCode as decimal text, e.g. 12 gives "12".
		return pi == null ? null : String.valueOf(pi.versionCode);
	}

	public static String getAppVersionName(Context ctx) {
		PackageInfo pi = getPackageInfo(ctx);
		return pi == null ? null : pi.versionName;
	}

	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Both version getters then return null.
			return null;
		}
	}
}
