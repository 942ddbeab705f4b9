/*
 * Turns a push message's fields into an Intent and can launch it. The message-based overloads read
 * the getters, fold the sent date into the text and pass everything to the field-based getIntent.
 * In that method the type code picks the target screen.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GCMMessageAction {

	
	public static Intent getIntent(Context ctx, int messageType, String title, String msg, String url, String dateTime)
	{
		Intent intent = null;
		
		// Type 1 opens a non-blank url through ACTION_VIEW, or else shows the title and text in
		// NotificationAlertDialog. Type 2 opens NotificationNewsForm with the url. Other codes use
		// the dialog.
		if ( messageType == 1)
		{
			if ( (url != null) && (url.trim().length() > 0) )
			{
				intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setData(uri);
			}
			else
			{
            	intent = new Intent(ctx, NotificationAlertDialog.class);
            	intent.putExtra("title", title);
    			intent.putExtra("message", msg);
			}
		}
		else if ( messageType == 2 )
		{
			intent = new Intent(ctx, NotificationNewsForm.class);
			intent.putExtra("newsUrl", url);
		}
		else
		{
			intent = new Intent(ctx, NotificationAlertDialog.class);
			intent.putExtra("title", title);
			intent.putExtra("message", msg);
					
		}
		return intent;
	}
	
	public static Intent getIntent(Context ctx, GCMMessage message)
	{
		int type = message.getTypeValue();
		String url = message.getUrl();
		String title = message.getTitle();
		String msg = message.getMessage();
		String dateTime = message.getSentDate();
		
		// The date is appended on its own line, so the dialog shows it under the message text.
		if ( (dateTime != null) && (dateTime.trim().length() > 0) )
		{
			msg += "\n" + dateTime;
		}
		
		return getIntent(ctx, type, title, msg, url, dateTime);
	}
	
	public static void doAction(Context ctx, int messageType, String title, String msg, String url, String dateTime, long messageId)
	{
		Intent intent = getIntent(ctx, messageType, title, msg, url, dateTime);
		
		// Tags the Intent with the stored message id before starting it.
		intent.putExtra("message_id", messageId);
		ctx.startActivity(intent);
	}
	

	public static void doAction(Context ctx, GCMMessage message)
	{
		Intent intent = getIntent(ctx, message);
		ctx.startActivity(intent);
	}
}
