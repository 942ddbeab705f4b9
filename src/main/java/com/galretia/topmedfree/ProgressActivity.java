/*
 * Runs a subclass's doLongTask on a new thread, then calls afterLongTask back through a Handler
 * created with the activity. When the activity is built on the main thread, afterLongTask
 * therefore runs there. By default afterLongTask does nothing.
 */
package com.galretia.topmedfree;

import android.os.Handler;
import android.os.Message;

public abstract class ProgressActivity extends TMActivity
{
    private static final int TASK_LOOP_COMPLETE = 0;

    // Create an anonymous implementation of Handler
    private Handler messageListener = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // sendEmptyMessage sets only what, leaving arg1 at 0, which equals TASK_LOOP_COMPLETE,
            // so every message posted below reaches afterLongTask.
            switch (msg.arg1)
            {
                case TASK_LOOP_COMPLETE:
                    ProgressActivity.this.afterLongTask();
                    break;
            }
        }
    };

    public void startLongTask()
    {
            Thread loopThread = new Thread()
            {
                public void run()
                {
                	// doLongTask runs off the UI thread, so view updates belong in afterLongTask.
                	ProgressActivity.this.doLongTask(); 

                    // Signal completion
                    ProgressActivity.this.messageListener.sendEmptyMessage(TASK_LOOP_COMPLETE);
                }
            };
            loopThread.start();
    }


    public  abstract void doLongTask();
    
    public void afterLongTask()
    {
        // default do nothing
    }
}
