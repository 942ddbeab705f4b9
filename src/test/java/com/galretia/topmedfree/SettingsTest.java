/*
 * Drives SettingsForm through its preference list and checks that each choice reaches the code
 * that reads it: TMActivity.getTimeZone and the defaults of notifications posted by
 * GCMIntentService for pushed messages. settings() reaches the form from the Settings tile on
 * Home. choose() finds a preference row by key, clicks it and picks an entry in the list dialog it
 * opens. push() hands the service a receive intent with type and message extras.
 */
package com.galretia.topmedfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Notification settings and what reads them: pushed messages and the time zone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static SettingsForm settings() {
		Home home = NewsTest.home();
		NewsTest.tap(home, FeatureType.Settings);
		return TestSupport.follow(home, SettingsForm.class);
	}

	/** Taps the row of the preference with the given key; for a list, then taps its entry at the given place. */
	static void choose(SettingsForm form, int key, int entry) {
		ListView list = form.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (form.getString(key).equals(((Preference) rows.getItem(i)).getKey())) {
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				// With a condition that is already true, waitFor idles the looper once, enough to
				// show the dialog the click opened.
				TestSupport.waitFor(() -> true);
				// A negative entry only clicks the row and picks nothing from a dialog.
				if (entry >= 0)
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
				TestSupport.waitFor(() -> true);
				return;
			}
		throw new AssertionError("no preference " + form.getString(key));
	}

	static ShadowNotificationManager notifications(Context ctx) {
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static void push(Context ctx, String type, String json) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type).putExtra("message", json);
		// Calling onHandleIntent directly on a created service handles the message synchronously
		// on the test thread.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(push);
	}

	static final String RECALL = "{\"date\":\"03/20/2012\",\"reason\":\"Wrong strength\",\"company\":\"Harborview\",\"brandName\":\"Lisinopril\","
			+ "\"productDescription\":\"10 mg tablets\",\"companyReleaseLink\":\"http://localhost:8765/news/101.html\",\"photosLink\":\"\"}";

	@Test
	public void settingsTileChoicesReachTimeZoneAndPushedMessages() {
		SettingsForm form = settings();
		choose(form, R.string.key_notification_timezone, 20); // UTC+09:00
		assertEquals(22, TMActivity.getTimeZone(form));
		choose(form, R.string.key_recall_notification_way, 3); // vibration only
		// Type "2" carries the recall JSON, which is expected to follow the recall notification
		// way just set.
		push(form, "2", RECALL);
		assertEquals(Notification.DEFAULT_VIBRATE, notifications(form).getNotification("iPharmacy", 0).defaults);
		choose(form, R.string.key_ipharmacy_notification_way, 1); // light only
		// Type "1" carries a plain message, which follows the other notification-way setting
		// chosen just before.
		push(form, "1", "{\"title\":\"Hello\",\"message\":\"New pill images\",\"url\":\"http://localhost:8765/pages/faq.html\",\"date\":\"03/20/2012\"}");
		assertEquals(Notification.DEFAULT_LIGHTS, notifications(form).getNotification("iPharmacy", 0).defaults);
	}
}
