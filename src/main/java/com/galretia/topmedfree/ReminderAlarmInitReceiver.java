/*
 * Reacts to a broadcast by opening the reminder query through SearchParams. For boot-completed it
 * sets the next alarm for every active reminder, since AlarmManager alarms do not survive a
 * reboot. Other actions open and then close the query without scheduling anything. An exception
 * while reading shows a long toast instead of scheduling.
 */
package com.galretia.topmedfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class ReminderAlarmInitReceiver extends BroadcastReceiver{

	private SearchParams mSearchParams;
	
	String TAG="ReminderAlarmInitReceiver";
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Set the alarm here.
		String action=intent.getAction();
		Log.v(TAG,action);
		
		try {
			mSearchParams = SearchParams.getReminderParams(ctx);		
			// A null result or a null cursor means the reminder database could not be queried, so
			// nothing is scheduled.
			if(mSearchParams==null || mSearchParams.mCursor==null){			
				Log.e(TAG, "FAILURE unable to search reminder db.  Alarms inactive.");		      
				
				return;
			}
			
			
			// With no rows there is nothing to schedule; the cursor and database are closed first.
			if (mSearchParams.mCursor.getCount() == 0) {
				  Log.e(TAG, "No reminder records.  Alarms inactive.");
				  closeAll();
				  return;
			 }
			 
			
			 // Only boot-completed leads to scheduling here; any other action falls through to
			 // closeAll.
			 if(action.equals(Intent.ACTION_BOOT_COMPLETED)){				 
				 ReminderAlarms.setAllNextAlerts(ctx,mSearchParams.mCursor);
			 }
			 
			 
		} catch (Exception e) {
			String msg="The iPharmacy app failed to access its database. Make sure your memory and SD card work properly. " +
			"\n\n Uninstall the app and install the app again if the issue cannot be resolved.";
			Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
		}
		
		
		closeAll();
	    
	}
	
	/**
	 * Closes the cursor and the database held by the SearchParams result, then nulls both fields
	 * so that a second call does nothing.
	 */
	private void closeAll(){
		if(mSearchParams!=null){
			if(mSearchParams.mCursor!=null)
				mSearchParams.mCursor.close();
			
			if(mSearchParams.mDataBase!=null)
				mSearchParams.mDataBase.close();						
				
			mSearchParams.mCursor=null;
			mSearchParams.mDataBase=null;
		}
			
	}

}
