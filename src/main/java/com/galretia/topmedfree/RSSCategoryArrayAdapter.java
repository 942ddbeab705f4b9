/*
 * Draws each news category row in black text from the shared items list. A marker image shows only
 * on the row whose trimmed title matches the selected category, ignoring case.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RSSCategoryArrayAdapter extends AlternateColorArrayAdapter<RSSItem> {

	private List<RSSItem> items;
	private String selectedCategory;
	
	protected RSSCategoryArrayAdapter(Context context, int textViewResourceId,
			List<RSSItem> items, String category) {
		super(context, textViewResourceId, items);
		
		this.items = items;
		this.selectedCategory = category;
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		 
        // A recycled row is reused as is; only a missing one is inflated, attached to no parent.
        if (view == null) {
        	LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.medical_news_category_item, parent, false);
        }
       
        TextView txt1 = (TextView) view.findViewById(R.id.lbl_text);
        ImageView viewImage = (ImageView) view.findViewById(R.id.more);
        RSSItem item = items.get(position);
        txt1.setText(item.getTitle());
        txt1.setTextColor(Color.BLACK);
        String title = item.getTitle().trim();
        // selectedCategory must not be null; INVISIBLE keeps the marker's space on the other rows
        // so they line up.
        if (title.equalsIgnoreCase(selectedCategory.trim()))
        	viewImage.setVisibility(View.VISIBLE);
        else
        	viewImage.setVisibility(View.INVISIBLE);
        
        return view;
	}
}
