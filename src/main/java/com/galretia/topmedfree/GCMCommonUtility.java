package com.galretia.topmedfree;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class GCMCommonUtility {
    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.galretia.topmedfree.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /**
     * Google project number used as the GCM sender id.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String TAG = "iPharmacy";
    
	/**
	 * This overload does nothing, so calling it posts no notification.
	 */
	static void startNotifaction(Context ctx, String message)
	{
	}
	
	static void startNotifaction(Context ctx, GCMMessage gcmMessage, long messageId)
	{
		// The id goes into the launched intent so the opened screen can tell which stored message
		// it belongs to.
		Intent intent = GCMMessageAction.getIntent(ctx, gcmMessage);
		intent.putExtra("message_id", messageId);
		startNotification(ctx, intent, gcmMessage);
	}
	
	static void startNotification(Context ctx, Intent intent, GCMMessage gcmMessage)
	{
		NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target activity
		// instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so only the
		// newest notification's extras stay valid.
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // SDK 26+ posts only through a channel; creating an existing one again is a no-op.
        nm.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(ctx, TAG).setSmallIcon(R.drawable.ipharmacy_notification_2)
        		.setContentTitle(gcmMessage.getLabel()).setContentText(gcmMessage.getMessage()).setContentIntent(pi).build();
		notification.icon = R.drawable.ipharmacy_notification_2;
        notification.tickerText = gcmMessage.getMessage();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The sound, vibration or light defaults depend on the message type's user setting.
        notification.defaults = SettingsForm.getNotificationMethod(ctx, gcmMessage.getTypeValue());
        // The tag and id are fixed, so each new message replaces the one already shown.
        nm.notify(TAG, 0, notification);

	}
}
