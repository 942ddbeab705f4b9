/*
 * Shows pharmacies as pins on a map and opens a detail screen when the user taps a pin's bubble.
 * Pharmacies are looked up either near the device's location or by a stored criteria value. Each
 * load runs in MyItemizedOverlayTask, and a load starts at creation, on a location fix while
 * PharmacyForm.usesCurrentLocation is true, and when a criteria-change broadcast arrives. The
 * background step fills the shared pharms list and builds pins from it, then the UI step attaches
 * the pins and recenters the map. A focus listener moves one reused bubble view onto the focused
 * pin and stores that pin's store id as the view's tag, which the bubble's click handler reads
 * back.
 */
package com.galretia.topmedfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.galretia.phpjson.Pharm;
import com.galretia.phpjson.PhpJsonGetNearbyPharms;
import com.galretia.phpjson.PhpJsonGetPharmsByZip;
import com.galretia.util.AppSettings;
import com.galretia.util.LocationUtility;

import java.util.ArrayList;
import java.util.List;

public class NearbyPharmMapForm extends TMMapActivity {

	/**
	 * Takes the new criteria and value from the broadcast extras and reloads the pins;
	 * doInBackground reads these two fields to choose between the lookup by value and the lookup
	 * by location.
	 */
	private final BroadcastReceiver handlerReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			criteria = intent.getExtras().getString(PharmacyForm.CRITERIA);
			value = intent.getExtras().getString(PharmacyForm.VALUE);
			new MyItemizedOverlayTask().execute();
		}
	};

	// Variables.
	private MyItemizedOverlay myItemizedOverlay;
	/**
	 * The most recently started load task; onPreExecute of each new task cancels this one and then
	 * replaces it.
	 */
	private MyItemizedOverlayTask myItemizedOverlayTask;
	/**
	 * Seeded from LocationUtility in initLocationUpdates and replaced by each non-null update;
	 * used by the location lookup, animateToGeo and loadPharmInfo.
	 */
	private Location myLocation;
	/**
	 * Written by the lookup in the background and read by getOverlays, getPharmById and
	 * animateToGeo; a lookup skipped for a null location or value leaves the previous list in
	 * place.
	 */
	List<Pharm> pharms;
	/**
	 * Compared with PharmacyForm.LOC in doInBackground; a null criteria takes the location branch.
	 */
	String criteria;
	String value;

	protected MapView mapView;
	Button btnCancel;
	ImageButton ibCircle;

	// My location overlay
	private MyLocationOverlay mylocationOverlay;

	/**
	 * Only location changes are acted on; provider and status callbacks do nothing.
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onStatusChanged(String provider,
				int status, Bundle extras) {
		}
	};

	// The pop-up view.
	private View popView;

	// Handles event when a balloon is selected.
	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
		// Runs when a pin gains focus through onTap or when focus is cleared; the bubble is hidden
		// and its tag cleared first, so clearing focus leaves no bubble on screen.
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			// Hide the OverlayItem information pop-up view.
			if (NearbyPharmMapForm.this.popView != null) {
				NearbyPharmMapForm.this.popView.setVisibility(View.GONE);
				NearbyPharmMapForm.this.popView.setTag(null);
			}

			// Display the selected OverlayItem information in a pop-up view.
			if (newFocus != null) {
				// Get the pop-up view layout LayoutParams.
				MapView.LayoutParams geoLP = (MapView.LayoutParams) NearbyPharmMapForm.this.popView.getLayoutParams();
				// Update the pop-up view location to the current overlay location.
				geoLP.point = newFocus.getPoint();

				// Update the title of the pop-up view.
				TextView title = (TextView) NearbyPharmMapForm.this.popView.findViewById(R.id.map_bubbleTitle);
				title.setText(newFocus.getTitle());

				// Update the snippet of the pop-up view.
				TextView desc = (TextView) NearbyPharmMapForm.this.popView.findViewById(R.id.map_bubbleText);
				// The same bubble is reused for every pin, so the text row is hidden for an empty
				// or null snippet and made visible again for the next pin that has one.
				if (newFocus.getSnippet() == null ||
						newFocus.getSnippet().length() == 0) {
					desc.setVisibility(View.GONE);
				}
				else {
					desc.setVisibility(View.VISIBLE);
					desc.setText(newFocus.getSnippet());
				}

				// Redraw or move the pop-up view to the new location.
				NearbyPharmMapForm.this.mapView.updateViewLayout(NearbyPharmMapForm.this.popView, geoLP);

				// Show the updated pop-up view with the new OverlayItem information.
				NearbyPharmMapForm.this.popView.setVisibility(View.VISIBLE);

				// Populate the tag field with the pharmacy id.
				MyOverlayItem my = (MyOverlayItem) newFocus;
				// The cast holds for pins from getOverlays, which creates each one as a
				// MyOverlayItem.
				NearbyPharmMapForm.this.popView.setTag(my.getStoreId());
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content view is set, so this comes ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Debug builds use a separate layout; both layouts must supply the mapView and locater ids
		// looked up below.
		if (AppSettings.isDebuggable(this)) {
			setContentView(R.layout.pharmacy_map_debug);
		} else {
			setContentView(R.layout.pharmacy_map);
		}

		// Restores the last criteria saved in PharmacyForm's preferences; with nothing saved it
		// starts in "LOC" mode with no value.
		SharedPreferences settings = getSharedPreferences(PharmacyForm.PREFS_NAME, Context.MODE_PRIVATE);
		criteria = settings.getString(PharmacyForm.CRITERIA, "LOC");
		value = settings.getString(PharmacyForm.VALUE, null);

		// A single bubble is inflated once and added as a child of the map; BOTTOM_CENTER
		// alignment puts its bottom edge on the geo point that the focus listener sets, and the
		// point starts null while the bubble is hidden.
		popView = View.inflate(this, R.layout.pharmacy_pop_view, null);
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT,
				null, MapView.LayoutParams.BOTTOM_CENTER));

		// Reset to hidden when created.
		popView.setVisibility(View.GONE);

		// Click listener on pop-up.
		popView.setOnClickListener(new View.OnClickListener()
		{			

			@Override
			public void onClick(View arg0)
			{
				tracker.trackEvent("Nearby Pharms",
	                    "Nearby Pharm Map",
	                    "Select",
	                    0);
				// The tag holds the Integer store id that the focus listener set when it showed
				// the bubble.
				int storeId = (Integer) NearbyPharmMapForm.this.popView.getTag();
				// The bubble is hidden whenever the pins reload, so the id is one of the current
				// pharms list.
				Pharm p = getPharmById(storeId);
				loadPharmInfo(p);
			}
		});

		// Add the MyLocationOverlay
		mylocationOverlay = new MyLocationOverlay(this, mapView);
		// Added before any pharmacy overlay, so pins attached later are drawn above the location
		// dot.
		mapView.getOverlays().add(mylocationOverlay);

		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(15);
		mapView.setClickable(true);
		mapView.setEnabled(true);

		// Tag will track button status.
		// 1 = Map View
		// 2 = Traffic View
		// 3 = Satellite View.
		mapView.setTag(1);

		// The locater button steps the map through the modes kept in the map's tag.
		ibCircle = (ImageButton) findViewById(R.id.locater);
		ibCircle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCircleView();
			}
		});

		// The receiver is registered here and unregistered in onDestroy.
		registerReceiver(handlerReceiver, new IntentFilter(PharmacyForm.CHANGE_CRITERIA_ACTION));

		// Seeds myLocation before the first load so the location branch of doInBackground can run
		// at once.
		initLocationUpdates();

		new MyItemizedOverlayTask().execute();
        
        setAds();
    }

	@Override
	public String getTrackerPagePath()
	{
		return("/PharmacyLocatorMap");
	}

	@Override
	public void onResume() {
		initLocationUpdates();
		// Must be called.
		this.mylocationOverlay.enableMyLocation();
		super.onResume();
	}

	@Override
	protected void onStop() {
		LocationUtility.removeUpdates(this, locationListener);
		// Must be called.
		this.mylocationOverlay.disableMyLocation();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(handlerReceiver);
		super.onDestroy();
	}

	/**
	 * Tells the map framework that no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Copies the chosen pharmacy's fields into extras for the detail screen, with both positions
	 * sent as {latitude, longitude} arrays.
	 */
	private void loadPharmInfo(Pharm pharm) {
		Intent intent = new Intent(this, NearbyPharmInfoForm.class);
		intent.putExtra("name", pharm.getName());
		intent.putExtra("address", pharm.getAddress());
		intent.putExtra("city", pharm.getCity());
		intent.putExtra("state", pharm.getState());
		intent.putExtra("zip", pharm.getZip());
		intent.putExtra("phone", pharm.getPhone());
		intent.putExtra("distance", pharm.getDistance());
		intent.putExtra("location", new double[] {pharm.getLat(), pharm.getLon()});
		// Without a fix the detail screen receives {0, 0} instead of a missing extra.
		if (myLocation != null) {
			intent.putExtra("myLocation", new double[] {myLocation.getLatitude(), myLocation.getLongitude()});
		} else {
			intent.putExtra("myLocation", new double[] {0, 0});
		}
		startActivity(intent);
	}

	/**
	 * Called from onCreate and onResume; onStop removes the listener registered here.
	 */
	private void initLocationUpdates() {
		myLocation = LocationUtility.getCurrentLocation(this);
		LocationUtility.requestLocationUpdates(this, 5000, 100, locationListener);
	}

	/**
	 * Every new fix restarts the pin load when the flag is set, so quick successive fixes can
	 * start several overlapping tasks; each new task cancels the one before.
	 */
	private synchronized void updateLocation(Location location) {
		// If location changed, notify list and center on Location.
		if (location != null) {
			// The fix is stored even when the criteria is not location based, so loadPharmInfo and
			// later location loads can use it.
			myLocation = location;

			// Refresh list based on the Criteria.
			if (PharmacyForm.usesCurrentLocation(this)) {
				new MyItemizedOverlayTask().execute();
			}
		}
	}

	/**
	 * Runs on the background thread; a failed lookup sets an empty list, so no pins are shown,
	 * while a null location leaves pharms unchanged.
	 */
	private void getNearbyPharms(Location location) {
		if (location != null) {
			PhpJsonGetNearbyPharms phpJson = new PhpJsonGetNearbyPharms(this, location.getLatitude(), location.getLongitude(), 20.0, 30);
			if (phpJson.execute()) {
				pharms = phpJson.getPharms();
			} else {
				pharms = new ArrayList<Pharm>();
			}
		}
	}

	/**
	 * Same rules as the location overload, but the stored value is sent as the zip code.
	 */
	private void getNearbyPharms(String zipCode) {
		if (zipCode != null) {
			PhpJsonGetPharmsByZip phpJson = new PhpJsonGetPharmsByZip(this, zipCode);
			if (phpJson.execute()) {
				pharms = phpJson.getPharms();
			} else {
				pharms = new ArrayList<Pharm>();
			}
		}
	}

	/**
	 * Each overload fills pharms with a fresh lookup and then turns the whole list into pins.
	 */
	private List<OverlayItem> getOverlaysFromPharms(Location location) {
		getNearbyPharms(location);
		return getOverlays();
	}

	private List<OverlayItem> getOverlaysFromPharms(String value) {
		getNearbyPharms(value);
		return getOverlays();
	}

	private List<OverlayItem> getOverlays() {
		// Distances are shown only in location mode; for a distance of 1.2 the snippet starts with
		// "(1.2 mi) ", followed by address, city, state and zip separated by commas.
		boolean flag = PharmacyForm.usesCurrentLocation(this);

		List<OverlayItem> overlays = new ArrayList<OverlayItem>();
		if (pharms != null && pharms.size() > 0) {
			for (Pharm pharm : pharms) {
				String snippet;
				if (flag) {
					String snippetFormat = "(%s mi) %s, %s, %s, %s";
					snippet = String.format(snippetFormat, pharm.getDistance(), pharm.getAddress(), pharm.getCity(), pharm.getState(), pharm.getZip());
				} else {
					String snippetFormat = "%s, %s, %s, %s";
					snippet = String.format(snippetFormat, pharm.getAddress(), pharm.getCity(), pharm.getState(), pharm.getZip());
				}
				// The pharmacy id rides along on the pin so the bubble's click can find the
				// pharmacy again.
				MyOverlayItem item = new MyOverlayItem(getGP(pharm.getLat(), pharm.getLon()), pharm.getName(), snippet, pharm.getId());
				overlays.add(item);
			}
		}
		return overlays;
	}

	/**
	 * Linear search of the current list; returns null when the list is empty or no id matches.
	 */
	private Pharm getPharmById(int storeId) {
		if (pharms != null && pharms.size() > 0) {
			for (Pharm pharm : pharms) {
				if (pharm.getId() == storeId) {
					return pharm;
				}
			}
		}
		return null;
	}

	private GeoPoint getGP(Location location) {
		return location == null ? null : getGP(location.getLatitude(), location.getLongitude());
	}

	/**
	 * GeoPoint takes integer microdegrees; for example 37.5 and -122.25 become 37500000 and
	 * -122250000, and the int cast drops any fraction toward zero.
	 */
	private GeoPoint getGP(double lat, double lon) {
		return new GeoPoint((int)(lat * 1000000), (int)(lon * 1000000));
	}

	class MyOverlayItem extends OverlayItem {

		private int storeId;

		/**
		 * Leaves storeId at 0; pins from getOverlays use the four-argument form.
		 */
		public MyOverlayItem(GeoPoint point, String title, String snippet) {
			super(point, title, snippet);
		}

		public MyOverlayItem(GeoPoint point, String title, String snippet, int storeId) {
			super(point, title, snippet);
			this.storeId = storeId;
		}

		public int getStoreId() {
			return this.storeId;
		}

	}

	/**
	 * A missing tag counts as plain map mode before the cycle advances.
	 */
	private void setCircleView() {
		Object tag = mapView.getTag();
		if (tag == null) {
			mapView.setTag(1);
		}
		int type = Integer.valueOf(mapView.getTag().toString());
		clickHandler(type);
	}

	/**
	 * Cycles the mode from 1 to 2 to 3 and back to 1 (map, traffic, satellite) and stores the next
	 * mode in the map's tag; a tag outside 1 to 3 matches no case, so the mode is left unchanged.
	 */
	public void clickHandler(int type) {

		switch (type) {

		case 1: // Map View. Goto Traffic view.

			mapView.setTraffic(true);
			mapView.setTag(2);
			Toast.makeText(NearbyPharmMapForm.this,"Traffic mode",Toast.LENGTH_SHORT).show();

			break;

		case 2: // Traffic View, Goto Satellite View.

			mapView.setSatellite(true);
			mapView.setTraffic(false);
			mapView.setTag(3);
			Toast.makeText(NearbyPharmMapForm.this,"Satellite mode",Toast.LENGTH_SHORT).show();
			break;

		case 3: // Satellite View. Goto Map Normal View.

			mapView.setSatellite(false);
			mapView.setTraffic(false);
			mapView.setTag(1);
			Toast.makeText(NearbyPharmMapForm.this,"Normal mode",Toast.LENGTH_SHORT).show();
			break;
		}

		mapView.postInvalidateDelayed(2000);
	}

	/**
	 * Centers on the user's fix in location mode and on the first pharmacy otherwise; when neither
	 * is available the map does not move.
	 */
	private void animateToGeo() {
		if (PharmacyForm.usesCurrentLocation(this)) {
			if (myLocation != null) {
				mapView.getController().animateTo(getGP(myLocation));
			}
		} else {
			if (pharms != null && pharms.size() > 0) {
				Pharm p = pharms.get(0);
				mapView.getController().animateTo(getGP(p.getLat(), p.getLon()));
			}
		}
	}

	// Overlay holding the pharmacy pins.
	class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();

		public MyItemizedOverlay(Drawable defaultMarker) {
			// boundCenterBottom anchors each marker's bottom center on its point, so the marker's
			// tip marks the pharmacy.
			super(boundCenterBottom(defaultMarker));
		}

		public MyItemizedOverlay(Context context, Drawable defaultMarker) {
			// Call through to OverlayItem's constructor to set to the default
			// marker.
			this(defaultMarker);
		}

		/**
		 * Adds the given items at construction; a null or empty list yields an overlay with no
		 * pins.
		 */
		public MyItemizedOverlay(Context context, Drawable defaultMarker, List<OverlayItem> items) {
			this(context, defaultMarker);
			if (items != null && items.size() > 0) {
				addOverlays(items);
			}
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
		}

		@Override
		// Fires when a tap event occurs on this layer.
		protected boolean onTap(final int index) {
			// Setting focus here fires the overlay's focus listener, which opens the bubble for
			// this pin.
			this.setFocus(overlayItemList.get(index));
			return super.onTap(index);
		}

		@Override
		protected OverlayItem createItem(int i) {
			// createItem and size let ItemizedOverlay read the backing list whenever populate
			// runs.
			return overlayItemList.get(i);
		}

		@Override
		public int size() {
			return overlayItemList.size();
		}

		private void addOverlays(List<OverlayItem> items) {
			if (items != null && items.size() != 0) {
				for (OverlayItem item : items) {
					addOverlay(item);
				}
			}
		}

		private void addOverlay(OverlayItem overlayItem) {
			overlayItemList.add(overlayItem);
			// populate follows each addition so ItemizedOverlay rebuilds its items through
			// createItem and size.
			populate();
		}
	}

	class MyItemizedOverlayTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Built in the background and handed over in onPostExecute; it stays null when the lookup
		 * is skipped or finds no pharmacies.
		 */
		private MyItemizedOverlay overlay;

		public void onPreExecute() {
			// Only the newest task shows its pins, so the pins always match the pharms list
			// that the bubble looks the store up in.
			if (myItemizedOverlayTask != null) {
				// With cancel(false) the old doInBackground still finishes, but AsyncTask then
				// skips that task's onPostExecute, so its pins are never attached.
				myItemizedOverlayTask.cancel(false);
			}
			myItemizedOverlayTask = this;
			// The old overlay is detached on the UI thread before the background load so stale
			// pins, its listener and the old store's bubble go away.
			if (myItemizedOverlay != null) {
				mapView.getOverlays().remove(myItemizedOverlay);
				mapView.invalidate();
				myItemizedOverlay.setOnFocusChangeListener(null);
				myItemizedOverlay = null;
			}
			popView.setVisibility(View.GONE);
			popView.setTag(null);
		}

		public Void doInBackground(Void... unused) {
			// A non-location criteria searches by its value and loads nothing when the value is
			// null; any other criteria uses the current fix when one is known.
			if (criteria != null && ! criteria.equals(PharmacyForm.LOC)) {
				if (value != null) {
					Drawable drawable = getResources().getDrawable(R.drawable.marker);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					List<OverlayItem> overlays = getOverlaysFromPharms(value);
					if (overlays != null && overlays.size() > 0) {
						overlay = new MyItemizedOverlay(NearbyPharmMapForm.this, drawable, overlays);
						overlay.setOnFocusChangeListener(onFocusChangeListener);
					}
				}
			} else if ( myLocation != null) {
				Drawable drawable = getResources().getDrawable(R.drawable.marker);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				List<OverlayItem> overlays = getOverlaysFromPharms(myLocation);
				if (overlays != null && overlays.size() > 0) {
					overlay = new MyItemizedOverlay(NearbyPharmMapForm.this, drawable, overlays);
					overlay.setOnFocusChangeListener(onFocusChangeListener);
				}
			}

			return null;
		}

		public void onPostExecute(Void unused) {
			// The field is replaced even with null, so a load that found nothing leaves no
			// pharmacy pins on the map.
			myItemizedOverlay = overlay;
			if (myItemizedOverlay != null) {
				mapView.getOverlays().add(myItemizedOverlay);
			}

			mapView.invalidate();
			// Recentering follows every completed load, whether or not any pins were found.
			animateToGeo();
		}

	}

}
