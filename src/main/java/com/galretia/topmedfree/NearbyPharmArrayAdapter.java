package com.galretia.topmedfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galretia.phpjson.Pharm;

import java.util.List;

/**
 * One row per pharmacy: name, address, "city, state zip" and phone. The distance is shown only
 * when withDistance is set, i.e. for a search around the current location.
 */
public class NearbyPharmArrayAdapter extends AlternateColorArrayAdapter<Pharm> {

	/**
	 * Kept so newView can index rows by position.
	 */
	private List<Pharm> items;
	/**
	 * Fixed for the adapter's lifetime; every row either shows or hides the distance.
	 */
	private boolean withDistance;

	public NearbyPharmArrayAdapter(Context context, int textViewResourceId, List<Pharm> items, boolean withDistance) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.withDistance = withDistance;
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.pharmacy_list_item, parent, false);
		}

		TextView name = (TextView) view.findViewById(R.id.name);
		TextView address = (TextView) view.findViewById(R.id.add1);
		TextView cityState = (TextView) view.findViewById(R.id.citystate);
		TextView phone = (TextView) view.findViewById(R.id.phone);
		TextView distance = (TextView) view.findViewById(R.id.distance);

		Pharm pharm = items.get(position);
		name.setText(pharm.getName());
		address.setText(pharm.getAddress());
		// For example "Austin, TX 78701".
		cityState.setText(String.format("%s, %s %s", pharm.getCity(), pharm.getState(), pharm.getZip()));
		phone.setText(pharm.getPhone());
		// Both branches set the visibility because a recycled row keeps the setting left by the
		// pharmacy it showed before.
		if (withDistance) {
			// Same "(x mi)" form as the map pins.
			distance.setText(String.format("(%s mi)", pharm.getDistance()));
			distance.setVisibility(View.VISIBLE);
		} else {
			distance.setVisibility(View.GONE);
		}
		return view;
	}
}
