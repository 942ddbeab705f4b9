/*
 * Shows one pharmacy's details taken from the launching intent's extras and wires two buttons to
 * outside apps. onCreate copies the extras into fields, then updateFields fills the views and sets
 * the listeners. The call button dials phone, and the directions button opens the URL that
 * getDirectionsUrl builds from location and myLocation; each logs an event through tracker first.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Details of one pharmacy from the list or the map, with a call button and directions from the
 * current location.
 */
public class NearbyPharmInfoForm extends TMActivity {
	private String name;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String phone;
	private double distance;
	private double[] location;
	private double[] myLocation;

	private Button btnCall;
	private Button btnNav;

	@Override
	public void onCreate(Bundle icicle) {
		// Window features must be requested before setContentView adds content, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pharmacy_info);
		super.onCreate(icicle);

		Bundle b = getIntent().getExtras();
		// Without extras every field keeps its default: strings stay null and distance stays 0, so
		// the distance line is hidden.
		if (b != null) {
			name = b.getString("name");
			address = b.getString("address");
			city = b.getString("city");
			state = b.getString("state");
			zip = b.getString("zip");
			phone = b.getString("phone");
			// getDouble gives 0.0 when the key is absent, which updateFields treats as no
			// distance.
			distance = b.getDouble("distance");
			location = b.getDoubleArray("location");
			myLocation = b.getDoubleArray("myLocation");
		}
		updateFields();
		setAds();
	}

	@Override
	public String getTrackerPagePath() {
		return "/PharmacyInfo";
	}

	private void updateFields() {
		((TextView) findViewById(R.id.name)).setText(name);
		((TextView) findViewById(R.id.add1)).setText(address);
		((TextView) findViewById(R.id.citystate)).setText(String.format("%s, %s %s", city, state, zip));
		((TextView) findViewById(R.id.phone)).setText(phone);

		TextView txtDistance = (TextView) findViewById(R.id.distance);
		// A zip search gives distance 0, which is not shown.
		if (distance != 0) {
			// %s prints the double through Double.toString, so 1.5 shows as (1.5 mi) and 2 as (2.0
			// mi).
			txtDistance.setText(String.format("(%s mi)", distance));
			txtDistance.setVisibility(View.VISIBLE);
		} else {
			txtDistance.setVisibility(View.GONE);
		}

		btnCall = (Button) findViewById(R.id.btnCall);
		btnNav = (Button) findViewById(R.id.btnNav);

		btnCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tracker.trackEvent("Nearby Pharms", "Pharm Info", "Call", 0);
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});

		btnNav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tracker.trackEvent("Nearby Pharms", "Pharm Info", "Directions", 0);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getDirectionsUrl())));
			}
		});
	}

	/**
	 * The start point is left out when the current location is unknown (sent as 0,0), so the maps
	 * app starts from its own position.
	 */
	private String getDirectionsUrl() {
		// location[0] and location[1] go into daddr in that order, e.g. {40.7, -74.0} gives
		// ...maps?daddr=40.7,-74.0.
		String url = String.format("http://maps.google.com/maps?daddr=%s,%s", location[0], location[1]);
		if (myLocation != null && (myLocation[0] != 0 || myLocation[1] != 0)) {
			url += String.format("&saddr=%s,%s", myLocation[0], myLocation[1]);
		}
		return url;
	}
}
