// Stand-in for Google Maps API v1 (the retired com.google.android.maps add-on): turns points into
// pixels of the MapView and back.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
