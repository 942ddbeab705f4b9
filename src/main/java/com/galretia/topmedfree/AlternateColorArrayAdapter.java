package com.galretia.topmedfree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter whose rows alternate between white and a light gray, as in DrugImagesArrayAdapter.
 * Subclasses build each row in newView; the resource id given to the constructor is not used for
 * rows.
 */
public abstract class AlternateColorArrayAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Even positions are white and odd positions light gray, both fully opaque.
	 */
	private int[] colors = new int[] { 0xffffffff, 0xffeeeeee };

	public AlternateColorArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
	}

	public AlternateColorArrayAdapter(Context context, int textViewResourceId, T[] objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Returns the row for position, reusing convertView when it is given.
	 */
	public abstract View newView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// newView must not return null. The background it sets is overwritten just below.
		View view = newView(position, convertView, parent);
		// Set on every call because a recycled convertView keeps the color of its previous
		// position.
		view.setBackgroundColor(colors[position % colors.length]);
		return view;
	}
}
