/*
 * Handles a fired refill alarm by posting the refill notification from its extras. It schedules
 * nothing further, since the refill time is one stored instant that is set again only when
 * setNextAlert runs.
 */
package com.galretia.topmedfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReminderRefillAlertReceiver extends BroadcastReceiver {

	String TAG = "iPharmacy";

	@Override
	public void onReceive(Context context, Intent intent) {
		long reminderid = intent.getLongExtra(ReminderAlarms.ID, 0);
		long alertTime = intent.getLongExtra(ReminderAlarms.TIME, 0);
		String title = intent.getStringExtra(ReminderAlarms.TITLE);
		String label = intent.getStringExtra(ReminderAlarms.LABEL);
		String msg = intent.getStringExtra(ReminderAlarms.MSG);

		init(context, reminderid, alertTime, title, label, msg);
	}

	private void init(Context ctx, long reminderid, long alertTime,	String title, String label, String msg) {		
		ReminderAlarms.startRefillNotifaction(ctx, reminderid, title, label, msg);		
	}

}
