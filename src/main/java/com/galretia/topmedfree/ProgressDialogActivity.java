/*
 * Runs doLongTask on a new thread while a cancelable transparent progress dialog is shown.
 * startLongTask calls beforeLongTask and shows the dialog on the calling thread, then starts the
 * worker thread. On completion the handler calls afterLongTask and then dismisses the dialog.
 */
package com.galretia.topmedfree;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

public abstract class ProgressDialogActivity extends TMActivity
{
    private static final int TASK_LOOP_COMPLETE = 0;
    
    private Dialog dialog;
    
    // Create an anonymous implementation of Handler
    private Handler messageListener = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.arg1)
            {
                case TASK_LOOP_COMPLETE:
                	ProgressDialogActivity.this.afterLongTask();
                	// The dialog may be missing or already hidden if the user cancelled it or the
                	// activity was finishing; any exception from dismissing is swallowed.
                	if ((dialog != null) && (dialog.isShowing())) {
                		try {
                			dialog.dismiss();
                			dialog = null;
                		} catch (Exception e) {}
                	}
                    break;
            }
        }
    };

    public abstract void afterLongTask();
    
    public void startLongTask()
    {
    		beforeLongTask();
    		
    		startProcess();
    		
    		Thread loopThread = new Thread() {
                public void run() {
                	ProgressDialogActivity.this.doLongTask(); 

                    // Signal completion
                    ProgressDialogActivity.this.messageListener.sendEmptyMessage(TASK_LOOP_COMPLETE);
                }
            };
            loopThread.start();
    }

    public  abstract void doLongTask();
    
    public void beforeLongTask()
    {
        // default do nothing
    }
    
    private void startProcess() {
		// Each call replaces the field with a new dialog, so only the latest one is dismissed on
		// completion.
		dialog = new Dialog(this, R.style.TransparentDialog);
		dialog.setContentView(R.layout.progress_dialog);
		// Cancelling only hides the dialog; the thread keeps going and afterLongTask still runs.
		dialog.setCancelable(true);
		if (!this.isFinishing())
			dialog.show();
	}
}
