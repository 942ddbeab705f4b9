/*
 * Handles a fired dose alarm. It posts the notification from the alarm's extras, then works out
 * and sets the reminder's following alarms, so the chain goes on even if the user never opens the
 * dialog.
 */
package com.galretia.topmedfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReminderAlertReceiver extends BroadcastReceiver {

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

	/**
	 * The next time is computed after this alarm's time has passed, so the slot that just fired is
	 * no longer ahead and the next one is chosen.
	 */
	private void init(Context ctx, long reminderid, long alertTime,	String title, String label, String msg) {
		
		ReminderAlarms.startNotifaction(ctx, reminderid, title, label, msg);
		ReminderAlarms.setNextAlert(ctx, reminderid);
	}

}
