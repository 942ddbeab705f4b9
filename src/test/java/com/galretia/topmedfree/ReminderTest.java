/*
 * Checks medication reminders end to end under Robolectric. A favorite gets a reminder row, either
 * inserted with SQL or saved through the clock-icon form. The tests then check the stored columns,
 * the alarms held by the shadow AlarmManager, the notifications posted when those alarms fire, and
 * the alert screens their content intents open. Every timestamp is built by day() from local
 * midnight, so the same expression feeds both the inserted rows and the expected trigger times on
 * whatever day the suite runs. Reminder's next-alert and refill arithmetic is also checked
 * directly on Reminder objects built in memory.
 */
package com.galretia.topmedfree;

import static com.galretia.topmedfree.MyMedsTest.*;
import static com.galretia.topmedfree.ReminderAlarms.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galretia.util.Utility;

import java.util.*;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.ext.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: reminders, their alarms and notifications. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/** Midnight n days from today, plus h hours and m minutes. */
	static long day(int n, int h, int m) {
		Calendar c = Calendar.getInstance();
		// Adding n to the day of month relies on Calendar's lenient rollover: on the 31st of a
		// 31-day month, n = 1 gives the 1st of the next month.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) + n, h, m, 0);
		// The six-argument set keeps the current milliseconds from getInstance(). Clearing them
		// makes day() land on whole seconds, so it can equal stored times and alarm trigger times
		// exactly.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static long day(int n) {
		return day(n, 0, 0);
	}

	/** My Meds with Lipitor and its reminder (id 1), running from yesterday for a week. */
	static ActivityController<MyMedsForm> withReminder(int activate, String takeTimes, long refill) {
		ActivityController<MyMedsForm> c = openMyMeds();
		addFavorite(c.get(), 10001);
		// times_per_day is the number of '|'-separated entries in takeTimes, so "a|b" stores 2.
		// The reminder runs from yesterday's midnight to midnight seven days ahead.
		sql(c.get(), "insert into p.reminder(drug_id, dosage, activate, start_date, end_date, refill_date, times_per_day, take_time) "
				+ "values (10001, '10mg', ?, ?, ?, ?, ?, ?)", activate, day(-1), day(7), refill, takeTimes.split("[|]").length, takeTimes);
		// Pausing and resuming makes code that runs in onResume see the row inserted behind the
		// form's back.
		return c.pause().resume();
	}

	static List<ScheduledAlarm> alarms(Context ctx) {
		return shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	/**
	 * Returns the first scheduled alarm whose PendingIntent carries the given action, or null. A
	 * later read of triggerAtTime on that null throws and fails the test.
	 */
	static ScheduledAlarm alarm(Context ctx, String action) {
		for (ScheduledAlarm a : alarms(ctx))
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	static Notification fire(Context ctx, String action, String tag) {
		// Idling the main looper after firing lets the broadcast receiver run before the
		// notification is read back under the given tag with id 1.
		shadowOf(ctx.getSystemService(AlarmManager.class)).fireAlarm(alarm(ctx, action));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(tag, 1);
	}

	/** Taps a take-time slot and sets hh:mm on the wheel time picker it opens. */
	static void pickTime(FavoriteAddReminderForm form, int slot, int hour, int minute) {
		form.findViewById(slot).performClick();
		// The click opens a dialog; the latest dialog holds the wheel picker whose hour and minute
		// are set before confirm() is called.
		TimePicker picker = ShadowDialog.getLatestDialog().findViewById(kankan.wheel.R.id.timePicker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		confirm();
	}

	static String takeTimes(Context ctx) {
		// take_time holds '|'-joined millisecond values; they are parsed, formatted as clock times
		// and joined with spaces, so the result shows the stored order, for example "00:00 23:59".
		String[] times = Utility.splitStringToArray(row(ctx, "select take_time from p.reminder"));
		return String.join(" ", Utility.getTimeStrArray(Utility.arrayStringToLong(times)));
	}

	static long next(long start, long end, String times) {
		// A reminder with id 1, one time per day and the given window; getNextAlertTime gives 0
		// once no alert is left in the window, as the last test shows.
		return new Reminder(1, 10001, "", 1, start, end, 0, 1, times, "").getNextAlertTime();
	}

	static long refill(int activate, long refill) {
		// The window runs from today's midnight to a week ahead, so only the activate flag and the
		// refill date vary.
		return new Reminder(1, 10001, "", activate, day(0), day(7), refill, 1, "0", "").getNextRefillAlertTime();
	}

	@Test
	public void setReminderFromClockIconStoresItAndSetsAlarms() {
		ActivityController<MyMedsForm> c = openMyMeds();
		addFavorite(c.get(), 10001);
		c.pause().resume();
		listRow(c.get(), 0).findViewById(R.id.clock).performClick();
		FavoriteAddReminderForm form = TestSupport.follow(c.get(), FavoriteAddReminderForm.class);
		assertEquals("Lipitor", text(form, R.id.drugtxt));
		form.findViewById(R.id.save).performClick();
		// Saving with no take time yields this dialog message instead of a stored row.
		assertEquals("Please select a taking time before saving!", confirm());

		pickTime(form, R.id.tm1, 23, 59);
		// 23:59 goes in the first slot and 00:00 in the second, yet the stored order checked below
		// is 00:00 then 23:59.
		pickTime(form, R.id.tm2, 0, 0);
		assertEquals("(2 times/day)", text(form, R.id.timesperday));
		form.findViewById(R.id.end).performClick();
		DatePicker picker = ShadowDialog.getLatestDialog().findViewById(kankan.wheel.R.id.datePicker);
		WheelView months = (WheelView) picker.getChildAt(1);
		picker.updateDate(2027, 0, 31);
		// 2027 is not a leap year, so the day wheel must clamp 31 down to 28.
		months.setCurrentItem(1); // January 31st turned to February stays in February
		assertEquals("2/28/2027", picker.getMonth() + "/" + picker.getDayOfMonth() + "/" + picker.getYear());
		months.setCurrentItem(2); // and March offers all its days
		// Child 2 of the picker is the day wheel; its adapter size is the number of days offered.
		assertEquals(31, ((WheelView) picker.getChildAt(2)).getViewAdapter().getItemsCount());
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(day(9));
		// updateDate takes Calendar's zero-based month, matching the updateDate(2027, 0, 31) call
		// above for January.
		picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE));
		confirm();
		assertEquals(Utility.getDateStr(day(9)), text(form, R.id.end));
		type(form, R.id.txt1, "10mg");
		form.findViewById(R.id.save).performClick();

		assertEquals(999, shadowOf(form).getResultCode());
		// The chosen end day day(9) is stored as its last second: day(10) - 1000. activate is 1
		// and times_per_day is 2.
		assertEquals("10mg|1|2|" + (day(10) - 1000), row(form, "select dosage, activate, times_per_day, end_date from p.reminder"));
		assertEquals("00:00 23:59", takeTimes(form));
		// The next alert is today's 23:59 if that is still ahead; otherwise it is tomorrow's first
		// time, 00:00, which equals day(1).
		long next = System.currentTimeMillis() < day(0, 23, 59) ? day(0, 23, 59) : day(1);
		assertEquals(next, alarm(form, REMINDER_ALERT_ACTION).triggerAtTime);
		// No refill date was chosen, yet a refill alarm is expected at the last second of the day
		// 30 days ahead.
		assertEquals(day(31) - 1000, alarm(form, REMINDER_REFILL_ALERT_ACTION).triggerAtTime);
	}

	@Test
	public void editClearsATimeAndKeepsTimesInClockOrder() {
		// Saved on an earlier day: 20:00 and 21:00 of yesterday.
		ActivityController<MyMedsForm> c = withReminder(1, day(-1, 20, 0) + "|" + day(-1, 21, 0), 0);
		listRow(c.get(), 0).findViewById(R.id.clock).performClick();
		FavoriteAddReminderForm form = TestSupport.follow(c.get(), FavoriteAddReminderForm.class);
		assertEquals("21:00", text(form, R.id.tm2));
		// A long press clears a slot, and the count of times per day drops from 2 to 1.
		form.findViewById(R.id.tm2).performLongClick();
		assertEquals("Removed the selected time!", ShadowToast.getTextOfLatestToast());
		assertEquals("(1 times/day)", text(form, R.id.timesperday));
		pickTime(form, R.id.tm2, 8, 0);
		form.findViewById(R.id.save).performClick();
		// 08:00 was put in the second slot but is saved ahead of 20:00, so times are kept in clock
		// order rather than slot order.
		assertEquals("08:00 20:00", takeTimes(form));
	}

	@Test
	public void markerTurnsReminderOnAndOff() {
		// The reminder starts inactive with one time at today's midnight.
		MyMedsForm form = withReminder(0, "" + day(0), 0).get();
		listRow(form, 0).findViewById(R.id.activate).performClick();
		assertEquals("The schedule of this item is on", ShadowToast.getTextOfLatestToast());
		assertEquals("1", row(form, "select activate from p.reminder"));
		// Turning it on arms an alarm. Today's midnight has passed, so the trigger is tomorrow's
		// midnight, day(1).
		assertEquals(day(1), alarm(form, REMINDER_ALERT_ACTION).triggerAtTime);

		listRow(form, 0).findViewById(R.id.activate).performClick();
		assertEquals("The schedule of this item is off", ShadowToast.getTextOfLatestToast());
		assertEquals("0", row(form, "select activate from p.reminder"));
		// Turning it off cancels the alarm, leaving none.
		assertTrue(alarms(form).isEmpty());
	}

	@Test
	public void doseAlarmNotifiesWithSettingsMethodAndTakeItNowIsLogged() {
		MyMedsForm form = withReminder(1, "" + day(0), 0).get();
		ReminderAlarms.setNextAlert(form, 1);
		// With no notification way stored in preferences, the dose notification uses DEFAULT_ALL.
		assertEquals(Notification.DEFAULT_ALL, fire(form, REMINDER_ALERT_ACTION, "iPharmacy").defaults); // no way chosen yet
		PreferenceManager.getDefaultSharedPreferences(form).edit()
				.putString(form.getString(R.string.key_reminder_notification_way), "4").commit();
		ReminderAlarms.setNextAlert(form, 1);
		Notification n = fire(form, REMINDER_ALERT_ACTION, "iPharmacy");
		assertEquals("iPharmacy Reminder", shadowOf(n).getContentTitle());
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		// Firing the dose alarm arms the next one, tomorrow's midnight.
		assertEquals(day(1), alarm(form, REMINDER_ALERT_ACTION).triggerAtTime);

		// Opening ReminderAlert with the notification's intent and confirming logs the dose into
		// med_log and cancels the notification.
		Robolectric.buildActivity(ReminderAlert.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		assertTrue(confirm().contains("Drug Name: Lipitor"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Take medication at "));
		assertEquals("10001|Lipitor|10mg", row(form, "select drug_id, drug_name, dosage from med_log"));
		assertNull(shadowOf(form.getSystemService(NotificationManager.class)).getNotification("iPharmacy", 1));
	}

	@Test
	public void snoozeSetsAOneOffAlarmUnlessTheNextComesSooner() {
		// The last dose of the last day: no regular alarm is left, so snooze sets one.
		MyMedsForm form = withReminder(1, "" + day(0), 0).get();
		// Moving the end date to today's last second leaves no regular dose after today's
		// midnight.
		sql(form, "update p.reminder set end_date = ?", day(1) - 1000);
		// ID is the extra key from ReminderAlarms that names reminder 1.
		Intent tap = new Intent(form, ReminderAlert.class).putExtra(ID, 1L);
		Robolectric.buildActivity(ReminderAlert.class, tap).setup();
		// The negative button snoozes.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Will remind again in 10 minutes", ShadowToast.getTextOfLatestToast());
		long snooze = alarm(form, REMINDER_ALERT_ACTION).triggerAtTime - System.currentTimeMillis();
		// The range 590000 to 600000 ms lets up to 10 seconds pass between setting the alarm and
		// reading the clock here.
		assertTrue(snooze > 590000 && snooze <= 600000);

		// A dose due within the 10 minutes is kept.
		long soon = (System.currentTimeMillis() + 120000) / 60000 * 60000;
		sql(form, "update p.reminder set take_time = ?, end_date = ?", "" + soon, day(7));
		ReminderAlarms.setNextAlert(form, 1);
		Robolectric.buildActivity(ReminderAlert.class, tap).setup();
		press(AlertDialog.BUTTON_NEGATIVE);
		// Here the snooze keeps the sooner regular alarm at soon and reports that time, instead of
		// setting a 10-minute one.
		assertEquals("Next reminder time is at " + ReminderAlarms.formatTime(form, soon), ShadowToast.getTextOfLatestToast());
		assertEquals(soon, alarm(form, REMINDER_ALERT_ACTION).triggerAtTime);
	}

	@Test
	public void refillAlarmNotifiesAndOpensTheRefillAlert() {
		// The refill date is three days ahead, at day(3).
		MyMedsForm form = withReminder(1, "" + day(0), day(3)).get();
		ReminderAlarms.setNextAlert(form, 1);
		assertEquals(day(3), alarm(form, REMINDER_REFILL_ALERT_ACTION).triggerAtTime);
		Notification n = fire(form, REMINDER_REFILL_ALERT_ACTION, "iPharmacyRefill");
		assertEquals("iPharmacy Refill Reminder", shadowOf(n).getContentTitle());
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		// Opening ReminderRefillAlert from the notification and confirming its dialog cancels the
		// refill notification.
		Robolectric.buildActivity(ReminderRefillAlert.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		assertTrue(confirm().contains("time to refill"));
		assertNull(shadowOf(form.getSystemService(NotificationManager.class)).getNotification("iPharmacyRefill", 1));
	}

	@Test
	public void rebootRearmsActiveRemindersOnly() {
		MyMedsForm form = withReminder(1, "" + day(0), 0).get();
		// A second reminder, for drug 10005, is inactive (activate 0) and has a time today.
		sql(form, "insert into p.reminder(drug_id, activate, start_date, end_date, take_time) values (10005, 0, 0, ?, ?)", day(7), "" + day(0));
		form.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling lets the boot receiver run before the alarms are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms(form).size());
		// The single remaining alarm carries reminder id 1, so the inactive reminder was not
		// re-armed.
		assertEquals(1L, shadowOf(alarms(form).get(0).operation).getSavedIntent().getLongExtra(ID, 0));
	}

	@Test
	public void nextAlertAndRefillTimesFollowTheSchedule() {
		// endToday is the last second of today and endTomorrow the last second of tomorrow.
		long start = day(0), endToday = day(1) - 1000, endTomorrow = day(2) - 1000;
		// All of today's times passed: tomorrow's first, while tomorrow is within the end date.
		assertEquals(day(1), next(start, endTomorrow, "" + start));
		assertEquals(0, next(start, endToday, "" + start));
		// Not started yet.
		assertEquals(0, next(day(1), endTomorrow, day(0, 23, 59) + ""));
		// Refill: a future date of an active reminder only.
		assertEquals(day(1), refill(1, day(1)));
		// A refill date equal to today's midnight has already passed, so no refill alert is given.
		assertEquals(0, refill(1, start));
		assertEquals(0, refill(0, day(1)));
	}
}
