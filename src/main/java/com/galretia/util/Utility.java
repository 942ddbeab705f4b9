package com.galretia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers. Reminder dates are shown and parsed as "M/d/yyyy" (the date picker's form),
 * times as 24-hour "HH:mm", and a list of take times is kept as one "|"-joined string.
 */
public class Utility {

	private static final String DATE_FORMAT = "M/d/yyyy";
	private static final String TIME_FORMAT = "HH:mm";
	private static final String DATE_TIME_FORMAT = "M/d/yyyy HH:mm:ss";
	private static final String SEPARATOR = "|";

	public static boolean isInternetConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and having no active network both count as offline.
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Shows a message with an OK button. Called on the main thread it shows at once; from a
	 * worker thread it is posted to the main looper.
	 */
	public static void raiseAlertDialog(final Context ctx, final String message) {
		Runnable show = new Runnable() {
			public void run() {
				new AlertDialog.Builder(ctx)
					.setMessage(message)
					.setPositiveButton("OK", null)
					.show();
			}
		};
		// Views must be built on the main thread. A worker thread's call returns before the dialog
		// shows.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void raiseAlertDialog(Context ctx, int resId) {
		raiseAlertDialog(ctx, ctx.getString(resId));
	}

	/**
	 * A debuggable build talks to the test servers.
	 */
	public static boolean isTestMode(Context ctx) {
		return AppSettings.isDebuggable(ctx);
	}

	public static void startExternalActivity(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ctx.startActivity(intent);
	}

	public static String getDateStr(long millis) {
		return getDateStr(new Date(millis));
	}

	public static String getDateStr(Date date) {
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe.
		// Locale.US keeps the digits and order that the parsers below expect.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	public static String getTimeStr(long millis) {
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(millis));
	}

	public static String[] getTimeStrArray(long[] times) {
		String[] result = new String[times.length];
		for (int i = 0; i < times.length; i++)
			result[i] = getTimeStr(times[i]);
		return result;
	}

	/**
	 * Start of the day: 00:00:00.
	 */
	public static long getReminderStartDate(String date) {
		return getDateTimeInMillis(date + " 00:00:00");
	}

	/**
	 * End of the day: 23:59:59, so the end day itself still counts.
	 */
	public static long getReminderEndDate(String date) {
		return getDateTimeInMillis(date + " 23:59:59");
	}

	/**
	 * Refill is due at the end of the day, so a refill set for today is still ahead.
	 */
	public static long getReminderRefillDate(String date) {
		return getDateTimeInMillis(date + " 23:59:59");
	}

	/**
	 * "HH:mm" on one fixed day (1/1/1970), so take times picked on different days still sort by
	 * their clock time; only the hour and minute are read back.
	 */
	public static long getReminderTime(String hhmm) {
		// Parsed in the default time zone, so the millis depend on the zone but the hour and
		// minute read back unchanged.
		return getDateTimeInMillis("1/1/1970 " + hhmm + ":00");
	}

	/**
	 * The same clock time one day later.
	 */
	public static long getTommorrow(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Adding a calendar day keeps the clock time across a daylight-saving change, where the
		// gap is 23 or 25 hours rather than 24.
		c.add(Calendar.DATE, 1);
		return c.getTimeInMillis();
	}

	/**
	 * Parses "M/d/yyyy HH:mm:ss"; 0 when the text does not parse.
	 */
	public static long getDateTimeInMillis(String dateTime) {
		try {
			// The format is lenient by default, so an out-of-range day such as 2/30 rolls into the
			// next month instead of failing.
			return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(dateTime).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String getDisplayStringByLength(String str, int maxLen) {
		if (str == null)
			return "";
		// The result can exceed maxLen: maxLen 5 turns "abcdefg" into "abcde...", which is 8
		// characters.
		if (str.length() > maxLen)
			return str.substring(0, maxLen) + "...";
		return str;
	}

	public static String[] splitStringToArray(String str) {
		// Null or empty input gives an empty array, not one empty element.
		if (str == null || str.length() == 0)
			return new String[0];
		// "|" is a regex metacharacter, so it is escaped. split drops trailing empty parts, so
		// "1|2|" gives two elements.
		return str.split("\\" + SEPARATOR);
	}

	public static long[] arrayStringToLong(String[] strs) {
		long[] result = new long[strs.length];
		for (int i = 0; i < strs.length; i++)
			result[i] = Long.parseLong(strs[i].trim());
		return result;
	}

	public static String[] arrayLongToString(long[] values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = String.valueOf(values[i]);
		return result;
	}

	public static void sortLongArray(long[] values) {
		Arrays.sort(values);
	}

	/**
	 * This is the inverse of splitStringToArray: {"1","2"} gives "1|2", and an empty array gives
	 * "".
	 */
	public static String combineArrayToString(String[] strs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strs.length; i++) {
			if (i > 0)
				sb.append(SEPARATOR);
			sb.append(strs[i]);
		}
		return sb.toString();
	}
}
