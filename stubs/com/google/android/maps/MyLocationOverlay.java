// Stand-in for Google Maps API v1 (the retired com.google.android.maps add-on): while enabled,
// follows the device's location providers and draws the last fix as a dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Only a fixed-size dot marks the last fix in this stub, whereas the real overlay also draws an
 * accuracy circle around it and can show a compass.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {

	private final LocationManager locationManager;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
		paint.setColor(0xFF1E6FD9);
	}

	/**
	 * @return true when at least one enabled location provider is followed.
	 */
	public synchronized boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && myLocation == null) {
				onLocationChanged(last);
			}
			locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
			enabled = true;
		}
		return enabled;
	}

	public synchronized void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow && myLocation != null) {
			Point point = mapView.getProjection().toPixels(myLocation, null);
			canvas.drawCircle(point.x, point.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
		}
	}

	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		mapView.postInvalidate();
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
