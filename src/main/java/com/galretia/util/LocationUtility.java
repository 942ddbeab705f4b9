/*
 * Reads and follows the device location through every currently enabled provider.
 * getCurrentLocation compares cached fixes without starting any provider; requestLocationUpdates
 * registers one listener on each enabled provider, and removeUpdates unregisters it from all of
 * them in one call.
 */
package com.galretia.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Location from the enabled providers of the LocationManager.
 */
public class LocationUtility {

	private static LocationManager getManager(Context ctx) {
		return (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	public static Location getLocation(Context ctx) {
		return getCurrentLocation(ctx);
	}

	/**
	 * The newest last known fix of the enabled providers, or null.
	 */
	public static Location getCurrentLocation(Context ctx) {
		LocationManager lm = getManager(ctx);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location loc = lm.getLastKnownLocation(provider);
			// The newest fix wins: a fix at time 1000 loses to one at 1500. Providers with no fix
			// are skipped, so no fix at all returns null.
			if (loc != null && (best == null || loc.getTime() > best.getTime()))
				best = loc;
		}
		return best;
	}

	public static void requestLocationUpdates(Context ctx, long minTime, float minDistance, LocationListener listener) {
		LocationManager lm = getManager(ctx);
		for (String provider : lm.getProviders(true)) {
			// The same listener gets updates from several providers, which can arrive interleaved.
			lm.requestLocationUpdates(provider, minTime, minDistance, listener);
		}
	}

	public static void removeUpdates(Context ctx, LocationListener listener) {
		getManager(ctx).removeUpdates(listener);
	}
}
