/*
 * doInBackground stores the message in a field that onPostExecute then reads on the UI thread.
 * Update opens the market page and finishes the activity; Later only closes the dialog.
 */
package com.galretia.topmedfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.galretia.util.AppInfoExt;
import com.galretia.util.CheckVersionUtility;
import com.galretia.util.Utility;

/**
 * Fetches an update message off the UI thread. A dialog is shown only when the message is
 * non-blank and the activity is not finishing.
 */
public class CheckVersionTask  extends AsyncTask<Void, Void, Void>{
	private Activity act;
	private AlertDialog alertDialog;
	private String checkVersionMsg;
	
	public CheckVersionTask (Activity act) {
		this.act = act;
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		checkVersionMsg =CheckVersionUtility.checkAppUpdateMsg(act);
    return null;
	}	

	@Override
	protected void onPostExecute(Void res)
	{
		// A null, empty or whitespace-only message shows nothing.
		if(checkVersionMsg != null && checkVersionMsg.trim().length() > 0)
		{
			checkVersion();
		}
	}
	
	private void checkVersion(){
		alertDialog = new AlertDialog.Builder(act).create();
		alertDialog.setMessage(checkVersionMsg);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					Utility.startExternalActivity(act, AppInfoExt.getMarketUrl(act));
					//close current app
					act.finish();
			}					
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}					
		});
	    // Showing a dialog on an activity that is finishing can fail, so it is skipped then.
	    if (!act.isFinishing())
	    	alertDialog.show();		
	}
}
