package com.galretia.topmedfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows a pushed message (title and text) in a dialog and marks the stored message read. Opened
 * from the status-bar notification or the message list on Home.
 */
public class NotificationAlertDialog extends Activity {

	private String title;
	private String message;
	private long messageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// no activity view: the alert dialog has its own ui
		readExtras(getIntent());
		// The activity has no content view. It stays open only while the dialog does.
		showAlertDialog();
	}

	/**
	 * The notification reuses an open instance (CLEAR_TOP|SINGLE_TOP), so a newer message arrives
	 * here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes a later getIntent() return this newer message, not the one that first
		// started the activity.
		setIntent(intent);
		readExtras(intent);
		// A dialog that is already showing is not dismissed; the new one opens over it.
		showAlertDialog();
	}

	private void readExtras(Intent intent) {
		title = intent.getStringExtra("title");
		message = intent.getStringExtra("message");
		// Absent (0) when the message was not stored, and then nothing is marked.
		messageId = intent.getLongExtra("message_id", 0);

		if (messageId != 0) {
			// mark the message as read
			SearchParams.updateNotificationFlag(this, messageId, 1);
		}
	}

	private void showAlertDialog() {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The activity closes with the dialog, so the empty activity does not stay
						// on screen.
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Back or an outside touch also closes the activity.
						finish();
					}
				})
				.show();
	}
}
