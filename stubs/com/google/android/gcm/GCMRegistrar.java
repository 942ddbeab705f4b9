// Stand-in for the Google Cloud Messaging client library's GCMRegistrar (the GCM service was shut
// down; no Maven registry serves the client). Registration happens on the device: register makes
// a new registration id and hands it to the app's GCMIntentService as a REGISTRATION intent, as
// the GCM service's reply would; the id and the "registered on the app server" flag are kept in
// SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Every device can take the stand-in's messages, so there is nothing to refuse.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Throws IllegalStateException when the manifest declares no receiver in this package for the
	 * GCM REGISTRATION or RECEIVE actions.
	 */
	public static void checkManifest(Context context) {
		String[] actions = { INTENT_FROM_GCM_REGISTRATION_CALLBACK, INTENT_FROM_GCM_MESSAGE };
		for (String action : actions) {
			Intent intent = new Intent(action).setPackage(context.getPackageName());
			if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("No receiver for action " + action);
			}
		}
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		// senderIds is ignored here, while the real registrar sends them to the GCM service, which
		// issues the id.
		intent.putExtra(EXTRA_REGISTRATION_ID, "APA91-" + UUID.randomUUID().toString());
		GCMBaseIntentService.runIntentInService(context, intent);
	}

	public static void unregister(Context context) {
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		GCMBaseIntentService.runIntentInService(context, intent);
	}

	/**
	 * The stand-in registers no receivers of its own, so there is nothing to release.
	 */
	public static void onDestroy(Context context) {
	}

	/**
	 * @return the registration id, or "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		// Unlike the real registrar, this returns an id kept from an older app version.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/**
	 * Stores a new registration id; the app server has not been told of it yet.
	 */
	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId)
				.putBoolean(PROPERTY_ON_SERVER, false).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
