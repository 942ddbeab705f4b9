package com.galretia.topmedfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Top rated drugs: rank, drug name, average rating as stars and the number of ratings.
 */
public class TopRatingDrugsArrayAdapter extends AlternateColorArrayAdapter<ProductExt> {

	private ProductExt[] items;

	public TopRatingDrugsArrayAdapter(Context context, int textViewResourceId, ProductExt[] items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.top_rating_drug_item, parent, false);
		}

		TextView rank = (TextView) view.findViewById(R.id.rank);
		TextView txt1 = (TextView) view.findViewById(R.id.txt1);
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
		TextView txt2 = (TextView) view.findViewById(R.id.txt2);

		ProductExt p = items[position];
		// Rank counts from 1, as on the top medications list.
		rank.setText(String.valueOf(position + 1));
		txt1.setText(p.drugname);
		ratingBar.setRating(parseRating(p.averageRating));
		// %d needs an integral ratingCount, e.g. "4.5 (12 ratings)". The raw text is shown even
		// when the stars fall back to 0.
		txt2.setText(String.format("%s (%d ratings)", p.averageRating, p.ratingCount));
		return view;
	}

	/**
	 * The service sends the average as text; text that is not a number shows no stars.
	 */
	private float parseRating(String averageRating) {
		try {
			// This catches the NumberFormatException for non-numeric text and the
			// NullPointerException for null.
			return Float.parseFloat(averageRating);
		} catch (Exception e) {
			return 0;
		}
	}
}
