/*
 * Robolectric tests that drive the account screens (loading, registration and sign-in) against a
 * local backend. Helpers install the app, click through to a form, fill its fields, and read back
 * the error panel, the stored user id and the requests the backend recorded. Server answers arrive
 * off the UI thread, so the tests poll with TestSupport.waitFor before asserting on them. Tests
 * cover successful and refused registration and sign-in, the anonymous "register later" path, link
 * targets, the exit prompt, and build-dependent labels.
 */
package com.galretia.topmedfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.galretia.util.GoogleAnalyticsTrackerUtility;
import com.tapjoy.TapjoyConnect;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static void type(Activity form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	/**
	 * Fails unless the error panel is visible, then returns its message text.
	 */
	private static String panel(Activity form) {
		assertEquals(View.VISIBLE, form.findViewById(R.id.errorInfo).getVisibility());
		return ((TextView) form.findViewById(R.id.error_msg)).getText().toString();
	}

	/**
	 * Reads USER_ID from the "UserSettings" preferences; 0 means no account was saved.
	 */
	private static int storedUserId(Activity act) {
		return act.getSharedPreferences("UserSettings", 0).getInt("USER_ID", 0);
	}

	/**
	 * Starts from a fresh install and opens registration through the Register button.
	 */
	private static UserRegistrationInfoForm registrationForm() {
		UserLoadingForm start = TestSupport.install();
		start.findViewById(R.id.btnReg).performClick();
		return TestSupport.follow(start, UserRegistrationInfoForm.class);
	}

	/**
	 * One index selects profession, age and gender at once; index 0 is the 'none' entry that the
	 * form refuses. The cb2 box is the terms agreement, which is ticked here.
	 */
	private static void fill(UserRegistrationInfoForm form, String name, String email, String pwd, String confirm, int choice) {
		type(form, R.id.userName, name);
		type(form, R.id.email, email);
		type(form, R.id.pwd, pwd);
		type(form, R.id.conPwd, confirm);
		((Spinner) form.findViewById(R.id.profession)).setSelection(choice);
		((Spinner) form.findViewById(R.id.age)).setSelection(choice);
		((Spinner) form.findViewById(R.id.gender)).setSelection(choice);
		((CheckBox) form.findViewById(R.id.cb2)).setChecked(true);
	}

	static UserSignInForm signInForm() {
		UserLoadingForm start = TestSupport.install();
		start.findViewById(R.id.btnSig).performClick();
		return TestSupport.follow(start, UserSignInForm.class);
	}

	@Test
	public void registerStoresTheNewUserAndOpensHome() {
		UserRegistrationInfoForm form = registrationForm();
		fill(form, "newbie", "newbie@mail.example", "secret12", "secret12", 2);
		// Clears the cached profession so the wait below sees the value Home looks up, not one
		// left from an earlier test.
		ReflectionHelpers.setStaticField(GoogleAnalyticsTrackerUtility.class, "profession", null);
		form.findViewById(R.id.btnCreateAccount).performClick();
		TestSupport.follow(form, Home.class);
		// Home looks the new user's profession up once, for the page views.
		TestSupport.waitFor(() -> GoogleAnalyticsTrackerUtility.getProfession() != null);
		// Spinner choice 2 on the profession list is "Nurse".
		assertEquals("Nurse", GoogleAnalyticsTrackerUtility.getProfession());
		assertEquals("Registration succeed!", ShadowToast.getTextOfLatestToast());
		int id = storedUserId(form);
		assertTrue(id > 0);
		assertEquals(id, ((TMApplication) form.getApplication()).getUserId());
		assertEquals("newbie", ((TMApplication) form.getApplication()).getUserName());
		java.util.List<java.util.Map<String, String>> calls = BackendServer.requests("/func/http_call_register.php");
		// Takes the newest register call, because earlier tests may have sent their own.
		java.util.Map<String, String> sent = calls.get(calls.size() - 1);
		// The same choice 2 on the age list goes out as pf_age "3".
		assertEquals("3", sent.get("pf_age"));
		assertEquals("1", sent.get("pf_notification"));
		// the next start of the account screen goes straight to Home
		Activity again = Robolectric.buildActivity(UserLoadingForm.class).setup().get();
		assertEquals(Home.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void registrationIsRefusedByTheFormOrTheServer() {
		UserRegistrationInfoForm form = registrationForm();
		// Counts register calls up front, so the check after the refusals shows that none of them
		// reached the server.
		int sent = BackendServer.requests("/func/http_call_register.php").size();
		fill(form, "ab", "not-an-address", "12345", "123456", 0);
		form.findViewById(R.id.btnCreateAccount).performClick();
		assertEquals("* The Username you entered is too short.\n"
				+ "* The E-mail address you entered is not valid.\n"
				+ "* The Password you entered is too short.\n"
				+ "* The Password and Confirm password you entered are not consistent.\n"
				+ "* The Profession field cannot be 'none'.\n"
				+ "* The Age field cannot be 'none'.\n"
				+ "* The Gender field cannot be 'none'.", panel(form));
		((CheckBox) form.findViewById(R.id.cb2)).setChecked(false);
		form.findViewById(R.id.btnCreateAccount).performClick();
		// With the terms box unticked, the form shows an alert instead of only the panel.
		assertEquals("Must agree MedConnections registration terms to register!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(sent, BackendServer.requests("/func/http_call_register.php").size());

		// The fields are valid now, but "demo" already exists on the backend, so the refusal comes
		// from the server and is awaited.
		fill(form, "demo", "demo2@mail.example", "secret12", "secret12", 1);
		form.findViewById(R.id.btnCreateAccount).performClick();
		TestSupport.waitFor(() -> panel(form).contains("taken"));
		assertEquals("* The user name demo is already taken.", panel(form));
		assertEquals(0, storedUserId(form));
	}

	@Test
	public void signInWithRightPasswordOpensHome() {
		UserSignInForm form = signInForm();
		type(form, R.id.username, "demo");
		type(form, R.id.pwd, "demo1234");
		form.findViewById(R.id.btnSig).performClick();
		TestSupport.follow(form, Home.class);
		assertEquals("Sign in succeeded!", ShadowToast.getTextOfLatestToast());
		// 1001 is the id the backend holds for the demo account.
		assertEquals(1001, storedUserId(form));
		assertEquals(1001, ((TMApplication) form.getApplication()).getUserId());
	}

	@Test
	public void signInIsRefusedForEmptyFieldsAndWrongPassword() {
		UserSignInForm form = signInForm();
		int sent = BackendServer.requests("/func/http_call_func.php").size();
		// Both fields are empty, so the form refuses locally and sends nothing.
		form.findViewById(R.id.btnSig).performClick();
		assertEquals("* Please enter Username.\n* Please enter Password.", panel(form));
		assertEquals(sent, BackendServer.requests("/func/http_call_func.php").size());

		type(form, R.id.username, "demo");
		type(form, R.id.pwd, "wrong-one");
		form.findViewById(R.id.btnSig).performClick();
		// A wrong password is refused by the server; the panel is awaited because the answer
		// arrives off the UI thread.
		TestSupport.waitFor(() -> panel(form).contains("Invalid"));
		assertEquals("* Invalid user name or password", panel(form));
		assertEquals(0, storedUserId(form));
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void registerLaterKeepsTheAnonymousIdForTheSession() {
		UserLoadingForm start = TestSupport.install();
		start.findViewById(R.id.btnRegisterLater).performClick();
		TestSupport.follow(start, Home.class);
		TMApplication app = (TMApplication) start.getApplication();
		// Without an account, the session takes the device's anonymous id from the backend, and
		// nothing is written to preferences.
		assertEquals(BackendServer.deviceUserId(0), app.getUserId());
		assertEquals("[Anonymous]", app.getUserName());
		assertEquals(0, storedUserId(start));

		UserSignInForm form = Robolectric.buildActivity(UserSignInForm.class).setup().get();
		// The sign-in form's own "register later" link behaves the same way and also stores
		// nothing.
		form.findViewById(R.id.registerlater).performClick();
		TestSupport.follow(form, Home.class);
		assertEquals(0, storedUserId(form));
	}

	@Test
	public void aScreenOpenedWithNoUserIdFetchesItOffTheUiThread() {
		TMApplication app = (TMApplication) TestSupport.install().getApplication();
		// A zero id forces the next account screen to fetch one.
		app.setUserId(0);
		ReflectionHelpers.setStaticField(GoogleAnalyticsTrackerUtility.class, "profession", null);
		// Records every connection opened on the UI thread while the block runs; the empty list
		// asserted below shows the id fetch ran elsewhere.
		List<String> onUiThread = TestSupport.connectionsOnUiThread(() -> {
			Robolectric.buildActivity(UserLoadingForm.class).setup();
			TestSupport.waitFor(() -> app.getUserId() != 0);
		});
		assertEquals(BackendServer.deviceUserId(0), app.getUserId());
		assertEquals("[]", onUiThread.toString());
	}

	@Test
	public void linksOpenTermsPrivacyForgotPasswordAndTheOtherForm() {
		UserRegistrationInfoForm form = registrationForm();
		form.findViewById(R.id.terms).performClick();
		// Terms and privacy open the same web-view screen, which loads a different URL for each.
		WebView terms = TestSupport.follow(form, UserRegistrationTermsPrivacyForm.class).findViewById(R.id.webview);
		assertEquals(form.getString(R.string.TERMS_URL), shadowOf(terms).getLastLoadedUrl());
		form.findViewById(R.id.privacy).performClick();
		WebView privacy = TestSupport.follow(form, UserRegistrationTermsPrivacyForm.class).findViewById(R.id.webview);
		assertEquals(form.getString(R.string.PRIVACY_URL), shadowOf(privacy).getLastLoadedUrl());

		form.findViewById(R.id.signintxt).performClick();
		UserSignInForm signIn = TestSupport.follow(form, UserSignInForm.class);
		signIn.findViewById(R.id.forgottxt).performClick();
		// Forgot-password leaves the app and hands SEND_PWD_URL to a browser through ACTION_VIEW.
		Intent browser = TestSupport.nextStarted(signIn);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(signIn.getString(R.string.SEND_PWD_URL), browser.getDataString());
		signIn.findViewById(R.id.registertxt).performClick();
		TestSupport.follow(signIn, UserRegistrationInfoForm.class);
	}

	@Test
	public void backOnTheAccountScreenAsksThenExits() {
		UserLoadingForm start = TestSupport.install();
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to exit?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming exit kills the process; the kill is polled for before the assert.
		TestSupport.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void testModeLabelAndTapjoyFollowTheBuild() {
		UserLoadingForm start = TestSupport.install();
		assertEquals(View.GONE, start.findViewById(R.id.testMode).getVisibility());
		assertEquals("YOUR_FREE_APP_ID", TapjoyConnect.getTapjoyConnectInstance().getAppID());
		// Marking the shared ApplicationInfo debuggable switches test mode on, which the next
		// account screen shows through its label.
		start.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		UserLoadingForm debug = Robolectric.buildActivity(UserLoadingForm.class).setup().get();
		assertEquals(View.VISIBLE, debug.findViewById(R.id.testMode).getVisibility());
		assertFalse(com.galretia.util.AppSettings.isPaid(debug));
	}
}
