package com.galretia.topmedfree;

import android.view.View;
import android.view.ViewGroup;

/**
 * SearchListAdapter whose rows alternate between white and a light gray, as in
 * DrugImagesArrayAdapter.
 */
public abstract class AlternateColorSearchListAdapter extends SearchListAdapter {

	/**
	 * Even positions are white and odd positions light gray, both fully opaque.
	 */
	private int[] colors = new int[] { 0xffffffff, 0xffeeeeee };

	protected AlternateColorSearchListAdapter(SearchParams params) {
		super(params);
	}

	/**
	 * The row is bound first, then its background is set by position, so the stripe replaces any
	 * background bindView gave it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Set on every call because rows are recycled across positions.
		view.setBackgroundColor(colors[position % colors.length]);
		return view;
	}
}
