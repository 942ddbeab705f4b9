package com.galretia.topmedfree;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for RSS 2.0: every channel/item becomes an RSSItem with its title, link and
 * pubDate. Channel-level elements are skipped.
 */
public class RSSHandler extends DefaultHandler {
	private RSSFeed feed;
	private RSSItem item;
	private StringBuilder text = new StringBuilder();

	public RSSHandler() {
	}

	public RSSFeed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() {
		// Each parse starts a fresh feed. getFeed returns null before the first parse.
		feed = new RSSFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		// Without namespace support the parser reports the tag only in qName.
		String name = elementName(localName, qName);
		if (name.equals("item"))
			item = new RSSItem();
		// Clearing here keeps the text of parent elements out of a child's text.
		text.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		// Outside an item, item is null, so channel-level title and link are dropped.
		if (item != null) {
			if (name.equals("title"))
				item.setTitle(text.toString().trim());
			else if (name.equals("link"))
				item.setLink(text.toString().trim());
			else if (name.equals("pubDate"))
				item.setPubDate(text.toString().trim());
			else if (name.equals("item")) {
				feed.addItem(item);
				item = null;
			}
		}
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// One element's text can come in several calls, so it is gathered here and read at the end
		// tag.
		text.append(ch, start, length);
	}

	private String elementName(String localName, String qName) {
		return (localName != null && localName.length() > 0) ? localName : qName;
	}
}
