/*
 * Fills one ranked row of the top-medication layout for each Product in the array given to the
 * constructor, reusing a recycled row when one is offered. The rank is computed from the position,
 * not read from the Product.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Ranked list of the top medications: the rank is the position plus one, followed by the drug
 * name and its active ingredient.
 */
public class TopMedicationsArrayAdapter extends AlternateColorArrayAdapter<Product> {

	private Product[] items;

	public TopMedicationsArrayAdapter(Context context, int textViewResourceId, Product[] items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.top_med_item, parent, false);
		}

		TextView rank = (TextView) view.findViewById(R.id.rank);
		TextView txt1 = (TextView) view.findViewById(R.id.txt1);
		TextView txt2 = (TextView) view.findViewById(R.id.txt2);

		Product p = items[position];
		// Ranks start at 1, so position 0 shows 1 and position 9 shows 10.
		rank.setText(String.valueOf(position + 1));
		txt1.setText(p.drugname);
		// The ingredient is wrapped in parentheses, so "x" shows as "(x)".
		txt2.setText("(" + p.activeingred + ")");
		return view;
	}
}
