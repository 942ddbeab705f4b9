// Stand-in for Google Maps API v1 (the retired com.google.android.maps add-on): a layer drawn over
// the map that may take taps.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * @return true when the tap was handled, so layers below do not see it.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
