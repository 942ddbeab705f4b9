// Stand-in for Google Maps API v1 (the retired com.google.android.maps add-on): the Activity base
// class a MapView lives in.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
