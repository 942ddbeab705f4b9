/*
 * Shows a list of pharmacies, either near the device's position or for a stored zip value, and
 * opens a detail screen for the one tapped. The search criteria and value come from PharmacyForm's
 * shared preferences at creation, and a broadcast can later replace them. Location callbacks keep
 * myLocation current. Each refetch goes through startLongTask: doLongTask fills mPharms from one
 * of the two query classes, then afterLongTask rebuilds the adapter from it. mPharms and
 * myLocation are the state shared between fetching, list display and item clicks.
 */
package com.galretia.topmedfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galretia.phpjson.Pharm;
import com.galretia.phpjson.PhpJsonGetNearbyPharms;
import com.galretia.phpjson.PhpJsonGetPharmsByZip;
import com.galretia.util.LocationUtility;

import java.util.ArrayList;
import java.util.List;

public class NearbyPharmListForm extends ProgressDialogActivity implements
		AdapterView.OnItemClickListener {

	public final String tag = "Nearby Pharm List";
	/**
	 * Stays null until a fetch runs with usable input, while a failed fetch sets it to an empty
	 * list, so null and empty both end up showing the empty view.
	 */
	private List<Pharm> mPharms;
	/**
	 * Last known fix, or null when none is available, in which case the nearby search fetches
	 * nothing.
	 */
	private Location myLocation;
	ListView mResList;
	
	NearbyPharmArrayAdapter mAdapter;
	
	Button btnMap;
	View headerView;
	/**
	 * Criteria selects the search path, and value holds the zip used when criteria is not the
	 * location one.
	 */
	String criteria;
	String value;

	@Override
	public void onCreate(Bundle icicle) {
		// The window feature must be requested before setContentView adds content, or Android
		// throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pharmacy_list);

		super.onCreate(icicle);
		setTitleText(getTitleText());
		
		SharedPreferences settings = getSharedPreferences(PharmacyForm.PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to "LOC" when no criteria is stored, but value has no default, so a zip search
		// with nothing stored returns without fetching.
		criteria = settings.getString(PharmacyForm.CRITERIA, "LOC");
		value = settings.getString(PharmacyForm.VALUE, null);

		mResList = (ListView) findViewById(R.id.prod_list);
		// Must run after mResList is found, since the empty view is attached to the list's parent.
		setListViewEmptyView();
		mResList.setAdapter(null);
		mResList.setOnItemClickListener(this);
		
		// The receiver is registered here and unregistered in onDestroy.
		registerReceiver(handlerReceiver, new IntentFilter(PharmacyForm.CHANGE_CRITERIA_ACTION));

		// Seeding myLocation here, before startLongTask, gives the first nearby search a position
		// instead of null.
		initLocationUpdates();
		
		startLongTask();
		
		setAds();
	}
	
	@Override
	public String getTrackerPagePath() {
	    return "/PharmacyLocatorList";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Updates removed in onStop are asked for again when the screen comes back.
		LocationUtility.requestLocationUpdates(this, 5000, 100, locationListener);
	}
	
	@Override
	protected void onStop() {
		LocationUtility.removeUpdates(this, locationListener);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(handlerReceiver);
		super.onDestroy();
	}
	
	public void doLongTask() {
		// A null criteria also falls back to the nearby search.
		if (criteria==null || criteria.equals(PharmacyForm.LOC)) {
			getNearbyPharms(myLocation);
		} else {
			getPharmsByZip(value);
		}
	}
	
	/**
	 * Relies on doLongTask having run first, since updateList reads the mPharms it set.
	 */
	public void afterLongTask() {
		updateList();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Both guards keep a click from indexing into a list that has no entries.
		if (mPharms==null) return;
		if (mPharms.size()<=0) return;
		Log.i(tag, "item clicked! ["+mPharms.get(position).getName()+"]");
		tracker.trackEvent("Nearby Pharms", tag, "Select", 0);
		loadPharmInfo(mPharms.get(position));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void setListViewEmptyView() {
		TextView emptyTxt = new TextView(this);
		
		final int F = LinearLayout.LayoutParams.FILL_PARENT;
		
		emptyTxt.setTextColor(Color.BLACK);
		emptyTxt.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(F, F);		
		emptyTxt.setLayoutParams(FFlayoutParams);
		
		String noPharmTxt =
			" No pharmacy found within 20 miles. \n\n"
			+ " (Pharmacies in USA only are located for now)";
		emptyTxt.setText(noPharmTxt);
		// Starts hidden, and the ListView makes it visible whenever the adapter is null or empty,
		// which updateList causes for an empty result.
		emptyTxt.setVisibility(View.GONE);
		
		((ViewGroup)mResList.getParent()).addView(emptyTxt);
		mResList.setEmptyView(emptyTxt);
	}
	
	private void initLocationUpdates() {
		myLocation = LocationUtility.getCurrentLocation(this);
		LocationUtility.requestLocationUpdates(this, 5000, 100, locationListener);
	}
	
	/**
	 * Only onLocationChanged acts, while the provider and status callbacks are required by the
	 * interface and ignored.
	 */
	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 * Synchronized so that overlapping location callbacks do not start the refetch at the same
	 * time.
	 */
	private synchronized void updateLocation(Location location) {
		// A null fix is dropped, so myLocation keeps the last valid position.
		if (location != null) {
			myLocation = location;
			// The nearby list is refetched only when PharmacyForm.usesCurrentLocation is true; the same
			// flag turns on distances in the adapter.
			if (PharmacyForm.usesCurrentLocation(this)) {
				startLongTask();
			}
		}
	}
	
	private void updateList() {
		mAdapter = getAdapter();
		// A null adapter clears the rows, so the empty view appears.
		mResList.setAdapter(mAdapter);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void handleHeaderView() {
		if ( mPharms!=null && mPharms.size()==0 ) {
			if (mResList.getHeaderViewsCount()==0) {
				headerView = getHeaderView();
				mResList.addHeaderView(headerView);
			}
		} else {
			if (mResList.getHeaderViewsCount()>0)
				mResList.removeHeaderView(headerView);
		}
	}
	
	void setTitleText(String txt) {
		// Any failure, such as the layout lacking title_txt, is swallowed and the title is left
		// unchanged.
		try {
			((TextView) findViewById(R.id.title_txt)).setText(txt);
		} catch (Exception x) {
			
		}
	}
	
	private String getTitleText() {
		return "Nearby Pharmacies";
	}

	private final BroadcastReceiver handlerReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast replaces both values and triggers a refetch with them, without reading
			// the stored preferences again.
			criteria = intent.getExtras().getString(PharmacyForm.CRITERIA);
			value = intent.getExtras().getString(PharmacyForm.VALUE);
			startLongTask();
		}
	};	
	
	private void getNearbyPharms(Location myLoc) {
		// Without a position the previous mPharms is kept unchanged.
		if (myLoc==null) return;
		PhpJsonGetNearbyPharms php = new PhpJsonGetNearbyPharms(this, myLoc.getLatitude(), myLoc.getLongitude(), 20, 30);
		// When execute reports failure, mPharms becomes an empty list, so stale results are
		// cleared.
		if (php.execute()) {
			mPharms = php.getPharms();
		} else {
			mPharms = new ArrayList<Pharm>();
		}
	}
	
	private void getPharmsByZip(String sZip) {
		// A null zip leaves mPharms as it was and fetches nothing.
		if (sZip==null) return;
		PhpJsonGetPharmsByZip php = new PhpJsonGetPharmsByZip(this, sZip);
		if (php.execute()) {
			mPharms = php.getPharms();
		} else {
			mPharms = new ArrayList<Pharm>();
		}
	}

	private void loadPharmInfo(Pharm pharm) {
		Intent i = new Intent(this, NearbyPharmInfoForm.class);
		i.putExtra("name", pharm.getName());
		i.putExtra("address", pharm.getAddress());
		i.putExtra("city", pharm.getCity());
		i.putExtra("state", pharm.getState());
		i.putExtra("zip", pharm.getZip());
		i.putExtra("phone", pharm.getPhone());
		i.putExtra("distance", pharm.getDistance());
		i.putExtra("location", new double[]{pharm.getLat(), pharm.getLon()});
		// Without a fix the detail screen receives {0.0, 0.0} as its own position, so it always
		// gets a two-element array in latitude, longitude order.
		if (myLocation!=null)
			i.putExtra("myLocation", new double[]{myLocation.getLatitude(), myLocation.getLongitude()});
		else
			i.putExtra("myLocation", new double[]{0.0, 0.0});
		startActivity(i);
	}

	private NearbyPharmArrayAdapter getAdapter() {
    	// Distances are shown only when the search is based on the current location, the same
    	// condition that makes a location change refetch.
    	boolean withDistance = PharmacyForm.usesCurrentLocation(this);
    	NearbyPharmArrayAdapter adapter = null;
    	// Stays null for a null or empty list, which updateList relies on to show the empty view.
    	if (mPharms!=null && mPharms.size()>0) {
    		adapter =
    			new NearbyPharmArrayAdapter(this, android.R.layout.simple_list_item_1, mPharms, withDistance);
    	}
    	return adapter;
	}

	private View getHeaderView() {
		final int WRAP = LinearLayout.LayoutParams.WRAP_CONTENT;
		final int FILL = LinearLayout.LayoutParams.FILL_PARENT;
		LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(WRAP, WRAP);
		LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(FILL, FILL);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setBackgroundResource(R.color.white);		
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		TextView tvText = new TextView(this);
		String text = "No pharmacy found within 20 miles. \n (Pharmacies in USA only are located for now)";
		tvText.setText(text);
		tvText.setTextColor(Color.BLACK);
		tvText.setPadding(8, 8, 8, 8);
		tvText.setSingleLine(false);
		tvText.setGravity(Gravity.CENTER);
		linearLayout.addView(tvText, FFlayoutParams);
		
		LinearLayout linearLayout2 = new LinearLayout(this);
		linearLayout2.setBackgroundResource(R.color.white);		
		linearLayout2.addView(linearLayout, WClayoutParams);
		linearLayout2.setGravity(Gravity.CENTER);
		return linearLayout2;
	}
}
