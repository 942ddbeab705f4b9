/*
 * Dialog activity opened from a dose notification. It reads the reminder id, title and message
 * from the intent and loads the drug id, drug name and dosage for logging. Take it now records a
 * log entry stamped with the current time. Snooze sets the alarm again ten minutes ahead unless
 * the next scheduled dose comes sooner. Either choice then removes the notification and finishes
 * the activity.
 */
package com.galretia.topmedfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

public class ReminderAlert extends Activity{

	private long reminderid;
	private String title;
	private String message;
	
	private int drugId;
	private String drugName;
	private String dosage;
	
	/**
	 * Snooze length in minutes; 10 gives 60000 * 10 = 600000 ms.
	 */
	private int SNOOZE_MINUTES=10;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//no need activity view because alert dialog has its own ui
		
		reminderid=getIntent().getLongExtra(ReminderAlarms.ID, 0);
		title=getIntent().getStringExtra(ReminderAlarms.TITLE);
		message=getIntent().getStringExtra(ReminderAlarms.MSG);
		
		// If the reminder cannot be loaded, drugId stays 0 and the name and dosage stay null, and
		// those are the values takeItNow logs.
		Reminder r=SearchParams.getReminderById(this,reminderid);
		if(r!=null){
			drugId=r.getDrugId();
			drugName=SearchParams.getDrugName(this, drugId);
			dosage=r.getDosage();
		}
		
			
		initAlertDialog();
				
	}
	
	private void initAlertDialog() {

			new AlertDialog.Builder(this) 
				

				.setIcon(R.drawable.medication_reminder32x32)
				
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Take it now", new DialogInterface.OnClickListener() {							
							
					public void onClick(DialogInterface dialog, int whichButton) {
						takeItNow();
						close();
					}
				})
				.setNegativeButton("Snooze", new DialogInterface.OnClickListener() {
										
					public void onClick(DialogInterface dialog, int whichButton) {
						snooze();
						close();
						
					}
				
				})

				.show();
	}
	
	private void takeItNow(){
		
		// The log entry is stamped with the moment of the tap, not with the scheduled alarm time.
		long takeTime=System.currentTimeMillis();
		SearchParams.addMyMedsLog(this, drugId, drugName, dosage,takeTime );
				
		
		String display="Take medication at "+ReminderAlarms.formatTime(this, takeTime);
		Toast.makeText(this, display, Toast.LENGTH_SHORT).show();
	}
	
	private void snooze(){
		long snoozeTime=System.currentTimeMillis()+60000*SNOOZE_MINUTES;
		
		long nextAlarm=ReminderAlarms.getNextAlertTime(this, reminderid);
		
		String displayTime;
		// no need to reset alarm when the next one comes first (0 means none is left)
		if(nextAlarm!=0 && nextAlarm <snoozeTime){
			displayTime="Next reminder time is at " + ReminderAlarms.formatTime(this, nextAlarm);
		}else{
			ReminderAlarms.removeAlertOnce(this,reminderid);
			ReminderAlarms.setNextAlert(this, reminderid,snoozeTime);
			displayTime="Will remind again in " + SNOOZE_MINUTES+ " minutes";
		}		
				
	
		Toast.makeText(this, displayTime, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Removes the dose notification by its id before finishing, so it does not stay after the user
	 * has answered.
	 */
	private void close(){
		ReminderAlarms.removeNotifaction(this,(int)reminderid);
		finish();
	}

}
