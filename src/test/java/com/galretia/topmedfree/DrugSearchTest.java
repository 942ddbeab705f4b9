/*
 * Drives drug search and drug details under Robolectric with the local backend and a freshly
 * installed database. drugSearch() reaches the search screen through the launch flow and the Home
 * tile. tab() builds a tab's child activity from the intent its TabHost spec holds, and click(),
 * row() and text() act on adapters and views directly. open() builds a drug summary and waits
 * until its rating layout is visible, the sign that its web data has arrived. Several tests edit
 * the local database first to show how the screens handle a missing drug, section or detail page.
 * CommentsTest reuses open(), tab() and click().
 */
package com.galretia.topmedfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** Drug search and drug details (issue 9), from Home's "Drug Search" tile. */
@RunWith(RobolectricTestRunner.class)
public class DrugSearchTest {

	/** Installs the app, launches it again to Home and taps the "Drug Search" tile. */
	static DrugSearchForm drugSearch() {
		// Each call reinstalls, so earlier edits to the database do not carry over.
		TestSupport.install();
		Home home = TestSupport.follow(Robolectric.buildActivity(LoadingForm.class).setup().get(), Home.class);
		ViewGroup pages = (ViewGroup) home.findViewById(R.id.scrollLayout);
		// Searches every grid page for the DrugSearch tile; there is no break, so each matching
		// tile is clicked.
		for (int p = 0; p < pages.getChildCount(); p++) {
			GridView page = (GridView) pages.getChildAt(p);
			for (int i = 0; i < page.getCount(); i++)
				if (((FeatureItem) page.getItemAtPosition(i)).mFeatureType == FeatureType.DrugSearch)
					page.performItemClick(page.getAdapter().getView(i, null, page), i, i);
		}
		return TestSupport.follow(home, DrugSearchForm.class);
	}

	/** The child activity of a tab, started with the intent the tab host holds. */
	static <T extends Activity> T tab(TabActivity host, String tag, Class<T> type) {
		Intent intent = spec(host.getTabHost(), tag);
		// Asserting the target class makes a wrong tag fail here rather than in a confusing cast.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The same intent is passed, so any extras in the spec reach the child activity.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void click(ListView list, int position) {
		// The id comes from getItemIdAtPosition, so listeners get the adapter's own id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The drug id of the activity {@code from} starts next. */
	static int opened(Activity from) {
		// Returns 0 if the started intent has no drugid extra.
		return TestSupport.nextStarted(from).getIntExtra("drugid", 0);
	}

	static Intent spec(TabHost host, String tag) {
		return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
	}

	static void scrollTo(ListView list, int position) {
		// Selecting the last row triggers the list's load-more; idling lets the posted scroll work
		// run before the count is read.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The tests read the counter right after this call, so they rely on the search reacting to the
	 * text change.
	 */
	static void type(SearchForm form, String s) {
		((EditText) form.findViewById(R.id.search_txt)).setText(s);
	}

	/** A drug summary on a new install, as the search opens it, with its web data loaded. */
	static SectionDetailView summary(int drugid) {
		TestSupport.install();
		return open(drugid);
	}

	static SectionDetailView open(int drugid) {
		SectionDetailView v = Robolectric.buildActivity(SectionDetailView.class,
				new Intent().putExtra("drugid", drugid)).setup().get();
		// The rating layout becomes visible only once the summary's web data has loaded.
		TestSupport.waitFor(() -> v.findViewById(R.id.ratingLayout).getVisibility() == View.VISIBLE);
		return v;
	}

	@Test
	public void searchByNameOpensSummaryOrProductList() {
		NameIngredSearchForm search = tab(drugSearch(), "tab1", NameIngredSearchForm.class);
		// A single match opens the summary directly.
		type(search, "lipi");
		assertEquals("Search results (1)", text(search, R.id.counter_txt));
		click(search.mResList, 0);
		assertEquals(10001, opened(search));

		type(search, "alprazolam");
		assertEquals("Search results (2)", text(search, R.id.counter_txt));
		// This name has two products, so clicking it opens the product list instead of a summary.
		click(search.mResList, 0);
		DrugSearchSubForm products = TestSupport.follow(search, DrugSearchSubForm.class);
		assertEquals(2, products.mResList.getCount());
		assertEquals("Tablet", row(products.mResList, 1, R.id.txt3));
		assertEquals("Bellmont Generics", row(products.mResList, 1, R.id.txt4));
		click(products.mResList, 1);
		assertEquals(10012, opened(products));

		type(search, "no such drug");
		assertEquals("Search results (0)", text(search, R.id.counter_txt));
	}

	@Test
	public void searchLoadsTheNextHundredRowsOnScroll() {
		NameIngredSearchForm search = tab(drugSearch(), "tab1", NameIngredSearchForm.class);
		// The unfiltered list starts with one page of 100 rows; scrolling to row 99 loads the
		// remaining 41.
		assertEquals(100, search.mResList.getCount());
		scrollTo(search.mResList, 99);
		assertEquals(141, search.mResList.getCount());
		type(search, "sanitizer");
		// A filtered search also shows at most 100 at first, and scrolling loads 20 more.
		assertEquals("Search results (100)", text(search, R.id.counter_txt));
		scrollTo(search.mResList, 99);
		assertEquals(120, search.mResList.getCount());
		// Clearing drops the number from the counter and goes back to the first unfiltered page.
		search.mClearBtn.performClick();
		assertEquals("Search results", text(search, R.id.counter_txt));
		assertEquals(100, search.mResList.getCount());
	}

	@Test
	public void nameWithoutDetailPageSaysComingSoon() {
		NameIngredSearchForm search = tab(drugSearch(), "tab1", NameIngredSearchForm.class);
		SQLiteDatabase db = new DBHelper(search).openDrugDBAndAttachFavoriteReadWrite();
		// With this source id the name has no detail page, so clicking shows the coming-soon alert
		// and starts nothing.
		db.execSQL("update drug set identifiersourceid = 2 where nameingredid = 7"); // Xanax's one product
		db.close();
		type(search, "xanax");
		click(search.mResList, 0);
		assertEquals("Drug detail coming soon.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void controlledSubstancesFilterAndOpenSummary() {
		ControlledSubstanceSearchForm cs = tab(drugSearch(), "tab2", ControlledSubstanceSearchForm.class);
		// Unfiltered, the controlled-substance tab lists 10 rows; filtering by ingredient leaves
		// 3.
		assertEquals(10, cs.mResList.getCount());
		type(cs, "alprazolam");
		assertEquals("Search results (3)", text(cs, R.id.counter_txt));
		click(cs.mResList, 2);
		assertEquals(10013, opened(cs));
	}

	@Test
	public void topTwoHundredRanksDrugsFromTheService() {
		DrugSearchForm search = drugSearch();
		MyMedsTest.sql(search, "delete from drug where drugid = 10005"); // ranked second, but missing from the local data
		TopMedicationsForm top = tab(search, "tab3", TopMedicationsForm.class);
		// The ranking comes from the service, so the adapter appears only after the fetch.
		TestSupport.waitFor(() -> top.mResList.getAdapter() != null);
		assertEquals(22, top.mResList.getCount());
		assertEquals("1", row(top.mResList, 0, R.id.rank));
		assertEquals("Hydrocodone Bitartrate and Acetaminophen", row(top.mResList, 0, R.id.txt1));
		click(top.mResList, 0);
		// Rows map to drug ids in rank order; with the deleted drug gone, row 1 opens 10007.
		assertEquals(10015, opened(top));
		click(top.mResList, 1);
		assertEquals(10007, opened(top));
	}

	@Test
	public void summaryShowsDrugRatingsImageAndActions() {
		TestSupport.install();
		new com.galretia.imageloader.ImageLoader(RuntimeEnvironment.getApplication()).stopTask(); // empty the memory cache
		SectionDetailView v = open(10013);
		assertEquals("Xanax", text(v, R.id.drug_name));
		assertEquals("alprazolam", text(v, R.id.ingredient));
		// Average/count: an average of 4.5 over 3 ratings, next to a single review.
		assertEquals("4.5/3", text(v, R.id.rating));
		assertEquals("1", text(v, R.id.review_count));
		// The schedule icon is visible for a controlled substance.
		assertEquals(View.VISIBLE, v.findViewById(R.id.img1).getVisibility());
		// The image view's tag holds the URL of the small image, which is then fetched from the
		// server.
		assertEquals("http://localhost:8765/drugimages/sm/d10013s0.png", v.findViewById(R.id.imageid).getTag());
		TestSupport.waitFor(() -> BackendServer.requests("/drugimages/sm/d10013s0.png").size() > 0);
		// The summary lists 9 label sections.
		assertEquals(9, v.mResList.getCount());
		// The best-price icon is shown only after its lookup answers.
		TestSupport.waitFor(() -> v.findViewById(R.id.bestprice).getVisibility() == View.VISIBLE);
		int[] icons = { R.id.favorite, R.id.comments, R.id.post, R.id.gopharmacy, R.id.bestprice, R.id.showcard };
		Class<?>[] opens = { MyMedsForm.class, SectionCommentsView.class, PostCommentForm.class, PharmacyForm.class,
				BestPriceForm.class, DiscountForm.class };
		// Each icon at index i must start the activity class at the same index.
		for (int i = 0; i < icons.length; i++) {
			v.findViewById(icons[i]).performClick();
			assertEquals(opens[i].getName(), TestSupport.nextStarted(v).getComponent().getClassName());
		}
	}

	@Test
	public void summaryHidesWhatTheDrugLacks() {
		SQLiteDatabase db = new DBHelper(TestSupport.install()).openDrugDBAndAttachFavoriteReadWrite();
		// missed holds section numbers to disable, in the app's own section numbering.
		db.execSQL("update drug set missed = '6,9,12' where drugid = 10006"); // 12: a section this app does not list
		db.close();
		SectionDetailView v = open(10006);
		assertTrue(v.mAdapter.isEnabled(0) && v.mAdapter.isEnabled(1)); // Indications (1), Dosage (2)
		// A drug without a schedule gets an invisible schedule icon, and an unpriced one a GONE
		// best-price icon.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.img1).getVisibility());
		TestSupport.waitFor(() -> v.findViewById(R.id.bestprice).getVisibility() == View.GONE);
		// With no ratings the summary shows 0.0/0.
		assertEquals("0.0/0", text(v, R.id.rating));
		assertTrue(v.mAdapter.isEnabled(4));
		assertFalse(v.mAdapter.isEnabled(5)); // Overdosage
		assertFalse(v.mAdapter.isEnabled(7)); // Drug Interactions
	}

	@Test
	public void labelSectionOpensHtmlOrPdfOrSaysOffline() {
		SectionDetailView v = summary(10005);
		// Row 1 opens the section in a web view whose URL carries the section name and the label's
		// set id.
		click(v.mResList, 1);
		DrugDetailView detail = TestSupport.follow(v, DrugDetailView.class);
		assertEquals("Dosage & Admin", text(detail, R.id.label));
		String setid = "0bedc9b6-3fd2-499b-bc82-ee6098eb5124";
		assertEquals("http://localhost:8765/label/section.php?section=DOSAGE&setid=" + setid,
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		// Row 8 hands the label PDF to an outside viewer via ACTION_VIEW and finishes the summary.
		click(v.mResList, 8);
		Intent pdf = TestSupport.nextStarted(v);
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("http://localhost:8765/label/pdf.php?setid=" + setid, pdf.getDataString());
		assertTrue(v.isFinishing());

		SectionDetailView offline = open(10005);
		// Offline, a section click shows the alert and starts nothing.
		shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(offline.mResList, 0);
		assertEquals("No internet connection!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(offline).getNextStartedActivity());
	}

	static void assertEmailed(Activity from, String name) {
		// The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, so the send is read
		// from inside it.
		Intent send = TestSupport.nextStarted(from).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());
		String body = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The HTML body must hold the drug name line and the labeler name; the body is the failure
		// message.
		assertTrue(body, body.contains("Drug Name: " + name) && body.contains("Harborview Pharmaceuticals"));
	}

	@Test
	public void emailSendsDrugInformationFromSummaryAndSection() {
		SectionDetailView v = summary(10005);
		v.findViewById(R.id.email).performClick();
		assertEmailed(v, "Lisinopril");
		click(v.mResList, 0);
		DrugDetailView detail = TestSupport.follow(v, DrugDetailView.class);
		// The section screen's email button sends the same drug information as the summary's.
		detail.findViewById(R.id.email).performClick();
		assertEmailed(detail, "Lisinopril");
	}

	@Test
	public void ratingSendsRatingAndShowsNewAverage() {
		SectionDetailView v = summary(10024);
		assertEquals("0.0/0", text(v, R.id.rating));
		v.findViewById(R.id.large_ratingbar).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// OK stays disabled until a rating is picked.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(4);
		CommentsTest.send(dialog.getButton(AlertDialog.BUTTON_POSITIVE), "Rate succeeded.");
		// The rating is sent as a decimal string: 4 becomes "4.0".
		assertEquals("4.0", CommentsTest.last("/forum/rating.php").get("rating"));
		// After rating, the summary starts a new copy of itself, which must be loaded again before
		// reading.
		SectionDetailView again = TestSupport.follow(v, SectionDetailView.class);
		TestSupport.waitFor(() -> again.findViewById(R.id.ratingLayout).getVisibility() == View.VISIBLE);
		assertEquals("4.0/1", text(again, R.id.rating));
		// The first rating of 4 gives 4.0/1, and the large bar shows 4 stars.
		assertEquals(4f, ((RatingBar) again.findViewById(R.id.large_ratingbar)).getRating(), 0);
	}

	@Test
	public void deaIconShowsScheduleText() {
		SectionDetailView v = summary(10011);
		// The schedule icon opens a description headed by the schedule, with its body from the
		// string resource.
		v.findViewById(R.id.img1).performClick();
		ControlledSubstanceDescForm desc = TestSupport.follow(v, ControlledSubstanceDescForm.class);
		assertEquals("Schedule IV Controlled Substances", text(desc, R.id.drug_name));
		assertEquals(desc.getString(R.string.schedule4), text(desc, R.id.editText));
	}

	@Test
	public void imageOpensGalleryOfLargeImages() {
		SectionDetailView v = summary(10005);
		v.findViewById(R.id.imageid).performClick();
		PillIdSearchImageForm gallery = TestSupport.follow(v, PillIdSearchImageForm.class);
		TestSupport.waitFor(() -> gallery.findViewById(R.id.myLoading).getVisibility() == View.GONE);
		ViewGroup pager = (ViewGroup) gallery.findViewById(R.id.myViewGroup);
		// The gallery holds 4 large images, each tagged with its URL and matched by 4 page dots.
		assertEquals(4, pager.getChildCount());
		assertEquals("http://localhost:8765/drugimages/lg/d10005s3.png", pager.getChildAt(3).getTag());
		assertEquals(4, ((ViewGroup) gallery.findViewById(R.id.pageControl)).getChildCount());
		assertEquals("View drug details.", text(gallery, R.id.viewDrugDetail));
		// The arrow reopens the drug's summary and finishes the gallery.
		gallery.findViewById(R.id.imgArrow).performClick();
		assertEquals(10005, opened(gallery));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void categoriesListClassesThenDrugsOfAClass() {
		TestSupport.install();
		TopMedApp classes = Robolectric.buildActivity(TopMedApp.class).setup().get();
		TestSupport.waitFor(() -> classes.mResList.getAdapter() != null);
		// The class list loads 14 classes; row 6 is the statins class, which has 2 drugs.
		assertEquals(14, classes.mResList.getCount());
		click(classes.mResList, 6);
		DrugByClassForm drugs = TestSupport.follow(classes, DrugByClassForm.class);
		assertEquals("HMG-CoA Reductase Inhibitors (Statins)", text(drugs, R.id.title_txt));
		assertEquals(2, drugs.mResList.getCount());
		click(drugs.mResList, 0);
		assertEquals(10001, opened(drugs));
		click(drugs.mResList, 1);
		// The second drug row opens by nameingredid rather than drugid.
		assertEquals(2, TestSupport.nextStarted(drugs).getIntExtra("nameingredid", 0));
		type(drugs, "lip");
		assertEquals("Search results (1)", text(drugs, R.id.counter_txt));

		// DrugSectionForm puts the summary in tab1 and the comments view in tab2, both for the
		// same drug id.
		DrugSectionForm tabs = Robolectric.buildActivity(DrugSectionForm.class,
				new Intent().putExtra("drugid", 10001)).setup().get();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		assertEquals(SectionCommentsView.class.getName(), spec(host, "tab2").getComponent().getClassName());
		assertEquals(10001, spec(host, "tab2").getIntExtra("drugid", 0));
		assertEquals("Lipitor", text(Robolectric.buildActivity(SectionDetailView.class, spec(host, "tab1")).setup().get(), R.id.drug_name));
	}
}
