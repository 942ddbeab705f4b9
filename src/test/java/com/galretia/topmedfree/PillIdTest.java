/*
 * Covers pill identification by shape, color, score and imprint, paging of search results, pill
 * images and their downloads, and NDC lookup by typed or scanned code. The helpers here are also
 * used by PharmacyTest: home() installs and launches to Home, tile() clicks a feature tile and
 * follows to the screen it opens, and last() returns the latest request the local backend logged
 * on a path. search() clicks search, follows to the result form and waits until either an alert
 * appears or rows arrive, so callers must check which of the two happened. alert() treats a
 * progress dialog as no alert, so a loading spinner does not end that wait early.
 */
package com.galretia.topmedfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galretia.controls.MyViewGroup;
import com.galretia.phpjson.Pill;
import com.google.zxing.client.android.CaptureActivity;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PillIdTest {

	/** Second launch of an installed app: Home. */
	static Home home() {
		TestSupport.install();
		return TestSupport.follow(Robolectric.buildActivity(LoadingForm.class).setup().get(), Home.class);
	}

	/** Taps the Home tile of the given feature and starts the screen it opens. */
	static <T extends Activity> T tile(Home home, FeatureType type, Class<T> expected) {
		// Walks each page's adapter in order and clicks the first tile of the given type. fail()
		// throws, so the return null after it is never reached and only satisfies the compiler.
		ViewGroup pages = home.findViewById(R.id.scrollLayout);
		for (int p = 0; p < pages.getChildCount(); p++) {
			GridView grid = (GridView) pages.getChildAt(p);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (((FeatureItem) grid.getAdapter().getItem(i)).mFeatureType == type) {
					grid.performItemClick(null, i, i);
					return TestSupport.follow(home, expected);
				}
			}
		}
		fail("no tile " + type);
		return null;
	}

	/** The last request the backend stand-in got on that path. */
	static Map<String, String> last(String path) {
		List<Map<String, String>> all = BackendServer.requests(path);
		// Returns null when the path got no request, so a caller that calls get() on the result
		// needs at least one request to have been made.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Yields null both when no dialog has been shown and when the latest one is a progress
		// dialog; otherwise it yields that dialog's message text.
		return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
	}

	static PillIdSearchForm pillForm() {
		return tile(home(), FeatureType.PillIdentifier, PillIdSearchForm.class);
	}

	/**
	 * Sets the wheel's index directly, without scrolling; index 0 is the cleared position, as the
	 * reset test shows.
	 */
	static void pick(Activity form, int wheel, int index) {
		((WheelView) form.findViewById(wheel)).setCurrentItem(index);
	}

	static PillIdSearchResultForm search(PillIdSearchForm form) {
		form.findViewById(R.id.search).performClick();
		PillIdSearchResultForm result = TestSupport.follow(form, PillIdSearchResultForm.class);
		// The wait ends on either outcome: an alert such as no match or failure, or a non-empty
		// adapter.
		TestSupport.waitFor(() -> alert() != null || result.mAdapter.getCount() > 0);
		return result;
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_txt)).getText().toString();
	}

	@Test
	public void identifyPillByShapeColorAndImprint() {
		Home home = home();
		((RadioButton) home.findViewById(R.id.radio_button2)).performClick();
		assertEquals(PillIdSearchForm.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
		PillIdSearchForm form = tile(home, FeatureType.PillIdentifier, PillIdSearchForm.class);
		pick(form, R.id.shape, 1); // round
		((EditText) form.findViewById(R.id.imprint)).setText("lip 5");

		PillIdSearchResultForm result = search(form);
		Map<String, String> sent = last("/service/php_pill_id_search.php");
		assertEquals("25", sent.get("shapeId"));
		// The color wheel left at index 0 is sent as an empty colorId rather than being left out.
		assertEquals("", sent.get("colorId"));
		assertEquals("lip 5", sent.get("imprint"));
		assertEquals("3 match(es) found", title(result));
		ListView list = result.findViewById(R.id.prod_list);
		View row = result.mAdapter.getView(0, null, list);
		assertEquals("1. Lipitor", ((TextView) row.findViewById(R.id.txt)).getText().toString());
		assertEquals("Shape: Round", ((TextView) row.findViewById(R.id.txt1)).getText().toString());
		assertEquals("Color: White", ((TextView) row.findViewById(R.id.txt2)).getText().toString());
		// The row keeps its image address in the view's tag, ending with the drug's small image
		// name.
		assertTrue(row.findViewById(R.id.imageid).getTag().toString().endsWith("/drugimages/sm/d10001s0.png"));
		// A single page of three matches gets no "more" footer.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void searchNeedsTwoCriteriaAndResetAndClearEmptyThem() {
		PillIdSearchForm form = pillForm();
		EditText imprint = form.findViewById(R.id.imprint);
		imprint.setText("LIP");
		form.findViewById(R.id.search).performClick();
		// Imprint alone is one criterion, so the search is refused with an alert and no activity
		// is started.
		assertEquals("Please use at least two criteria from: Imprint, Shape and Color.", alert());
		assertNull(shadowOf(form).getNextStartedActivity());

		pick(form, R.id.shape, 3);
		pick(form, R.id.color, 2);
		pick(form, R.id.score, 1);
		// delete empties only the imprint and leaves the wheels as they are; reset then also sets
		// all three wheels back to index 0.
		form.findViewById(R.id.delete).performClick();
		assertEquals("", imprint.getText().toString());
		assertEquals(3, ((WheelView) form.findViewById(R.id.shape)).getCurrentItem());
		imprint.setText("LIP");
		form.findViewById(R.id.reset).performClick();
		assertEquals("", imprint.getText().toString());
		for (int wheel : new int[] { R.id.shape, R.id.color, R.id.score })
			assertEquals(0, ((WheelView) form.findViewById(wheel)).getCurrentItem());
	}

	@Test
	public void wheelDrawsTheChosenItemWholeInItsMiddle() {
		PillIdSearchForm form = pillForm();
		pick(form, R.id.shape, 1);
		WheelView wheel = form.findViewById(R.id.shape);
		TestSupport.waitFor(() -> !wheel.isLayoutRequested());
		// Child 2 is the chosen row: its centre must match the wheel's centre, and children 1 and
		// 3 must touch it with no gap or overlap.
		View chosen = wheel.getChildAt(2);
		assertEquals(64, chosen.getHeight()); // the pill row's own height, at mdpi
		assertEquals(wheel.getHeight() / 2, chosen.getTop() + chosen.getHeight() / 2);
		assertEquals(chosen.getTop(), wheel.getChildAt(1).getBottom());
		assertEquals(chosen.getBottom(), wheel.getChildAt(3).getTop());
	}

	@Test
	public void moreThanOnePageLoadsTheNextPageOnScroll() {
		PillIdSearchForm form = pillForm();
		pick(form, R.id.shape, 1); // round
		pick(form, R.id.color, 1); // white
		PillIdSearchResultForm result = search(form);
		assertEquals("150 match(es) found", title(result));
		// 150 matches arrive as a first page of 100 rows, and a footer signals that more remain.
		assertEquals(100, result.mAdapter.getCount());
		ListView list = result.findViewById(R.id.prod_list);
		assertEquals(1, list.getFooterViewsCount());

		// The user scrolls to the footer and stops.
		result.onScroll(list, 95, 6, 101);
		result.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> result.mAdapter.getCount() == 150);
		assertEquals(150, result.mAdapter.getCount());
		assertEquals("2", last("/service/php_pill_id_search.php").get("page"));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void noMatchShowsDialogThatClosesTheScreen() {
		PillIdSearchForm form = pillForm();
		pick(form, R.id.shape, 1);
		((EditText) form.findViewById(R.id.imprint)).setText("QQQ");
		PillIdSearchResultForm result = search(form);
		assertEquals("0 match(es) found", title(result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert().startsWith("No match found."));
		// Pressing the positive button must finish the result form; waitFor lets the looper run
		// any posted finish before the check.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(result::isFinishing);
		assertTrue(result.isFinishing());
	}

	@Test
	public void failedSearchSaysSoRatherThanNoMatch() {
		PillIdSearchForm form = pillForm();
		pick(form, R.id.shape, 1);
		((EditText) form.findViewById(R.id.imprint)).setText("lip 5");
		ProxySelector direct = ProxySelector.getDefault();
		// Sending every connection through a proxy at localhost port 9 makes the search request
		// fail, so the form must show "Search failed" and its own alert instead of "0 match(es)
		// found". The finally block restores the default so later tests connect normally.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("localhost", 9))); // nothing answers there
		try {
			PillIdSearchResultForm result = search(form);
			assertEquals("Search failed", title(result));
			assertTrue(alert().startsWith("Unable to search pills."));
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	public void openingAResultShowsImagesOrDetailsOrComingSoon() {
		PillIdSearchForm form = pillForm();
		pick(form, R.id.shape, 1);
		((EditText) form.findViewById(R.id.imprint)).setText("PRE 5");
		PillIdSearchResultForm result = search(form);
		ListView list = result.findViewById(R.id.prod_list);
		Pill pill = (Pill) result.mAdapter.getItem(0);
		result.mAdapter.getView(0, null, list); // the row fills in the drug from the local database

		list.performItemClick(null, 0, 0);
		PillIdSearchImageForm images = TestSupport.follow(result, PillIdSearchImageForm.class);
		MyViewGroup pager = images.findViewById(R.id.myViewGroup);
		TestSupport.waitFor(() -> pager.getVisibility() == View.VISIBLE);
		assertEquals(4, pager.getChildCount()); // one picture per strength
		assertEquals("Prednisone", ((TextView) images.findViewById(R.id.drug_name)).getText().toString());

		// Without an image: prednisone has no label page yet, a label drug opens its summary.
		pill.setImageName("");
		list.performItemClick(null, 0, 0);
		// With an empty image name and its source id unchanged, the pill shows the "coming soon"
		// alert. Setting the source id to 1 sends it instead to SectionDetailView with the pill's
		// drug id.
		assertEquals("Drug detail coming soon.", alert());
		pill.setIdentifierSourceId(1);
		list.performItemClick(null, 0, 0);
		Intent detail = TestSupport.nextStarted(result);
		assertEquals(SectionDetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals(pill.getDrugId(), detail.getIntExtra("drugid", 0));
	}

	/** Waits until the image downloads started so far have ended and told the main thread. */
	static void downloaded() {
		boolean[] done = new boolean[1];
		// The serial executor runs tasks in order, so this flag is set only after the downloads
		// queued before it. A one-element array lets the lambda set it, and waitFor lets the main
		// looper run their posted results.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		TestSupport.waitFor(() -> done[0]);
	}

	@Test
	public void eachEnlargedPictureGetsItsOwnImageAndLeavingTheResultsStopsDownloads() {
		Home home = home();
		Intent intent = new Intent().putExtra("imageid", new String[] { "d10001s0", "d10001s1" }).putExtra("drugname", "Lipitor");
		DrugImagesListForm images = Robolectric.buildActivity(DrugImagesListForm.class, intent).setup().get();
		ListView rows = images.findViewById(R.id.prod_list);
		ImageView[] big = new ImageView[2];
		for (int i = 0; i < 2; i++) {
			// Each click opens an enlarged-image dialog, and its ImageView is taken from the
			// latest dialog right away, so each array slot holds a different dialog's view.
			rows.getAdapter().getView(i, null, rows).findViewById(R.id.imageid).performClick();
			big[i] = ShadowDialog.getLatestDialog().findViewById(R.id.pill_image_manifier);
		}
		downloaded();
		for (ImageView v : big)
			assertFalse(R.drawable.loadingimage == shadowOf(v.getDrawable()).getCreatedFromResId());

		PillIdSearchForm form = tile(home, FeatureType.PillIdentifier, PillIdSearchForm.class);
		pick(form, R.id.shape, 1);
		((EditText) form.findViewById(R.id.imprint)).setText("lip 5");
		form.findViewById(R.id.search).performClick();
		ActivityController<PillIdSearchResultForm> result = Robolectric.buildActivity(PillIdSearchResultForm.class, TestSupport.nextStarted(form)).setup();
		// A detached ImageView tagged with the small image address is handed to the result
		// adapter's loader. Destroying the form before the download finishes must leave that view
		// on the loading drawable.
		ImageView image = new ImageView(result.get());
		image.setTag(PillIdData.getSmallImageUrl(result.get(), "d10001s2"));
		((PillIdSearchResultArrayAdapter) result.get().mAdapter).getAsyncImageLoader().displayImage(image.getTag().toString(), image);
		result.destroy();
		downloaded();
		assertEquals(R.drawable.loadingimage, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	static BarcodeScannerForm scanner() {
		return tile(home(), FeatureType.Scanner, BarcodeScannerForm.class);
	}

	static void ndc(BarcodeScannerForm form, String label, String product) {
		((EditText) form.findViewById(R.id.labelCode)).setText(label);
		((EditText) form.findViewById(R.id.productCode)).setText(product);
		form.findViewById(R.id.btnSearch).performClick();
	}

	@Test
	public void ndcWithOneMatchOpensTheDrugSummary() {
		BarcodeScannerForm form = scanner();
		// One match opens the drug summary straight away; the request must carry the two parts as
		// labelCode and prodCode.
		ndc(form, "99207", "155");
		Intent detail = TestSupport.nextStarted(form);
		assertEquals(SectionDetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals(10001, detail.getIntExtra("drugid", 0));
		Map<String, String> sent = last("/service/php_ndc2drugid_search1.php");
		assertEquals("99207", sent.get("labelCode"));
		assertEquals("155", sent.get("prodCode"));

		ndc(form, "99205", "035"); // a drug without a label page
		TestSupport.waitFor(() -> alert() != null);
		assertEquals("Drug detail coming soon.", alert());
	}

	@Test
	public void ndcWithSeveralMatchesListsThem() {
		BarcodeScannerForm form = scanner();
		ndc(form, "99205", "812");
		NDCDrugSearchForm list = TestSupport.follow(form, NDCDrugSearchForm.class);
		ListView rows = list.findViewById(R.id.prod_list);
		TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertEquals(2, rows.getAdapter().getCount());
		// The order of the two matches is not fixed, so the hand sanitizer row is found by its
		// text and the other row is 1 - hand.
		int hand = -1;
		for (int i = 0; i < 2; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (((TextView) row.findViewById(R.id.txt1)).getText().toString().startsWith("Hand Sanitizer")) hand = i;
		}
		rows.performItemClick(null, hand, 0);
		Intent detail = TestSupport.nextStarted(list);
		assertEquals(SectionDetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals(150012, detail.getIntExtra("drugid", 0));
		rows.performItemClick(null, 1 - hand, 0);
		assertEquals("Drug detail coming soon.", alert());
	}

	@Test
	public void ndcWithoutMatchOrWithShortCodesIsRefused() {
		BarcodeScannerForm form = scanner();
		int sent = BackendServer.requests("/service/php_ndc2drugid_search1.php").size();
		// A three-digit label code and a product code with spaces are each refused by a toast. The
		// unchanged request count proves neither was sent.
		ndc(form, "123", "4567");
		assertEquals("Invalid Label Code!", ShadowToast.getTextOfLatestToast());
		ndc(form, "1234", " 45 ");
		assertEquals("Invalid Product Code!", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, BackendServer.requests("/service/php_ndc2drugid_search1.php").size());

		// Codes of valid form that the backend does not know get the no-match alert, and no
		// activity is started.
		ndc(form, "1234", "5678");
		TestSupport.waitFor(() -> alert() != null);
		assertTrue(alert().startsWith("Sorry. The bar code does not match any entry"));
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void scannedCodeOfAKnownProductOpensItsSummaryAndAnUnknownOneIsRefused() {
		BarcodeScannerForm form = scanner();
		form.findViewById(R.id.btnScan).performClick();
		CaptureActivity camera = TestSupport.follow(form, CaptureActivity.class);
		// The capture screen's first content child holds a text field at index 1 and a button at
		// index 2; the test types a code there and clicks, instead of using the camera.
		ViewGroup screen = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) screen.getChildAt(1)).setText("399207155904"); // UPC-A of Lipitor's NDC 99207-155-90
		screen.getChildAt(2).performClick();
		Intent detail = TestSupport.nextStarted(camera);
		assertEquals(SectionDetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals(10001, detail.getIntExtra("drugid", 0));

		((EditText) screen.getChildAt(1)).setText("312345678904");
		// An unknown code gets the no-match alert and starts nothing.
		screen.getChildAt(2).performClick();
		assertTrue(alert().startsWith("Sorry. The bar code does not match any entry"));
		assertNull(shadowOf(camera).getNextStartedActivity());
		// Back from the capture screen finishes only that screen and leaves the scanner form open.
		camera.onBackPressed();
		assertTrue(camera.isFinishing());
		assertFalse(form.isFinishing());
	}
}
