package com.galretia.topmedfree;

/**
 * Label and icon of one choice in a dialog list; toString gives the label the list shows.
 */
public class Item {
	final String text;
	final int icon;

	public Item(String text, int icon) {
		this.text = text;
		this.icon = icon;
	}

	@Override
	public String toString() {
		// Only the label is returned; whoever builds the row must set the icon.
		return text;
	}
}
