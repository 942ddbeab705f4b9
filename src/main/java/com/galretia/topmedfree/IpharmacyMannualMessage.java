/*
 * Holds a manual push message parsed from a JSON string with title, message, url and date. A bad
 * string or a missing key is logged, and that field and the ones after it stay null. Its type and
 * numeric type value are always IPHARMACY_MANUAL_MESSAGE, and the label is the title.
 */
package com.galretia.topmedfree;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class IpharmacyMannualMessage extends GCMMessage {
	private String title;
	private String message;
	private String url;
	private String date;

	public IpharmacyMannualMessage(String jsonMessage) {
		try {
			JSONObject json = new JSONObject(jsonMessage);
			if (json != null) {
				title = json.getString("title");
				message = json.getString("message");
				url = json.getString("url");
				date = json.getString("date");
			}
		} catch (JSONException je) {
			Log.w(TAG, je);
		}
	}

	public int getTypeValue() {
		return GCMMessage.MessageType.IPHARMACY_MANUAL_MESSAGE.getValue();
	}

	public GCMMessage.MessageType getType() {
		return GCMMessage.MessageType.IPHARMACY_MANUAL_MESSAGE;
	}

	public String getTitle() {
		return title;
	}

	public String getLabel() {
		return getTitle();
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public String getSentDate() {
		return date;
	}

}
