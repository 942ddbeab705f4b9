/*
 * Exercises the Home screen's startup work and its exit under Robolectric, against a local
 * backend. The tests cover the version check, the condition sync interval, the rate prompt,
 * analytics and crash reports, push registration and messages, the notification inbox and the exit
 * dialog. Helpers drive the parts that do not run by themselves: settle pumps the main looper with
 * short sleeps so background replies can post back, and runGcmService hands each started service
 * intent to GCMIntentService. push broadcasts a RECEIVE intent and then runs that service. Backend
 * request counts are taken before an action and compared after it, so earlier entries in the log
 * do not count.
 */
package com.galretia.topmedfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galretia.controls.ScrollLayout;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * One day in milliseconds (86,400,000), used to backdate stored timestamps by whole days.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Broadcast action for an incoming push message; push addresses it to this app's package by
	 * category.
	 */
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets background work (AsyncTasks, posts to the backend) finish and post back. */
	private static void settle() {
		// Thirty rounds of idle plus a 20 ms sleep, about 600 ms in all, give worker threads time
		// to post results that a single idle would miss.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Interruption is rethrown unchecked so the test fails instead of going on early.
				throw new RuntimeException(e);
			}
		}
	}

	private static Home launchHome() {
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	private static Home signedInHome() {
		// Signs in with the demo account through the real form, so Home starts with a signed-in
		// user whose condition the backend can return.
		UserSignInForm form = AccountTest.signInForm();
		((TextView) form.findViewById(R.id.username)).setText("demo");
		((TextView) form.findViewById(R.id.pwd)).setText("demo1234");
		form.findViewById(R.id.btnSig).performClick();
		return TestSupport.follow(form, Home.class);
	}

	/** The device's side: runs each intent handed to the app's GCM service (registration, messages). */
	private static void runGcmService() {
		// Drains every service the app has started. Each must be GCMIntentService, and its
		// onHandleIntent is called directly on the test thread.
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null;) {
			assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
			Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
		}
		// A final idle runs whatever the service posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home as LoadingForm starts it on an installed device, with its lifecycle in hand. */
	private static ActivityController<Home> homeController() {
		// install prepares the device state first. The controller is returned so a test can later
		// pause, resume or destroy this same Home.
		TestSupport.install();
		return Robolectric.buildActivity(Home.class).setup();
	}

	private static void push(String type, String json) {
		// The type and message extras carry the payload; the category names this app's package.
		app().sendBroadcast(new Intent(RECEIVE).addCategory(app().getPackageName())
				.putExtra("type", type).putExtra("message", json));
		shadowOf(Looper.getMainLooper()).idle();
		runGcmService();
	}

	private static int storedMessages() {
		// Counts the stored push messages through the same cursor the notification list uses.
		return SearchParams.getNotificationListParams(app()).mCursor.getCount();
	}

	private static Notification posted() {
		List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// Returns the latest notification, or null when none was posted. Earlier pushes stay in
		// the list, so the last entry belongs to the newest push.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private static Intent opened(Notification n) {
		// The intent held in the notification's pending intent, which is the screen a tap would
		// open.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void updateCheckOffersANewerVersion() {
		int asked = BackendServer.requests("/app/version.php").size();
		StartTest.home();
		TestSupport.waitFor(() -> BackendServer.requests("/app/version.php").size() > asked);
		// With the server's default version, the check finishes without showing any dialog.
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The server now reports version 2 as "2.0". The finally block restores version 1 so later
		// tests see no update.
		BackendServer.start().setLatestVersion(2, "2.0");
		try {
			// a Home left before the check answers shows no dialog
			List<Runnable> held = new ArrayList<Runnable>();
			// AsyncTasks are captured instead of run, Home is finished, and the held tasks run
			// afterwards. The check's reply therefore reaches a finishing activity, and it must
			// show no dialog.
			ShadowPausedAsyncTask.overrideExecutor(held::add);
			launchHome().finish();
			ShadowPausedAsyncTask.reset();
			held.forEach(Runnable::run);
			settle();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			Home home = launchHome();
			TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
			// The positive button views the market URL and finishes Home.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent market = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals(home.getString(R.string.APP_MARKET_URL_ANDROID), market.getDataString());
			assertTrue(home.isFinishing());
		} finally {
			BackendServer.start().setLatestVersion(1, "1.0");
		}
	}

	@Test
	public void conditionSyncStoresTheConditionAndWaitsSevenDays() {
		Home home = signedInHome();
		// Sign-in triggers the condition sync; wait until the condition id is stored.
		TestSupport.waitFor(() -> UserSettings.retrieveConditionId(home).length() > 0);
		assertEquals("p10a3g1n0", UserSettings.retrieveConditionId(home));
		assertTrue(UserSettings.retrieveConditionLastUpdateTime(home) > 0);
		int asked = BackendServer.requests("/service/php_user_condition.php").size();
		// Backdated by six days, the next Home must not ask again, so the request count stays at
		// asked.
		UserSettings.storeConditionLastUpdateTime(home, System.currentTimeMillis() - DAY * 6);
		launchHome();
		settle();
		assertEquals(asked, BackendServer.requests("/service/php_user_condition.php").size());
		// At seven days the sync runs again, with exactly one more request.
		UserSettings.storeConditionLastUpdateTime(home, System.currentTimeMillis() - DAY * 7);
		launchHome();
		TestSupport.waitFor(() -> BackendServer.requests("/service/php_user_condition.php").size() > asked);
		assertEquals(asked + 1, BackendServer.requests("/service/php_user_condition.php").size());
	}

	@Test
	public void ratePromptComesAfterSevenLaunchesAndThreeDays() {
		Home first = StartTest.home();
		// StartTest.home counts as launch 1, and this loop adds launches 2 through 6, so no prompt
		// appears yet.
		for (int launch = 2; launch <= 6; launch++) {
			launchHome();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// three days have passed since the first launch
		first.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", System.currentTimeMillis() - DAY * 3).commit();
		Home seventh = launchHome();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(seventh.getString(R.string.APP_MARKET_URL_ANDROID), shadowOf(seventh).getNextStartedActivity().getDataString());
		// The recorded dialog is cleared so the last launch's null check is not met by the old
		// prompt.
		ShadowAlertDialog.reset();
		launchHome();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void screensAndClicksAreTrackedAndCrashesReported() throws Exception {
		Home home = StartTest.home();
		List<String> hits = GoogleAnalyticsTracker.getInstance().getHits();
		assertTrue(hits.get(hits.size() - 1).startsWith("pageview:/iPharmacyHome"));
		GridView first = (GridView) ((ScrollLayout) home.findViewById(R.id.scrollLayout)).getChildAt(0);
		// Position 5 of the first grid page logs the View BeWell event.
		first.performItemClick(null, 5, 5);
		assertTrue(GoogleAnalyticsTracker.getInstance().getHits().contains("event:iPharmacyHome|Features|View BeWell|0"));
		// The same click is also posted to track.php with mode BeWell in the background, hence the
		// wait.
		TestSupport.waitFor(() -> BackendServer.requests("/track.php").stream().anyMatch(r -> "BeWell".equals(r.get("mode"))));
		assertTrue(BackendServer.requests("/track.php").stream().anyMatch(r -> "BeWell".equals(r.get("mode"))));

		// An uncaught exception on a plain thread must produce a crash report carrying the stack
		// trace and this package's name.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("home-test crash");
		});
		crashing.start();
		crashing.join();
		List<Map<String, String>> reports = BackendServer.requests("/crash/report.php");
		assertTrue(reports.get(reports.size() - 1).get("stacktrace").contains("home-test crash"));
		assertEquals(app().getPackageName(), reports.get(reports.size() - 1).get("package_name"));
	}

	@Test
	public void homeRegistersTheDeviceForPushMessages() {
		Home home = StartTest.home();
		// Registration runs in the service. Afterwards the id is stored, marked as sent, known to
		// the backend, and sent with the device's user id.
		runGcmService();
		String regId = GCMRegistrar.getRegistrationId(home);
		assertTrue(regId.length() > 0);
		assertTrue(GCMRegistrar.isRegisteredOnServer(home));
		assertTrue(BackendServer.start().gcmRegistrations.containsKey(regId));
		List<Map<String, String>> sent = BackendServer.requests("/gcm/register");
		assertEquals(String.valueOf(BackendServer.deviceUserId(0)), sent.get(sent.size() - 1).get("userId"));

		// an id the app server has not taken yet is sent again by the next Home
		GCMRegistrar.setRegisteredOnServer(home, false);
		launchHome();
		TestSupport.waitFor(() -> GCMRegistrar.isRegisteredOnServer(home));
		assertTrue(GCMRegistrar.isRegisteredOnServer(home));
		// Exactly one more register call is made for the resend.
		assertEquals(sent.size() + 1, BackendServer.requests("/gcm/register").size());
	}

	@Test
	public void aPushedMessageIsStoredNotifiedAndShownOnHome() {
		Home home = StartTest.home();
		runGcmService();
		// Type 1 is a plain message with a title, text, url and date. It is stored, notified and
		// shown on Home.
		push("1", "{\"title\":\"Flu shots\",\"message\":\"Free flu shots this week\",\"url\":\"\",\"date\":\"2013-01-05\"}");
		assertEquals(1, storedMessages());
		Notification n = posted();
		assertEquals("Flu shots", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Notification.DEFAULT_ALL, n.defaults); // Settings' default: sound, vibration and light
		assertEquals("Free flu shots this week", ((TextView) home.findViewById(R.id.gcm_message)).getText().toString());

		// Type 2 is a recall, and Home shows its company with the product description in
		// parentheses.
		push("2", "{\"date\":\"2013-01-06\",\"reason\":\"Label mix-up\",\"company\":\"Acme Pharma\",\"brandName\":\"Acme\","
				+ "\"productDescription\":\"Tablets\",\"companyReleaseLink\":\"http://localhost/recall.html\",\"photosLink\":\"\"}");
		assertEquals(2, storedMessages());
		assertEquals("Acme Pharma (Tablets)", ((TextView) home.findViewById(R.id.gcm_message)).getText().toString());
	}

	@Test
	public void switchedOffRecallsAreNeitherStoredNorNotified() {
		Home home = StartTest.home();
		runGcmService();
		NewsTest.tap(home, FeatureType.Settings);
		SettingsForm settings = TestSupport.follow(home, SettingsForm.class);
		// Switches the recall notification preference off through the settings screen.
		SettingsTest.choose(settings, R.string.key_recall_notification, -1);
		assertFalse(((CheckBoxPreference) settings.findPreference(settings.getString(R.string.key_recall_notification))).isChecked());
		push("2", "{\"date\":\"2013-01-06\",\"reason\":\"r\",\"company\":\"Acme\",\"brandName\":\"b\","
				+ "\"productDescription\":\"d\",\"companyReleaseLink\":\"http://localhost/r.html\",\"photosLink\":\"\"}");
		// An empty type 3 push is also sent, and neither push may be stored or notified.
		push("3", "{}");
		assertEquals(0, storedMessages());
		assertNull(posted());
	}

	@Test
	public void openingMessagesFromTheNotificationAndTheInbox() {
		ActivityController<Home> controller = homeController();
		Home home = controller.get();
		runGcmService();
		push("1", "{\"title\":\"Note\",\"message\":\"Pharmacy closed Monday\",\"url\":\"\",\"date\":\"2013-01-07\"}");
		Intent note = opened(posted());
		// A plain message's notification opens NotificationAlertDialog, which shows the title and
		// then the message with its date on a second line.
		assertEquals(NotificationAlertDialog.class.getName(), note.getComponent().getClassName());
		Robolectric.buildActivity(NotificationAlertDialog.class, note).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Note", shadowOf(dialog).getTitle().toString());
		assertEquals("Pharmacy closed Monday\n2013-01-07", shadowOf(dialog).getMessage().toString());

		push("2", "{\"date\":\"2013-01-08\",\"reason\":\"r\",\"company\":\"Acme\",\"brandName\":\"b\","
				+ "\"productDescription\":\"d\",\"companyReleaseLink\":\"http://localhost/recall.html\",\"photosLink\":\"\"}");
		// A recall's notification opens the news form, whose web view loads the company release
		// link.
		Intent recall = opened(posted());
		NotificationNewsForm news = Robolectric.buildActivity(NotificationNewsForm.class, recall).setup().get();
		assertEquals("http://localhost/recall.html", shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadedUrl());

		push("1", "{\"title\":\"Web\",\"message\":\"See our page\",\"url\":\"http://localhost/page.html\",\"date\":\"\"}");
		// The switcher shows the inbox with all three pushes. Tapping row 0 views the web
		// message's url.
		home.findViewById(R.id.switcher).performClick();
		ListView inbox = home.findViewById(R.id.notification_list);
		assertEquals(3, inbox.getAdapter().getCount());
		inbox.performItemClick(null, 0, 0);
		Intent web = TestSupport.nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://localhost/page.html", web.getDataString());

		// back on Home: read rows (the two opened above) are dimmed, the unread one stays black
		controller.pause().resume();
		// Each row is rebuilt from the adapter after resume, so its text color reflects the
		// current read state.
		int[] colors = new int[3];
		for (int i = 0; i < 3; i++) {
			View row = inbox.getAdapter().getView(i, null, inbox);
			colors[i] = ((TextView) row.findViewById(R.id.txt2)).getCurrentTextColor();
		}
		assertEquals(Color.BLACK, colors[0]);
		assertNotEquals(Color.BLACK, colors[1]);
		assertNotEquals(Color.BLACK, colors[2]);
	}

	@Test
	public void exitClearsTheCacheTearsDownGcmAndEndsTheProcess() throws Exception {
		ActivityController<Home> controller = homeController();
		Home home = controller.get();
		// A file is placed in the cache folder so the test can see the exit remove it.
		File cached = new File(android.os.Environment.getExternalStorageDirectory(),
				com.galretia.util.StorageUtility.getCacheFolder(home) + "pill.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the system
		// Back asks whether to exit, and confirming finishes Home.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		// The receiver count before destroy lets the test require that teardown unregisters
		// exactly one receiver.
		int receivers = shadowOf(app()).getRegisteredReceivers().size();
		controller.pause().stop().destroy();
		assertFalse(cached.exists());
		assertEquals(receivers - 1, shadowOf(app()).getRegisteredReceivers().size());
		// The exit ends by killing the app's own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
