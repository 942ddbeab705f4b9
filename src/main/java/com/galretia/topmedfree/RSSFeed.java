package com.galretia.topmedfree;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one RSS feed, in document order.
 */
public class RSSFeed {
	private List<RSSItem> items = new ArrayList<RSSItem>();

	public void addItem(RSSItem item) {
		items.add(item);
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0 to getItemCount() - 1.
	 */
	public RSSItem getItem(int location) {
		return items.get(location);
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<RSSItem> getAllItems() {
		return items;
	}
}
