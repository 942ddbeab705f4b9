/*
 * Dialog activity opened from a refill notification. It shows the title and message carried in the
 * intent and has a single Close button, which finishes the activity and removes the refill
 * notification.
 */
package com.galretia.topmedfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ReminderRefillAlert extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//no need activity view because alert dialog has its own ui
		
		long reminderid=getIntent().getLongExtra(ReminderAlarms.ID, 0);
		String title=getIntent().getStringExtra(ReminderAlarms.TITLE);
		String message=getIntent().getStringExtra(ReminderAlarms.MSG);
		
			
		initAlertDialog(reminderid,title,message);
				
	}
	
	/**
	 * reminderid is final so that the click listener can use it.
	 */
	private void initAlertDialog(final long reminderid,String title, String message) {

			new AlertDialog.Builder(this) 
				

				.setIcon(R.drawable.medication_reminder32x32)
				
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {							
							
					public void onClick(DialogInterface dialog, int whichButton) {						
						// finish only asks for the activity to close, so the line after it still
						// runs and removes the notification.
						finish();
						//remove notification
						ReminderAlarms.removeRefillNotifaction(ReminderRefillAlert.this,(int)reminderid);
						
					}
				})				

				.show();
	}
	
}
