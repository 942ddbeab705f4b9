/*
 * Drives the favorites screens under Robolectric: the tabs reached through the favorites tab host,
 * the edit-mode list, the drug images list with its large-picture dialog, and the reminder test
 * screen. Each test seeds the attached p tables through the statically imported MyMedsTest
 * helpers, builds the activity, then acts on its list rows, context menu and confirm dialogs. It
 * then checks the list, the activity that was started, or the rows left in the database. The local
 * helpers resolve a tab's activity from the host's tab spec, and wait for an image view to leave
 * its loading placeholder.
 */
package com.galretia.topmedfree;

import static com.galretia.topmedfree.MyMedsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 14: the favorites screens nothing opens, the drug images list and the reminder test screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/** Tab n of the favorites tab host, started with the intent the host gives it. */
	static <T extends Activity> T tab(int n, Class<T> expected) {
		// A fresh FavoriteForm is built on each call, so the intent comes from the tab spec itself
		// rather than from a tab switch.
		FavoriteForm host = Robolectric.buildActivity(FavoriteForm.class).setup().get();
		TabHost tabs = host.findViewById(android.R.id.tabhost);
		// Specs are looked up by the tag "tab" + n, so tab(1, ...) reads the spec tagged "tab1"
		// and takes the intent that spec would launch.
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag("tab" + n)).getContentAsIntent();
		// Fails early if the tab's intent names a different activity, before that intent is used
		// to build the expected class.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The tab activity is built on its own with the host's intent, so it sees the same extras
		// the host would pass.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The picture an image view shows once the loading placeholder is replaced. */
	static Bitmap loaded(ImageView v) {
		// Polls until the drawable no longer comes from the loadingimage resource. The next check
		// then requires a drawable made from no resource at all (-1), which separates a loaded
		// bitmap from the noimage fallback.
		TestSupport.waitFor(() -> shadowOf(v.getDrawable()).getCreatedFromResId() != R.drawable.loadingimage);
		assertEquals(-1, shadowOf(v.getDrawable()).getCreatedFromResId());
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	static String started(Activity a) {
		// The short class name keeps its leading dot, e.g. ".NameIngredSearchForm", and the
		// assertions compare it in that form.
		return TestSupport.nextStarted(a).getComponent().getShortClassName();
	}

	@Test
	public void builtinTabListsOpensAddsAndDeletesFavorites() {
		// Drug 10001 is copied into p.favorite from the drug table. The first row then shows the
		// brand name with the ingredient in parentheses on the next line.
		addFavorite(TestSupport.install(), 10001);
		FavoriteBuiltinForm form = tab(1, FavoriteBuiltinForm.class);
		assertTrue(text(listRow(form, 0), R.id.txt1).startsWith("Lipitor\n(atorvastatin calcium)"));
		tapRow(form, 0);
		// Tapping the row must open the detail view for the same drug id.
		assertEquals(10001, TestSupport.follow(form, FavoriteDrugDetailView.class).drugid);
		form.findViewById(R.id.addLayout).performClick();
		assertEquals(".NameIngredSearchForm", started(form));
		// Deleting goes through the faked context menu and then the confirm dialog. The list
		// empties only after the positive button.
		delete(form, 0);
		assertEquals("Delete this drug?", confirm());
		assertEquals(0, list(form).getCount());
	}

	@Test
	public void customTabListsEditsAndDeletesUserDrugs() {
		// The icon column holds shape and color indexes as "4,10", and the row keeps that string
		// as its image view's tag.
		sql(TestSupport.install(), "insert into p.user_drug(drug_id, drug_name, icon) values (200000, 'My Tea', '4,10')");
		FavoriteUserdefinedForm form = tab(2, FavoriteUserdefinedForm.class);
		assertEquals("4,10", listRow(form, 0).findViewById(R.id.imageid).getTag());
		tapRow(form, 0);
		FavoriteAddUserdefinedForm edit = TestSupport.follow(form, FavoriteAddUserdefinedForm.class);
		type(edit, R.id.txt, "Green Tea");
		edit.findViewById(R.id.save).performClick();
		// The edit screen's result is handed back to the list by hand, and that result is what
		// makes the list show the new name.
		returnTo(form, edit);
		assertEquals("Green Tea", text(listRow(form, 0), R.id.txt1));
		form.findViewById(R.id.addLayout).performClick();
		assertEquals(".FavoriteAddUserdefinedForm", started(form));
		delete(form, 0);
		confirm();
		assertEquals(0, list(form).getCount());
	}

	@Test
	public void reminderTabListsTogglesEditsAndDeletesReminders() {
		UserLoadingForm ctx = TestSupport.install();
		addFavorite(ctx, 10001);
		// Adds an active reminder for drug 10001 running from day 0 to day 7, with the take time
		// stored as the text of day(0). setNextAlert then schedules alarms, so the toggle below
		// has something to cancel.
		sql(ctx, "insert into p.reminder(drug_id, activate, start_date, end_date, times_per_day, take_time) values (10001, 1, 0, ?, 1, ?)",
				ReminderTest.day(7), "" + ReminderTest.day(0));
		ReminderAlarms.setNextAlert(ctx, 1);
		FavoriteReminderForm form = tab(3, FavoriteReminderForm.class);
		View first = listRow(form, 0);
		assertEquals("Lipitor|Taking time: 00:00", text(first, R.id.txt) + "|" + text(first, R.id.taketimes));
		// The schedule toggle switches the active reminder off. A toast reports this and no alarm
		// is left.
		first.findViewById(R.id.scheduleItem).performClick();
		assertEquals("The schedule of this item is off", ShadowToast.getTextOfLatestToast());
		assertTrue(ReminderTest.alarms(ctx).isEmpty());

		tapRow(form, 0);
		assertEquals(1, TestSupport.follow(form, FavoriteAddReminderForm.class).reminderid);
		delete(form, 0);
		assertEquals("Delete this reminder?", confirm());
		// Deleting a reminder removes only the reminder row, and the drug's favorite stays, hence
		// "0|1".
		assertEquals("0|1", row(ctx, "select (select count(*) from p.reminder), (select count(*) from p.favorite)"));
	}

	@Test
	public void editModeDeletesFavoritesAndDoneReturnsToTheList() {
		UserLoadingForm ctx = TestSupport.install();
		addFavorite(ctx, 10001);
		addFavorite(ctx, 10005);
		// Edit mode is built directly. Row 0 is drug 10001, so tapping it asks about that drug and
		// leaves only 10005 stored.
		FavoriteDrugEditForm edit = Robolectric.buildActivity(FavoriteDrugEditForm.class).setup().get();
		tapRow(edit, 0);
		assertEquals("Do you want to remove Lipitor from Favorite list?", confirm());
		assertEquals("10005", row(ctx, "select group_concat(drugid) from p.favorite"));
		assertEquals(1, list(edit).getCount());

		// Done finishes edit mode and starts the plain favorites list, which now begins with the
		// remaining drug.
		edit.findViewById(R.id.done).performClick();
		assertTrue(edit.isFinishing());
		FavoriteDrugForm favorites = TestSupport.follow(edit, FavoriteDrugForm.class);
		assertTrue(text(listRow(favorites, 0), R.id.txt1).startsWith("Lisinopril"));
		favorites.findViewById(R.id.showcard).performClick();
		assertEquals(".DiscountForm", started(favorites));
		delete(favorites, 0);
		confirm();
		assertEquals(0, list(favorites).getCount());
	}

	@Test
	public void drugImagesListLoadsEachImageAndShowsTheLargeOne() {
		// Two small-image ids and a drug name go in as extras. The title is cut to 16 characters
		// plus "...", so "Atorvastatin Calcium" becomes "Atorvastatin Cal...".
		Intent intent = new Intent(TestSupport.install(), DrugImagesListForm.class)
				.putExtra("imageid", new String[] { "d10001s0", "d10001s1" }).putExtra("drugname", "Atorvastatin Calcium");
		DrugImagesListForm form = Robolectric.buildActivity(DrugImagesListForm.class, intent).setup().get();
		assertEquals("Atorvastatin Cal...", text(form, R.id.title_txt));
		assertEquals(2, list(form).getCount());
		ImageView small = listRow(form, 0).findViewById(R.id.imageid);
		// Small pictures load 96 pixels wide. Tapping one opens a dialog that loads the large
		// picture from the lg path.
		assertEquals(96, loaded(small).getWidth());
		small.performClick();
		// The 400-pixel picture, halved while both sides stay at least 150.
		assertEquals(200, loaded(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pill_image_manifier)).getWidth());
		// The large picture is requested exactly once for this image.
		assertEquals(1, BackendServer.requests("/drugimages/lg/d10001s0.png").size());

		// A row taken for another image while its own picture loads keeps the new one.
		DrugImagesArrayAdapter adapter = new DrugImagesArrayAdapter(form, 0, new String[] { "d10001s0", "d10005s1" });
		// The row view is first bound to position 1, so its loader queues the uncached d10005s1
		// picture.
		View row = adapter.getView(1, null, list(form));
		adapter.getView(0, row, list(form)); // d10001s0 is cached, so it shows at once
		// The adapter's loader thread is read by reflection. Waiting until the d10005s1 request
		// has reached the server and the thread sits in WAITING gives a late result its chance to
		// land on the reused row before the check.
		Thread loader = ReflectionHelpers.getField(adapter.imageLoader, "imageLoader");
		TestSupport.waitFor(() -> !BackendServer.requests("/drugimages/sm/d10005s1.png").isEmpty() && loader.getState() == Thread.State.WAITING);
		// The reused row must hold the very bitmap the first small view loaded for d10001s0, so
		// the late d10005s1 picture did not overwrite it.
		assertSame(loaded(small), ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageid)).getDrawable()).getBitmap());

		// A large picture that the server lacks ends on the no-image picture.
		new DrugImagesArrayAdapter(form, 0, new String[] { "d10001s9" }).getView(0, null, list(form)).findViewById(R.id.imageid).performClick();
		ImageView missing = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pill_image_manifier);
		TestSupport.waitFor(() -> shadowOf(missing.getDrawable()).getCreatedFromResId() != R.drawable.loadingimage);
		// After loading ends, the picture is the noimage resource rather than the placeholder or a
		// bitmap.
		assertEquals(R.drawable.noimage, shadowOf(missing.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void reminderTestScreenAddsASampleReminderOutsideItsDates() {
		UserLoadingForm ctx = TestSupport.install();
		// Building the screen alone inserts the sample reminder for drug 1 with dosage 5mg,
		// active, and a fixed start date. No alarm is scheduled for it.
		Robolectric.buildActivity(ReminderTestForm.class).setup();
		assertEquals("1|5mg|1|1326816000000", row(ctx, "select drug_id, dosage, activate, start_date from p.reminder"));
		assertTrue(ReminderTest.alarms(ctx).isEmpty());
	}
}
