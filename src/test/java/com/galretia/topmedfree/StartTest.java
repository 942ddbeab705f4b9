/*
 * Checks the launch path and the Home screen. The first launch builds both databases, and a second
 * launch goes to Home. Every grid tile and bottom-menu button opens its screen, the page dots
 * follow a swipe, the switcher toggles the notification list, and Back asks before exiting. home()
 * performs the first launch through TestSupport.install(), then launches LoadingForm again and
 * follows it to Home, so each Home test starts from an installed device.
 */
package com.galretia.topmedfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galretia.controls.PageIndicatorLayout;
import com.galretia.controls.ScrollLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** A device after its first launch, launched again: LoadingForm goes to Home. */
	static Home home() {
		// install() has already run the first launch, so this LoadingForm run is the second one.
		TestSupport.install();
		Activity loading = Robolectric.buildActivity(LoadingForm.class).setup().get();
		return TestSupport.follow(loading, Home.class);
	}

	@Test
	public void firstLaunchBuildsDatabasesAndReachesAccountScreen() {
		UserLoadingForm account = TestSupport.install();
		assertTrue(DBHelper.checkDB(account));
		assertTrue(new DBHelper(account).checkFavoriteDatabase());
	}

	@Test
	public void secondLaunchGoesToHome() {
		TestSupport.install();
		Activity loading = Robolectric.buildActivity(LoadingForm.class).setup().get();
		assertEquals(Home.class.getName(), TestSupport.nextStarted(loading).getComponent().getClassName());
	}

	@Test
	public void everyHomeTileOpensItsScreen() {
		// The insertion-ordered map ties each tile label to the screen it must open; the label
		// also serves as the assertion message.
		Map<String, Class<? extends Activity>> screens = new LinkedHashMap<String, Class<? extends Activity>>();
		screens.put("My Meds Reminder", MyMedsForm.class);
		screens.put("Discount Card", DiscountForm.class);
		screens.put("Pill Identifier", PillIdSearchForm.class);
		screens.put("Drug Search", DrugSearchForm.class);
		screens.put("Pharmacies", PharmacyForm.class);
		screens.put("Berkeley Wellness", BeWellForm.class);
		screens.put("Recalls & Alerts", DrugNewsForm.class);
		screens.put("Compare Rx Price", BestPriceForm.class);
		screens.put("Settings", SettingsForm.class);
		screens.put("Barcode Scanner", BarcodeScannerForm.class);
		screens.put("FAQ", FaqForm.class);
		screens.put("Information", InfoForm.class);
		Home home = home();
		ScrollLayout pages = home.findViewById(R.id.scrollLayout);
		assertEquals(2, pages.getChildCount());
		int tiles = 0;
		for (int p = 0; p < pages.getChildCount(); p++) {
			GridView grid = (GridView) pages.getChildAt(p);
			// tiles counts every tile on both pages, and the final check compares it with the
			// twelve expected labels.
			for (int i = 0; i < grid.getAdapter().getCount(); i++, tiles++) {
				View tile = grid.getAdapter().getView(i, null, grid);
				String label = ((TextView) tile.findViewById(R.id.tvAppName)).getText().toString();
				// The clicked view is built fresh from the adapter; follow then checks which
				// activity the click started.
				grid.performItemClick(tile, i, i);
				assertEquals(label, screens.get(label), TestSupport.follow(home, screens.get(label)).getClass());
			}
		}
		assertEquals(screens.size(), tiles);
	}

	@Test
	public void pageDotsFollowThePager() {
		Home home = home();
		ScrollLayout pager = home.findViewById(R.id.scrollLayout);
		PageIndicatorLayout dots = home.findViewById(R.id.pageControl);
		assertEquals(2, dots.getChildCount());
		// A synthetic swipe: down 10 px from the right edge, four moves each x/5 further left,
		// then up at x = 10. For a width of 480, x = 470 and the moves go to 376, 282, 188 and 94.
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		int x = pager.getWidth() - 10;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * x / 5, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		ImageView second = (ImageView) dots.getChildAt(1);
		// The second dot showing the focused drawable means the pager moved to page two.
		assertEquals(R.drawable.page_indicator_focused, shadowOf(second.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void switcherShowsTheEmptyNotificationList() {
		Home home = home();
		ListView list = home.findViewById(R.id.notification_list);
		home.findViewById(R.id.switcher).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.features).getVisibility());
		// Row 0 of the list is expected to carry the empty-list message, found as the first text
		// in that row's view tree.
		View header = list.getAdapter().getView(0, null, list);
		// String.valueOf turns a null from textOf into "null", so a missing text fails the
		// contains check instead of throwing.
		assertTrue(String.valueOf(textOf(header)).contains("No notification message."));
		home.findViewById(R.id.switcher).performClick();
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void bottomMenuOpensItsFiveScreens() {
		Home home = home();
		RadioGroup menu = home.findViewById(R.id.main_radio);
		int[] buttons = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4 };
		Class<?>[] screens = { Home.class, MyMedsForm.class, PillIdSearchForm.class, DiscountForm.class, InfoForm.class };
		for (int i = 0; i < buttons.length; i++) {
			// Checking a radio button starts its screen, including Home itself for the first
			// button.
			menu.check(buttons[i]);
			assertEquals(screens[i].getName(), TestSupport.nextStarted(home).getComponent().getClassName());
		}
	}

	@Test
	public void backOnHomeAsksBeforeExit() {
		Home home = home();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure to exit?", shadowOf(dialog).getMessage().toString());
		// The negative button dismisses the dialog; waitFor idles until it is closed, and Home
		// must not be finishing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> !dialog.isShowing());
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());
	}

	/**
	 * Searches depth-first and returns the text of the first TextView it meets, even an empty one.
	 * It returns null when the tree has no TextView.
	 */
	private static CharSequence textOf(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText();
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				CharSequence text = textOf(((android.view.ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
