/*
 * Fills one row of the top-comment layout for each ProductExt in the array given to the
 * constructor, reusing a recycled row when one is offered. The drug name goes in the first text
 * view, and commentCount and diggCount are turned into text with String.valueOf.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Most commented drugs: drug name with its comment and review counts.
 */
public class TopCommentDrugsArrayAdapter extends AlternateColorArrayAdapter<ProductExt> {

	private ProductExt[] items;

	public TopCommentDrugsArrayAdapter(Context context, int textViewResourceId, ProductExt[] items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.top_comment_drug_item, parent, false);
		}

		TextView txt1 = (TextView) view.findViewById(R.id.txt1);
		TextView commentCount = (TextView) view.findViewById(R.id.comment_count);
		TextView diggCount = (TextView) view.findViewById(R.id.digg_count);

		// position indexes the constructor's array directly, so position 0 shows items[0].
		ProductExt p = items[position];
		txt1.setText(p.drugname);
		commentCount.setText(String.valueOf(p.commentCount));
		diggCount.setText(String.valueOf(p.diggCount));
		return view;
	}
}
