package com.galretia.topmedfree;

import android.app.Application;

import com.galretia.util.CacheUtility;
import com.galretia.util.StorageUtility;

/**
 * Holds the signed-in user for the running session. A user id of 0 means no id is known yet.
 */
public class TMApplication extends Application {
	/**
	 * Kept only in memory, so the value is lost when the process ends.
	 */
	private int userId = 0;
	private String userName;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Empties the image cache and drops the in-memory news category feed. Called on exit, just
	 * before the process is killed.
	 */
	public void clearCache() {
		// The image cache is stored by StorageUtility; the feed lives in CacheUtility's static
		// field.
		StorageUtility.getInstance(this).clearCache();
		CacheUtility.setNewsCategoryRSSFeed(null);
	}
}
