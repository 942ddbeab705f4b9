/*
 * Keeps its state in the apprater preferences. Each app_launched call adds one launch, stamps
 * date_firstlaunch when none is stored, commits, then shows the dialog once both the launch count
 * and the elapsed days reach their limits. Two of the dialog's buttons set dontshowagain, which
 * makes app_launched return at once, and the third zeroes both counters so the count starts again.
 */
package com.galretia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Asks for a rating once the app has been launched often enough over enough days. "Rate now"
 * opens the market page, "Remind me later" asks again on a later launch, "No, thanks" never asks
 * again.
 */
public class AppRater {
	private final static String PREFS = "apprater";
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;

		SharedPreferences.Editor editor = prefs.edit();

		// The first call reads 0 and stores 1; the seventh stores 7, which is the first count that
		// passes the check.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// 0 means no stored start, either the first launch or right after "Remind me later".
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		// Committed before the check, so the count is kept whatever the dialog's outcome.
		editor.commit();

		// Three days are 259,200,000 ms; the 24L keeps the product in long arithmetic.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(ctx, prefs);
		}
	}

	private static void showRateDialog(final Context ctx, final SharedPreferences prefs) {
		new AlertDialog.Builder(ctx)
			.setTitle("Rate this app")
			.setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
					Utility.startExternalActivity(ctx, AppInfoExt.getMarketUrl(ctx));
				}
			})
			.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Counting starts over.
					prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", 0).commit();
				}
			})
			.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
				}
			})
			.show();
	}
}
