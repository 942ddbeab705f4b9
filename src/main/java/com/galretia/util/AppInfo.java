/*
 * Wraps a Context so the app version name can be read through AppSettings.
 */
package com.galretia.util;

import android.content.Context;

public class AppInfo {
	private Context ctx;

	public AppInfo(Context ctx) {
		this.ctx = ctx;
	}

	public String getVersionName() {
		return AppSettings.getAppVersionName(ctx);
	}
}
