package com.galretia.topmedfree;

/**
 * One item of an RSS feed: its title, link and publication date as given in the feed.
 */
public class RSSItem {
	private String title;
	private String link;
	private String pubDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * List views built on RSSItem show the title this way. It is null when the feed has no title.
	 */
	public String toString() {
		return title;
	}
}
