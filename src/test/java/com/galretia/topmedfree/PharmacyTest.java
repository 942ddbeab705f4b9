/*
 * Exercises the pharmacy finder, the discount card, price comparison and weekly deals, starting
 * from Home through PillIdTest's helpers and a simulated GPS fix. Pharmacy tab activities are
 * built from the content intents of PharmacyForm's tab host. Their rows or pins are then awaited
 * with TestSupport.waitFor, because stores arrive asynchronously. A criteria change goes through
 * the criteria button, the choice spinner and the ZIP field. It is checked in three places: the
 * requests the local backend logged, the "PharmacyLocationSettings" preferences and the redrawn
 * rows or pins. moveTo can be called in the middle of a test to move the device and watch the list
 * or map follow.
 */
package com.galretia.topmedfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.galretia.util.AppSettings;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.concurrent.CountDownLatch;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PharmacyTest {

	/** The device stands at 2150 Market St, San Francisco (Sunrise Pharmacy #40). */
	static Home homeAtMarketSt() {
		// The fix is given after Home is up, so the pharmacy screens opened later see this
		// position; its coordinates reach the backend as "37.766" and "-122.431", as
		// pharmaciesNearMeThenByZip checks.
		Home home = PillIdTest.home();
		moveTo(37.7660, -122.4310);
		return home;
	}

	/** Gives the device's GPS a new fix. */
	static void moveTo(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setTime(System.currentTimeMillis());
		// The fix goes through the shadow LocationManager, so any listener the app registered for
		// the GPS provider receives it.
		shadowOf(lm).simulateLocation(here);
	}

	/** Starts the activity of a tab the way the tab host would. */
	static <T extends Activity> T tab(TMTabActivity host, String tag, Class<T> expected) {
		// The content intent's class is checked against the expected one before building, so a tag
		// wired to another activity fails with a clear mismatch instead of a cast error.
		TabHost tabs = host.getTabHost();
		Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(expected.getName(), content.getComponent().getClassName());
		return Robolectric.buildActivity(expected, content).setup().get();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static double miles(ListView rows, int row) {
		String distance = text(rows.getAdapter().getView(row, null, rows), R.id.distance);
		// Keeps only digits and dots, so "(1.23 mi)" parses to 1.23; a distance text with no
		// digits leaves an empty string and parseDouble then throws NumberFormatException.
		return Double.parseDouble(distance.replaceAll("[^0-9.]", ""));
	}

	static ListView loadedList(NearbyPharmListForm list) {
		ListView rows = list.findViewById(R.id.prod_list);
		// An adapter appears only once the first store load has finished, so callers can read rows
		// right away.
		TestSupport.waitFor(() -> rows.getAdapter() != null);
		return rows;
	}

	static void searchZip(PharmacyForm form, String zip) {
		// The steps follow a user's order: open the criteria panel, select spinner position 1 (the
		// choice later seen saved as "ZIP"), type the code and tap search, which reads the spinner
		// and the field.
		form.findViewById(R.id.criteria).performClick();
		((Spinner) form.findViewById(R.id.sp_choice)).setSelection(1);
		((EditText) form.findViewById(R.id.et_zip)).setText(zip);
		form.findViewById(R.id.ib_search).performClick();
	}

	@Test
	public void pharmaciesNearMeThenByZip() {
		PharmacyForm form = PillIdTest.tile(homeAtMarketSt(), FeatureType.Pharmacy, PharmacyForm.class);
		assertEquals("My current location", text(form.getWindow().getDecorView(), R.id.tv_result));
		NearbyPharmListForm list = tab(form, "tab1", NearbyPharmListForm.class);
		ListView rows = loadedList(list);
		// Proves the request used the device's position, at three decimal places.
		assertTrue(backend.BackendServer.requests("/service/php_lbs_store.php").stream()
				.anyMatch(sent -> "37.766".equals(sent.get("lat")) && "-122.431".equals(sent.get("lon"))));
		assertEquals(3, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("Sunrise Pharmacy #40", text(first, R.id.name));
		// The first row is the store at the device's own position, hence "(0.0 mi)".
		assertEquals("(0.0 mi)", text(first, R.id.distance));
		assertEquals("San Francisco, CA 94114", text(first, R.id.citystate));
		// Row 1 lies above zero and not beyond row 2, which with row 0 at 0.0 shows the rows are
		// sorted by distance.
		assertTrue(miles(rows, 1) > 0 && miles(rows, 1) <= miles(rows, 2)); // nearest first

		// No user action follows: waitFor polls until the first row names the store near the new
		// position, proving the new fix alone caused the fetch.
		moveTo(40.7527, -73.9950); // the list follows the device to New York
		TestSupport.waitFor(() -> text(rows.getAdapter().getView(0, null, rows), R.id.name).startsWith("Greenleaf Pharmacy #51"));
		assertEquals("Greenleaf Pharmacy #51", text(rows.getAdapter().getView(0, null, rows), R.id.name));

		searchZip(form, "10001");
		// ZIP results are recognised by a GONE distance view, so the wait ends only once the ZIP
		// rows have replaced the location rows.
		TestSupport.waitFor(() -> rows.getAdapter().getView(0, null, rows).findViewById(R.id.distance).getVisibility() == View.GONE);
		assertEquals("10001", PillIdTest.last("/service/php_lbs_store.php").get("zip"));
		assertEquals("Zip Code (USA only): 10001", text(form.getWindow().getDecorView(), R.id.tv_result));
		// Mode 0 is MODE_PRIVATE; the saved pair of criteria and value is what the screen keeps
		// for a later visit.
		SharedPreferences prefs = form.getSharedPreferences("PharmacyLocationSettings", 0);
		assertEquals("ZIP", prefs.getString("criteria", null));
		assertEquals("10001", prefs.getString("value", null));
		assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.distance).getVisibility());
	}

	@Test
	public void listFollowsTheDeviceAfterTheUserComesBackAndClosedTabsStopListening() {
		PharmacyForm form = PillIdTest.tile(homeAtMarketSt(), FeatureType.Pharmacy, PharmacyForm.class);
		ActivityController<NearbyPharmListForm> list = Robolectric.buildActivity(NearbyPharmListForm.class,
				shadowOf(shadowOf(form.getTabHost()).getSpecByTag("tab1")).getContentAsIntent()).setup();
		ListView rows = loadedList(list.get());
		// Cycles the list through leaving the screen and coming back. The block's move and refetch
		// run inside TestSupport.connectionsOnUiThread, and what that helper returns must print as
		// "[]", an empty list.
		list.pause().stop().restart().start().resume(); // the user leaves the screen and comes back
		assertEquals("[]", TestSupport.connectionsOnUiThread(() -> {
			moveTo(40.7527, -73.9950);
			TestSupport.waitFor(() -> text(rows.getAdapter().getView(0, null, rows), R.id.name).startsWith("Greenleaf Pharmacy #51"));
		}).toString());
		assertEquals("Greenleaf Pharmacy #51", text(rows.getAdapter().getView(0, null, rows), R.id.name));

		ActivityController<NearbyPharmMapForm> map = Robolectric.buildActivity(NearbyPharmMapForm.class,
				shadowOf(shadowOf(form.getTabHost()).getSpecByTag("tab2")).getContentAsIntent()).setup();
		Intent change = new Intent(PharmacyForm.CHANGE_CRITERIA_ACTION);
		// The receivers for CHANGE_CRITERIA_ACTION are counted while both tabs are alive;
		// destroying the list and the map must remove exactly two, one per tab.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();
		list.pause().stop().destroy();
		map.pause().stop().destroy();
		assertEquals(receivers - 2, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
	}

	@Test
	public void badZipIsRefusedAndEmptyZipShowsNoPharmacy() {
		PharmacyForm form = PillIdTest.tile(homeAtMarketSt(), FeatureType.Pharmacy, PharmacyForm.class);
		NearbyPharmListForm list = tab(form, "tab1", NearbyPharmListForm.class);
		ListView rows = loadedList(list);
		int sent = backend.BackendServer.requests("/service/php_lbs_store.php").size();
		// A three-digit ZIP is refused with a toast and nothing is written to the preferences.
		searchZip(form, "123");
		assertEquals("Invalid Zip Code.", ShadowToast.getTextOfLatestToast());
		assertFalse(form.getSharedPreferences("PharmacyLocationSettings", 0).contains("criteria"));

		searchZip(form, "99999");
		TestSupport.waitFor(() -> rows.getAdapter() == null);
		// Counting from before both searches, exactly one new request proves that "123" was never
		// sent and that "99999" was. Its empty answer clears the adapter, and the empty view then
		// shows the 20-mile message.
		assertEquals(sent + 1, backend.BackendServer.requests("/service/php_lbs_store.php").size());
		assertEquals(View.VISIBLE, rows.getEmptyView().getVisibility());
		assertTrue(((TextView) rows.getEmptyView()).getText().toString().contains("No pharmacy found within 20 miles"));
	}

	@Test
	public void mapShowsPinsAndTheTappedPinOpensDetails() {
		PharmacyForm form = PillIdTest.tile(homeAtMarketSt(), FeatureType.Pharmacy, PharmacyForm.class);
		NearbyPharmMapForm map = tab(form, "tab2", NearbyPharmMapForm.class);
		MapView mapView = map.findViewById(R.id.mapView);
		// Passing null as the old layer accepts the first pin overlay that appears, since no
		// overlay equals null.
		ItemizedOverlay<?> pins = pins(mapView, null);
		assertEquals(2, mapView.getOverlays().size()); // my location and the pins
		// Three pins, one per store returned for the device's position.
		assertEquals(3, pins.size());

		// Tap just above the point of the nearest store's pin, in the middle of the map.
		OverlayItem item = pins.getItem(0);
		android.graphics.Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		long now = SystemClock.uptimeMillis();
		// Down and up share one timestamp and one position, so the map receives a tap rather than
		// a drag.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		// The bubble is the map's first child; it shows the pin's title and the distance followed
		// by the address, and clicking it starts the details screen with the pin's title as the
		// name extra.
		View bubble = mapView.getChildAt(0);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals(item.getTitle(), text(bubble, R.id.map_bubbleTitle));
		assertEquals("(0.0 mi) 2150 Market St, San Francisco, CA, 94114", text(bubble, R.id.map_bubbleText));
		bubble.performClick();
		Intent info = TestSupport.nextStarted(map);
		assertEquals(NearbyPharmInfoForm.class.getName(), info.getComponent().getClassName());
		assertEquals(item.getTitle(), info.getStringExtra("name"));

		// Each click of the locater moves the map to the next mode, traffic, then satellite, then
		// back to normal, so three clicks restore the starting mode.
		map.findViewById(R.id.locater).performClick();
		assertEquals("Traffic mode", ShadowToast.getTextOfLatestToast());
		map.findViewById(R.id.locater).performClick();
		assertEquals("Satellite mode", ShadowToast.getTextOfLatestToast());
		map.findViewById(R.id.locater).performClick();
		assertEquals("Normal mode", ShadowToast.getTextOfLatestToast());

		searchZip(form, "94114");
		searchZip(form, "10001"); // the map tab follows the new criteria too, the last of two at once
		// Waits for a pin overlay other than the earlier one, which means the layer has been
		// replaced by a later load.
		ItemizedOverlay<?> zipPins = pins(mapView, pins);
		CountDownLatch loaded = new CountDownLatch(1);
		// AsyncTask.execute with a Runnable uses the serial executor, so the latch falls only
		// after the tasks queued before it, and the pin layer read afterwards is the second
		// search's.
		AsyncTask.execute(loaded::countDown); // the loads run one after another, so this runs after both
		TestSupport.waitFor(() -> loaded.getCount() == 0);
		assertEquals(2, mapView.getOverlays().size());
		assertEquals("Greenleaf Pharmacy #51", zipPins.getItem(0).getTitle());
		assertEquals("360 W 34th St, New York, NY, 10001", zipPins.getItem(0).getSnippet());
	}

	/** The pin layer of the map, once it differs from the old one. */
	static ItemizedOverlay<?> pins(MapView mapView, ItemizedOverlay<?> old) {
		// A one-element array lets the lambda hand back its result, because locals captured by a
		// lambda must be effectively final. The loop keeps the last matching overlay it sees.
		ItemizedOverlay<?>[] pins = new ItemizedOverlay<?>[1];
		TestSupport.waitFor(() -> {
			for (Overlay o : mapView.getOverlays())
				if (o instanceof ItemizedOverlay && o != old) pins[0] = (ItemizedOverlay<?>) o;
			return pins[0] != null;
		});
		return pins[0];
	}

	@Test
	public void pharmacyDetailsCallAndDirections() {
		PharmacyForm form = PillIdTest.tile(homeAtMarketSt(), FeatureType.Pharmacy, PharmacyForm.class);
		NearbyPharmListForm list = tab(form, "tab1", NearbyPharmListForm.class);
		ListView rows = loadedList(list);
		// Row 1 is the second-nearest store; its details screen is then checked field by field.
		rows.performItemClick(null, 1, 1);
		NearbyPharmInfoForm info = TestSupport.follow(list, NearbyPharmInfoForm.class);
		View screen = info.getWindow().getDecorView();
		assertEquals("CareWay Drug #101", text(screen, R.id.name));
		assertEquals("3000 24th St", text(screen, R.id.add1));
		assertEquals("San Francisco, CA 94110", text(screen, R.id.citystate));
		assertEquals("(415) 555-0101", text(screen, R.id.phone));
		// Only the pattern "(1.x mi)" is checked, so the exact computed distance may vary in its
		// decimals.
		assertTrue(text(screen, R.id.distance).matches("\\(1\\.\\d+ mi\\)"));

		info.findViewById(R.id.btnCall).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:(415) 555-0101", call.getData().toString());
		info.findViewById(R.id.btnNav).performClick();
		// The directions address carries the store's coordinates as destination and the device's
		// as source, both at three decimals.
		assertEquals("http://maps.google.com/maps?daddr=37.752,-122.412&saddr=37.766,-122.431",
				shadowOf(info).getNextStartedActivity().getData().toString());

		// A store found by ZIP has no distance.
		Intent byZip = new Intent(info.getIntent()).putExtra("distance", 0.0);
		NearbyPharmInfoForm zipInfo = Robolectric.buildActivity(NearbyPharmInfoForm.class, byZip).setup().get();
		assertEquals(View.GONE, zipInfo.findViewById(R.id.distance).getVisibility());
	}

	@Test
	public void discountCardShowsTheCardIdAndInstructions() {
		Home home = PillIdTest.home();
		((RadioButton) home.findViewById(R.id.radio_button3)).performClick();
		assertEquals(DiscountForm.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
		PillIdSearchForm pillId = Robolectric.buildActivity(PillIdSearchForm.class).setup().get();
		pillId.findViewById(R.id.showcard).performClick();
		assertEquals(DiscountForm.class.getName(), TestSupport.nextStarted(pillId).getComponent().getClassName());
		DiscountForm form = PillIdTest.tile(home, FeatureType.DiscountCard, DiscountForm.class);
		DiscountCardForm card = tab(form, "tab1", DiscountCardForm.class);
		TextView cardId = card.findViewById(R.id.cardId);
		// The card id begins as the all-zero "PHM000000" until the backend answers, so the test
		// waits for it to change before checking the PHM-plus-six-digits format.
		TestSupport.waitFor(() -> !cardId.getText().toString().equals("PHM000000"));
		assertTrue(cardId.getText().toString().matches("PHM\\d{6}"));
		assertNotEquals("PHM000000", cardId.getText().toString());
		// The card request must carry this device's id, compared as a string.
		assertEquals(String.valueOf(AppSettings.getDeviceId(card)),
				PillIdTest.last("/service/rxcard_id.php").get("device_id"));

		DiscountCardInfoForm info = tab(form, "tab2", DiscountCardInfoForm.class);
		assertTrue(info.getWindow().getDecorView().isShown());
	}

	@Test
	public void comparePricesFromHomeAndFromTheDrugSummary() {
		Home home = PillIdTest.home();
		BestPriceForm prices = PillIdTest.tile(home, FeatureType.BestPrice, BestPriceForm.class);
		WebView web = prices.findViewById(R.id.webview);
		assertEquals(prices.getString(R.string.BEST_PRICE_URL), shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("page 1");
		shadowOf(web).pushEntryToHistory("page 2");
		// onKeyDown is called directly. A single goBack call with the form still open shows that
		// back walks the WebView history while it has entries.
		prices.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(prices.isFinishing());

		Intent summary = new Intent(home, SectionDetailView.class).putExtra("drugid", 10001);
		SectionDetailView detail = Robolectric.buildActivity(SectionDetailView.class, summary).setup().get();
		View icon = detail.findViewById(R.id.bestprice);
		TestSupport.waitFor(() -> detail.goodrxUrl != null); // the drug's price link has come
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		BestPriceForm drugPrices = TestSupport.follow(detail, BestPriceForm.class);
		// The drug's price page must carry the summary's drugid, 10001, as its drug_id query.
		assertTrue(shadowOf((WebView) drugPrices.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/pages/bestprice.html?drug_id=10001"));
	}

	@Test
	public void weeklyDealsShowTheDealsPage() {
		// home() runs only for its install steps; the deals form is then built directly without a
		// tile.
		PillIdTest.home();
		WeeklyDealsForm deals = Robolectric.buildActivity(WeeklyDealsForm.class).setup().get();
		WebView web = deals.findViewById(R.id.webview);
		assertEquals(deals.getString(R.string.WEEKLY_DEAL_URL), shadowOf(web).getLastLoadedUrl());
	}
}
