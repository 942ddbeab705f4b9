// Stand-in for the Google Cloud Messaging client library's GCMBaseIntentService (the GCM service
// was shut down; no Maven registry serves the client): an IntentService that turns the
// REGISTRATION and RECEIVE intents into the onRegistered / onUnregistered / onMessage / onError
// calls the app's subclass implements.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String EXTRA_ERROR = "error";

	/**
	 * The sender ids name the app server allowed to send; the stand-in has no such server to
	 * check against.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			onMessage(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
		if (registrationId != null) {
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (unregistered != null) {
			String oldRegistrationId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, oldRegistrationId);
		} else {
			onError(context, intent.getStringExtra(EXTRA_ERROR));
		}
	}

	/**
	 * Hands intent to the app's intent service, &lt;package&gt;.GCMIntentService.
	 */
	static void runIntentInService(Context context, Intent intent) {
		// This stub holds no wake lock, unlike the real library, which keeps one until the service
		// has handled the intent.
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
