/*
 * Shows the preference screen built from the settings XML, with a bottom radio menu that opens the
 * app's five main screens. Its static helpers read notification settings from the default shared
 * preferences, using keys taken from string resources. A stored "way" number is translated by
 * getNotificationWay before it is returned. A time-zone number is stored as a string and read back
 * as an int; TMActivity.getTimeZone builds on this pair.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.RadioGroup;

public class SettingsForm extends PreferenceActivity {
	private Context mContext;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_form);

		addPreferencesFromResource(R.xml.settings);
		// Runs after setContentView, because findViewById can only find main_radio once the layout
		// is in place.
		initMenu();
	}

	private void initMenu() {
		mContext = this;
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		// A layout without main_radio gets no menu, and no error is raised.
		if (radioGroup != null) {
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup radioGroup,
								int checkedId) {
							switch (checkedId) {
							case R.id.radio_button0:
								mContext.startActivity(new Intent(mContext,
										Home.class));
								break;
							case R.id.radio_button1:
								mContext.startActivity(new Intent(mContext,
										MyMedsForm.class));
								break;
							case R.id.radio_button2:
								mContext.startActivity(new Intent(mContext,
										PillIdSearchForm.class));
								break;
							case R.id.radio_button3:
								mContext.startActivity(new Intent(mContext,
										DiscountForm.class));
								break;
							case R.id.radio_button4:
								mContext.startActivity(new Intent(mContext,
										InfoForm.class));
								break;
							}
						}
					});
		}

	}

	/**
	 * Type 1 is always allowed, and type 2 follows the recall switch, which defaults to true. Any
	 * other type returns false.
	 */
	public static boolean allowNotification(Context ctx, int msgType) {
		boolean result = false;
		if (msgType == 1)
			result = true;
		else if (msgType == 2)
			result = isAllowedNotification(ctx,
					R.string.key_recall_notification);

		return result;
	}

	/**
	 * Types 1 and 2 read their stored way. Any other type returns getNotificationWay(1), which is
	 * -1 because 1 has no case.
	 */
	public static int getNotificationMethod(Context ctx, int msgType) {
		if (msgType == 1)
			return getNotificatonValue(ctx,
					R.string.key_ipharmacy_notification_way);
		else if (msgType == 2)
			return getNotificatonValue(ctx,
					R.string.key_recall_notification_way);
		else
			return getNotificationWay(1);
	}

	public static int getReminderNotificationMethod(Context ctx) {
		return getNotificatonValue(ctx, R.string.key_reminder_notification_way);
	}

	private static boolean isAllowedNotification(Context ctx, int ridKey) {
		String key = ctx.getString(ridKey);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return prefs.getBoolean(key, true);
	}

	private static int getNotificatonValue(Context ctx, int ridKey) {
		String key = ctx.getString(ridKey);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// With nothing stored, "1" is used, which maps to -1. A stored string that is not a number
		// makes Integer.valueOf throw NumberFormatException.
		String value = prefs.getString(key, "1");
		return getNotificationWay(Integer.valueOf(value));
	}

	// maps the stored preference value to the notification way; unknown values give -1
	private static int getNotificationWay(int way) {
		// For example, a stored "2" gives 4, "3" gives 1, "4" gives 2, and "1" or any other number
		// stays -1.
		int n = -1;
		switch (way) {
		case 2:
			n = 4;
			break;
		case 3:
			n = 1;
			break;
		case 4:
			n = 2;
			break;
		}
		return n;
	}

	public static int getNotificationTimeZone(Context ctx) {
		return getTimeZoneValue(ctx, R.string.key_notification_timezone);
	}

	private static int getTimeZoneValue(Context ctx, int ridKey) {
		String key = ctx.getString(ridKey);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// "1" is the default when nothing is stored, and TMActivity.getTimeZone reads 1 as "not
		// chosen yet". A value that is not a number throws NumberFormatException.
		String value = prefs.getString(key, "1");
		return Integer.valueOf(value);
	}

	public static void setNotificationTimeZone(Context ctx, int tz) {
		setTimeZoneValue(ctx, R.string.key_notification_timezone, tz);
	}

	private static void setTimeZoneValue(Context ctx, int ridKey, int timezone) {
		String key = ctx.getString(ridKey);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// The number is written as a string so that getTimeZoneValue's getString reads it back.
		// Writing an Integer under this key would make getString throw ClassCastException.
		SharedPreferences.Editor editor = settings.edit().putString(key,
				Integer.toString(timezone));
		// commit writes synchronously and returns whether the write succeeded; that result is
		// ignored here.
		editor.commit();
	}

}
