package com.galretia.util;

import android.app.Activity;
import android.util.Log;

import com.galretia.topmedfree.R;

import org.json.JSONObject;

/**
 * Asks the app-info service for the newest version. It answers
 * {"version_code": int, "message": string}; the message is returned when that version is newer
 * than this app's versionCode, otherwise null (also on any failure).
 */
public class CheckVersionUtility {

	public static String checkAppUpdateMsg(Activity act) {
		String msg = null;
		try {
			RestHttpClient client = new RestHttpClient(act.getString(R.string.APP_INFO_URL));
			client.addParam("app_id", Integer.toString(AppInfoExt.getAppId()));
			client.addParam("version_code", AppSettings.getAppVersionCode(act));
			client.execute(RestHttpClient.RequestMethod.POST);
			JSONObject json = new JSONObject(client.getResponse());
			int latest = json.getInt("version_code");
			// A null version code makes parseInt throw; the catch below then returns null.
			int current = Integer.parseInt(AppSettings.getAppVersionCode(act));
			// An equal version gives no message.
			if (latest > current) {
				msg = json.getString("message");
			}
		} catch (Exception e) {
			// Network, JSON and parse failures are only logged, and the method returns null.
			Log.w("CheckVersionUtility", e.toString());
		}
		return msg;
	}
}
