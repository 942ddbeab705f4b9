/*
 * Binds each RSS item to a row of the news layout, reusing a recycled row when the list offers
 * one. newView finds the row's title and date views and fills them from the item at the same
 * position in the list given to the constructor.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * News list: one row per RSS item with its title and publication date.
 */
public class RSSItemArrayAdapter extends AlternateColorArrayAdapter<RSSItem> {

	private List<RSSItem> items;

	public RSSItemArrayAdapter(Context context, int textViewResourceId, List<RSSItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new row is inflated only when none is offered; attachToRoot false takes parent's
		// layout params without adding the row to it.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.medical_news_item, parent, false);
		}

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView postdate = (TextView) view.findViewById(R.id.postdate);
		RSSItem item = items.get(position);
		title.setText(item.getTitle());
		// A feed without pubDate leaves the date line empty.
		postdate.setText(item.getPubDate() == null ? "" : item.getPubDate());
		return view;
	}
}
