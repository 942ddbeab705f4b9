// Stand-in for the Google Cloud Messaging client library's GCMBroadcastReceiver (the GCM service
// was shut down; no Maven registry serves the client): hands the GCM RECEIVE and REGISTRATION
// broadcasts on to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMBaseIntentService.runIntentInService(context, new Intent(intent));
	}
}
