// Stand-in for Google Maps API v1 (the retired com.google.android.maps add-on): moves and zooms
// its MapView (at once; there is no animation).
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}
}
