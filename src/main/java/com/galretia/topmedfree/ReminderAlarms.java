/*
 * Schedules, cancels and shows reminder alarms. Each reminder can have two one-shot RTC_WAKEUP
 * alarms, one for doses and one for refills. Each is a broadcast PendingIntent matched by its
 * action and by a request code equal to the reminder id, so setting again replaces it and removing
 * cancels it. setNextAlert loads the reminder through SearchParams, asks Reminder for the next
 * dose and refill instants, and sets or cancels each alarm; a time of 0 always means cancel. The
 * receivers later read the extras and post notifications whose tap opens the dialog activities.
 */
package com.galretia.topmedfree;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class ReminderAlarms {

		/**
		 * These two actions tell dose alarms from refill alarms. PendingIntent matching compares
		 * the action and ignores extras, so the two alarms of one reminder never replace each
		 * other.
		 */
		public final static String REMINDER_ALERT_ACTION="com.galretia.topmedfree.REMINDER_ALERT";
		public final static String REMINDER_REFILL_ALERT_ACTION="com.galretia.topmedfree.REMINDER_REFILL_ALERT";
       
        
        /**
         * Extra keys that setAlertOnce writes and the receivers and alert activities read back.
         */
        public final static String ID="reminder_id";
        public final static String TIME="reminder_time";
        public final static String TITLE="reminder_title";
        public final static String LABEL="reminder_label";
        public final static String MSG="reminder_msg";
        
   
       /**
        * The time patterns formatTime chooses between, following the system's 24-hour setting.
        */
       private static final String M12 = "h:mm aa";
       private static final String M24 = "k:mm";
       
       /**
        * Each tag is paired with the reminder id in notify and cancel, so a reminder's dose and
        * refill notifications stay separate; the dose tag is also used as the channel id.
        */
       private static final String NOTIFICATION_ALERT_TAG = "iPharmacy";
       private static final String NOTIFICATION_REFILL_ALERT_TAG = "iPharmacyRefill";
       
    
       /**
        * Column 0 holds the reminder id and column 3 the activate flag. Inactive rows are skipped,
        * and an empty cursor does nothing. The cursor stays open for the caller to close.
        */
       public static void setAllNextAlerts(Context ctx,Cursor cursor){
    	   if (cursor.moveToFirst()) {
  	          do {
  	        	  	int reminderid = cursor.getInt(0);
  	        	  	int activate=cursor.getInt(3);
  	               
  	               //insert Alert if activate==true;
  	               if(Reminder.isActivate(activate))
  	            	   setNextAlert(ctx,reminderid);
  	                
  	          } while (cursor.moveToNext());
  	     }
      }
       
       /**
        * Reads the id from column 9 and cancels both alarms for every row, whatever its activate
        * flag.
        */
       public static void cancelAllNextAlerts(Context ctx,Cursor cursor){
    	   if (cursor.moveToFirst()) {
   	          do {
   	        	  	int reminderid = cursor.getInt(9);
   	                   
   	               removeAlertOnce(ctx,reminderid);   	        	  	   	               
   	                
   	          } while (cursor.moveToNext());
   	     }
       }
       
       /**
        * A reminder that cannot be loaded leaves its alarms unchanged. Otherwise the dose alarm
        * and the refill alarm are each set or cancelled on their own.
        */
       public static void setNextAlert(Context ctx,long reminderid){
    	   
    		Reminder r=SearchParams.getReminderById(ctx,reminderid);		  
    		if(r!=null){
    			long alertTime=r.getNextAlertTime();
    			Log.v("ReminderAlarms","alertTime Long :"+alertTime+"alertTime:"+new Date(alertTime).toLocaleString());
    			if(alertTime!=0){
    				setAlertOnce(ctx, REMINDER_ALERT_ACTION, reminderid, alertTime,r.getTitle(),r.getLabel(ctx),r.getMessage(ctx));
    			}else{
    				removeAlertOnce(ctx,REMINDER_ALERT_ACTION, reminderid);
    			}
    			
    			//set refill alert time
    			long refillAlertTime=r.getNextRefillAlertTime();    			
    			Log.v("ReminderAlarms","refill alertTime Long :"+refillAlertTime+"alertTime:"+new Date(refillAlertTime).toLocaleString());
    			if(refillAlertTime!=0){
    				setAlertOnce(ctx, REMINDER_REFILL_ALERT_ACTION, reminderid, refillAlertTime,r.getRefillTitle(),r.getRefillLabel(),r.getRefillMessage(ctx));
    			}else{
    				removeAlertOnce(ctx,REMINDER_REFILL_ALERT_ACTION, reminderid);
    			}    			    			    			    			
    		}  
       }
       
       /**
        * Sets only the dose alarm, at a time the caller supplies (such as a snooze time), and
        * leaves the refill alarm as it is.
        */
       public static void setNextAlert(Context ctx,long reminderid, long alertTime){
    	        		  
    		Reminder r=SearchParams.getReminderById(ctx,reminderid);
    		if(r!=null){
    			if(alertTime!=0){
    				setAlertOnce(ctx, REMINDER_ALERT_ACTION, reminderid, alertTime,r.getTitle(),r.getLabel(ctx),r.getMessage(ctx));
    			}else{
    				removeAlertOnce(ctx,REMINDER_ALERT_ACTION, reminderid);
    			}    			    			    			    			
    		}  
       }
       
       /**
        * Cancels both alarms first, then lets setNextAlert put back whichever still has a time in
        * the future.
        */
       public static void resetNextAlert(Context ctx,long reminderid){

    	   removeAlertOnce(ctx,reminderid);
    	   setNextAlert(ctx,reminderid);
       }
       
       /**
        * Only reads the next dose time; it schedules nothing and returns 0 if the reminder is
        * missing or no time qualifies.
        */
       public static long getNextAlertTime(Context ctx,long reminderid){
    	   long nextAlertTime=0;
    	   Reminder r=SearchParams.getReminderById(ctx,reminderid);		  
   		   if(r!=null){
   			   nextAlertTime=r.getNextAlertTime();  
   			   Log.v("ReminderAlarms","alertTime Long :"+nextAlertTime+"alertTime:"+new Date(nextAlertTime).toLocaleString());
   		   }
    	   return nextAlertTime;
       }
       
       
       
       /**
        * The title, label and message travel as extras, so the receiver can build the notification
        * without another database read.
        */
       public static void setAlertOnce(Context context, String action, long reminderId, long alertTime,String title, String label, String message) {
           
    	   Intent intent = new Intent(action);
           intent.putExtra(ID, reminderId);
           intent.putExtra(TIME, alertTime);
           intent.putExtra(TITLE, title);
           intent.putExtra(LABEL, label);
           intent.putExtra(MSG, message);
           
           //pending intent identifier should be reminderid
           //new pendingintent for one reminder user different code for different reuquest
           PendingIntent sender = PendingIntent.getBroadcast(context,
                   (int) reminderId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
           
           AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
           // alertTime is wall-clock millis, and RTC_WAKEUP wakes the device when it fires.
           am.set(AlarmManager.RTC_WAKEUP, alertTime, sender);
       }  
       
       public static void removeAlertOnce(Context context, String action, long reminderId) {
                    	            	 
         // No extras are needed here, because cancel matches on the action and the request code
         // only.
         Intent intent = new Intent(action);
         PendingIntent sender = PendingIntent.getBroadcast(context,
                 (int) reminderId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
         
         AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
         
         am.cancel(sender);
         
         
       }
       
      /**
       * Cancels both the dose alarm and the refill alarm of one reminder.
       */
      public static void removeAlertOnce(Context context,long reminderId) {
    	            	  
    	  removeAlertOnce(context,REMINDER_ALERT_ACTION,reminderId);           
    	  removeAlertOnce(context,REMINDER_REFILL_ALERT_ACTION,reminderId);           
          
        }
       
       //start notification
       public static void startNotifaction(Context ctx,long reminderid,String title,String label, String msg){

    	   // Tapping the notification opens ReminderAlert with the id, title and message; the
    	   // label becomes the content text and the ticker.
    	   NotificationManager nm = (NotificationManager)ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
    	   
    	   Intent intent =new Intent(ctx,ReminderAlert.class);    	   
           intent.putExtra(ID, reminderid);   
           intent.putExtra(TITLE, title);      
           intent.putExtra(MSG, msg);          
           
           
           //new pendingintent for one reminder user different code for different reuquest
           PendingIntent sender = PendingIntent.getActivity(ctx, (int) reminderid, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
    	   
    	   
    	   // SDK 26+ posts only through a channel; creating an existing one again is a no-op.
    	   nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_ALERT_TAG, NOTIFICATION_ALERT_TAG, NotificationManager.IMPORTANCE_DEFAULT));
    	   Notification m_Notification=new Notification.Builder(ctx, NOTIFICATION_ALERT_TAG).setSmallIcon(R.drawable.medication_reminder32x32)
    			   .setContentTitle(title).setContentText(label).setContentIntent(sender).build();
    	   m_Notification.icon=R.drawable.medication_reminder32x32;
    	   m_Notification.tickerText=label;
    	   // The notification defaults, such as sound or vibration, come from the user's settings
    	   // through SettingsForm.
    	   m_Notification.defaults=SettingsForm.getReminderNotificationMethod(ctx);   	   
    	   
    	   // Posting again with the same tag and id replaces the reminder's earlier dose
    	   // notification.
    	   nm.notify(NOTIFICATION_ALERT_TAG, (int)reminderid,m_Notification);    	   
       }
       
       public static void removeNotifaction(Context ctx,int reminderid){
    	   NotificationManager nm = (NotificationManager)ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
    	   
    	   Intent intent =new Intent(ctx,ReminderAlert.class);    	   
           intent.putExtra(ID, reminderid);   
          
           // Removes the dose notification by the same tag and id that startNotifaction used.
           nm.cancel(NOTIFICATION_ALERT_TAG, reminderid);    	             
       }
       
       //start notification
       public static void startRefillNotifaction(Context ctx,long reminderid,String title,String label, String msg){

    	   // Works like startNotifaction, but the tap opens ReminderRefillAlert and the
    	   // notification is posted under the refill tag.
    	   NotificationManager nm = (NotificationManager)ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
    	   
    	   Intent intent =new Intent(ctx,ReminderRefillAlert.class);    	   
           intent.putExtra(ID, reminderid);   
           intent.putExtra(TITLE, title);      
           intent.putExtra(MSG, msg);          
           
           
           //new pendingintent for one reminder user different code for different reuquest
           PendingIntent sender = PendingIntent.getActivity(ctx, (int) reminderid, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
    	   
    	   
    	   // SDK 26+ posts only through a channel; creating an existing one again is a no-op.
    	   nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_ALERT_TAG, NOTIFICATION_ALERT_TAG, NotificationManager.IMPORTANCE_DEFAULT));
    	   Notification m_Notification=new Notification.Builder(ctx, NOTIFICATION_ALERT_TAG).setSmallIcon(R.drawable.medication_reminder32x32)
    			   .setContentTitle(title).setContentText(label).setContentIntent(sender).build();
    	   m_Notification.icon=R.drawable.medication_reminder32x32;
    	   m_Notification.tickerText=label;
    	   m_Notification.defaults=SettingsForm.getReminderNotificationMethod(ctx);   	   
    	   
    	   // The refill tag keeps this notification apart from the same reminder's dose
    	   // notification.
    	   nm.notify(NOTIFICATION_REFILL_ALERT_TAG, (int)reminderid,m_Notification);    	   
       }
       
       public static void removeRefillNotifaction(Context ctx,int reminderid){
    	   NotificationManager nm = (NotificationManager)ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
    	   
    	   Intent intent =new Intent(ctx,ReminderRefillAlert.class);    	   
           intent.putExtra(ID, reminderid);   
          
           nm.cancel(NOTIFICATION_REFILL_ALERT_TAG, reminderid);    	             
       }
       


	/**
	 * Formats the clock time of millisTime, for example 14:05 as 14:05 in 24-hour mode or as 2:05
	 * with an am/pm marker otherwise.
	 */
	static String formatTime(Context context, long millisTime) {
        Calendar c=Calendar.getInstance();
        c.setTimeInMillis(millisTime);
        String format = get24HourMode(context) ? M24 : M12;
        return (c == null) ? "" : (String)DateFormat.format(format, c);
	}

	static boolean get24HourMode(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
	}

	
}
