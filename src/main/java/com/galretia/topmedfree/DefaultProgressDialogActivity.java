package com.galretia.topmedfree;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Base for screens that show a spinner while doLongTask runs on a new thread. afterLongTask runs
 * on the thread that created messageListener.
 */
public abstract class DefaultProgressDialogActivity extends TMActivity {
	
	private final static int TASK_LOOP_COMPLETE = 0;
	/**
	 * Spinner shown while the long task runs.
	 */
	private ProgressDialog pdialog;
	
	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			// sendEmptyMessage leaves arg1 at 0, which equals TASK_LOOP_COMPLETE.
			switch (msg.arg1) {
			case TASK_LOOP_COMPLETE: 
				afterLongTask(); 
				// dismiss can throw once the window is gone. Catching it keeps afterLongTask's
				// work in place.
				try {
					pdialog.dismiss();
					pdialog=null;
				} catch (Exception e) {					
					Log.v("DefaultProgressDialogActivity", "Can't execute pdialog.dismiss() correctly.");
				}  
				break;
			}
		}
	};
	
	// Subclasses should use startLongTask() to
	// launch the thread that works on the operation that takes lots of time
	public void startLongTask() {
		startProcess();
		new Thread() {
			public void run() {
				doLongTask();
				messageListener.sendEmptyMessage(TASK_LOOP_COMPLETE);
				
			}
		}.start();
	}
	
	// Subclasses implement their long task here
	public abstract void doLongTask();
	
	// Subclasses override getDialogMessage() to give a specific 
	// message while the progress dialog is shown
	public abstract String getDialogMessage();
	
	// Subclasses that need to do some work other than displaying
	// the layout should override this function;
	// it is executed after the long task is done
	public void afterLongTask() {
		
	}
	
	private void startProcess() {
		// Create new pdialog and specify it's settings
		pdialog = new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage(getMsg());
		pdialog.setIndeterminate(false);
		pdialog.setCancelable(true);
		pdialog.show();
	}

	private String getMsg() {
		// A null or empty message falls back to the default text.
		return ((getDialogMessage() == null || getDialogMessage().length() == 0) ? 
				"Loading data..." : getDialogMessage());
	}
}
