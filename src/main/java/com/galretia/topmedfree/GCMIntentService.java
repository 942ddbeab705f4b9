package com.galretia.topmedfree;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the GCM callbacks: keeps the app server's registration in step and turns a pushed
 * message into a stored inbox row, a status-bar notification and the text shown on Home.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// GCM delivers only pushes sent with this sender id.
		super(GCMCommonUtility.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(GCMCommonUtility.TAG, "Device registered: regId = " + registrationId);
		// The app server needs the new id to push to this device.
		GCMServerUtility.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(GCMCommonUtility.TAG, "Device unregistered");
		// The server is told as well, so it stops sending to the old id.
		GCMServerUtility.unregister(context, registrationId);
	}

	/**
	 * The push carries the message type ("type") and its JSON text ("message").
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Either extra may be missing from the intent, which gives null.
		String type = intent.getStringExtra("type");
		String message = intent.getStringExtra("message");
		Log.i(GCMCommonUtility.TAG, "Received message of type " + type);

		// Unknown types (drug comments included) give null and are dropped.
		GCMMessage gcmMessage = GCMMessage.createGCMMessage(type, message);
		if (gcmMessage == null) return;

		int msgType = gcmMessage.getTypeValue();
		// Types that SettingsForm does not allow are dropped, neither stored nor shown.
		if (SettingsForm.allowNotification(context, msgType)) {
			// Stored unread (flag 0); the id goes with the notification so opening it marks the row
			// read.
			long messageId = SearchParams.addNotificationMessage(context, msgType,
					gcmMessage.getTitle(), gcmMessage.getMessage(), gcmMessage.getUrl(),
					gcmMessage.getSentDate(), 0);
			// The row is stored first so the notification can carry its id.
			GCMCommonUtility.startNotifaction(context, gcmMessage, messageId);
			GCMCommonUtility.displayMessage(context, gcmMessage.getMessage());
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged; nothing retries here.
		Log.i(GCMCommonUtility.TAG, "Received error: " + errorId);
	}
}
