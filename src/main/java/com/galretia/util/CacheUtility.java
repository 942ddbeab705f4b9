package com.galretia.util;

import com.galretia.topmedfree.RSSFeed;

/**
 * In-memory cache for the life of the process.
 */
public class CacheUtility {
	/**
	 * Null until set, and again after TMApplication.clearCache.
	 */
	private static RSSFeed newsCategoryRSSFeed;

	public static RSSFeed getNewsCategoryRSSFeed() {
		return newsCategoryRSSFeed;
	}

	public static void setNewsCategoryRSSFeed(RSSFeed feed) {
		newsCategoryRSSFeed = feed;
	}
}
