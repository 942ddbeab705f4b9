/*
 * Tests the My Meds screen and its subscreens, and holds the shared helpers other test classes
 * import statically. The helpers run SQL against the drug database with the p schema attached,
 * read a first row back as a "|"-joined string, and look up views. They also tap and rebuild list
 * rows, fake context-menu deletes, press dialog buttons and pass activity results back by hand.
 * Tests open My Meds from Home's first tile, seed tables or act through the UI, then check rows,
 * toasts, started intents and the p tables.
 */
package com.galretia.topmedfree;

import static com.galretia.topmedfree.TestSupport.follow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.galretia.util.Utility;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the My Meds list, its drugs, notes, e-mail and log. */
@RunWith(RobolectricTestRunner.class)
public class MyMedsTest {

	/** Home's first tile, "My Meds Reminder". */
	static ActivityController<MyMedsForm> openMyMeds() {
		// Install comes first so the databases exist before Home opens.
		TestSupport.install();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		((GridView) ((ViewGroup) home.findViewById(R.id.scrollLayout)).getChildAt(0)).performItemClick(null, 0, 0);
		return Robolectric.buildActivity(MyMedsForm.class, TestSupport.nextStarted(home)).setup();
	}

	static void sql(Context ctx, String sql, Object... args) {
		// Opened for writing with the p schema attached, so statements can target p.favorite,
		// p.user_drug and p.reminder. The handle is closed after each call.
		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavoriteReadWrite();
		db.execSQL(sql, args);
		db.close();
	}

	/** The first row's columns joined with "|". */
	static String row(Context ctx, String sql) {
		// The same attached database, opened for reading only.
		SQLiteDatabase db = new DBHelper(ctx).openDrugDBAndAttachFavorite();
		Cursor c = db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		// moveToFirst is checked on each round, so an empty result returns "" and a NULL column
		// appends "null". Two count columns of 0 and 1 give "0|1".
		for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++)
			sb.append(i > 0 ? "|" : "").append(c.getString(i));
		c.close();
		db.close();
		return sb.toString();
	}

	static void addFavorite(Context ctx, int drugid) {
		// Copies drugid and setID from the drug table, so an id missing there inserts nothing.
		sql(ctx, "insert into p.favorite(drugid, setID) select drugid, setID from drug where drugid = ?", drugid);
	}

	static String text(Object in, int id) {
		// Accepts either an activity or a view as the root, so one helper reads both screens and
		// list rows.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static <T extends Activity> T tap(Activity a, int id, Class<T> opens) {
		a.findViewById(id).performClick();
		return follow(a, opens);
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.prod_list);
	}

	static void tapRow(Activity a, int position) {
		// Passes the adapter's own item id, as a real tap would, for screens that look rows up by
		// id.
		list(a).performItemClick(null, position, list(a).getItemIdAtPosition(position));
	}

	static View listRow(Activity a, int position) {
		// Builds a fresh row view for the position with no recycled view, reflecting the adapter's
		// current data.
		return list(a).getAdapter().getView(position, null, list(a));
	}

	/** Long-press a row, then the context menu's "Delete". */
	static void delete(Activity a, int position) {
		View row = listRow(a, position);
		long id = list(a).getItemIdAtPosition(position);
		// No long press happens: a menu item with id 0 and a menu info naming the row, position
		// and item id is handed straight to onContextItemSelected.
		a.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, position, id);
			}
		});
	}

	/** Presses a button of the latest alert and returns its message. */
	static String press(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		// Idling lets the click handler's posted work finish before the message is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(d).getMessage().toString();
	}

	static String confirm() {
		return press(AlertDialog.BUTTON_POSITIVE);
	}

	static void returnTo(Activity caller, Activity callee) {
		// Delivers the callee's result code and data to the caller, matched by the callee's
		// intent. It is called only after the callee has saved.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	@Test
	public void listShowsDrugsWithReminderStateAndRefreshesOnReturn() {
		ActivityController<MyMedsForm> c = openMyMeds();
		MyMedsForm form = c.get();
		// With nothing stored yet, the list's empty view is showing.
		assertEquals(View.VISIBLE, list(form).getEmptyView().getVisibility());
		addFavorite(form, 10001);
		sql(form, "insert into p.user_drug(drug_id, drug_name, icon) values (200000, 'My Tea', '2,2')");
		sql(form, "insert into p.reminder(drug_id, dosage, activate, take_time) values (10001, '10mg', 1, '0')");
		// Pausing and resuming reloads the list from the tables that were seeded directly.
		c.pause().resume();

		assertEquals(2, list(form).getCount());
		View lipitor = listRow(form, 0);
		assertEquals("Lipitor|Dosage: 10mg", text(lipitor, R.id.txt) + "|" + text(lipitor, R.id.txt2));
		ImageView marker = lipitor.findViewById(R.id.activate);
		// An active reminder shows the on indicator, while the custom drug, which has no reminder,
		// hides the marker.
		assertEquals(R.drawable.ic_indicator_on, shadowOf(marker.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, listRow(form, 1).findViewById(R.id.activate).getVisibility());

		// The bottom menu's second button opens the list too.
		((RadioButton) form.findViewById(R.id.radio_button1)).setChecked(true);
		follow(form, MyMedsForm.class);
	}

	@Test
	public void addCatalogueDrugThroughSearchAndRefuseItTwice() {
		MyMedsForm form = openMyMeds().get();
		NameIngredSearchForm search = tap(form, R.id.textView1, NameIngredSearchForm.class);
		type(search, R.id.search_txt, "Lipitor");
		ListView names = search.findViewById(R.id.results_list);
		names.performItemClick(null, 0, names.getItemIdAtPosition(0));
		DrugSearchSubForm sub = follow(search, DrugSearchSubForm.class);
		tapRow(sub, 0);
		assertEquals("Want to add Lipitor into MyMeds list?", confirm());
		// Results travel back down the chain by hand: from sub to search, then from search to My
		// Meds.
		returnTo(search, sub);
		returnTo(form, search);
		assertEquals("Lipitor", text(listRow(form, 0), R.id.txt));

		// The heart icon of the drug summary adds by the same rule: a second add is refused.
		for (int drugid : new int[] { 10005, 10001 }) {
			SectionDetailView view = Robolectric.buildActivity(SectionDetailView.class,
					new Intent(form, SectionDetailView.class).putExtra("drugid", drugid)).setup().get();
			view.findViewById(R.id.favorite).performClick();
			// Only the new drug 10005 goes on to My Meds. The second add of 10001 is refused with
			// a toast, so each id is stored once.
			if (drugid == 10005)
				follow(view, MyMedsForm.class);
		}
		assertEquals("This drug already exists in Favorites.", ShadowToast.getTextOfLatestToast());
		assertEquals("10001,10005", row(form, "select group_concat(drugid) from p.favorite"));
	}

	@Test
	public void customDrugWithIconIsAddedAndEdited() {
		MyMedsForm form = openMyMeds().get();
		FavoriteAddUserdefinedForm add = tap(form, R.id.textView2, FavoriteAddUserdefinedForm.class);
		add.findViewById(R.id.save).performClick();
		// Saving with an empty name is refused with a dialog.
		assertEquals("Please enter drug name!", confirm());

		FavoriteIconSelectedForm icon = tap(add, R.id.iconLayout, FavoriteIconSelectedForm.class);
		((WheelView) icon.findViewById(R.id.shape)).setCurrentItem(4);
		((WheelView) icon.findViewById(R.id.color)).setCurrentItem(10);
		icon.findViewById(R.id.save).performClick();
		returnTo(add, icon);
		type(add, R.id.txt, "My Tea");
		add.findViewById(R.id.save).performClick();
		assertEquals("200000|My Tea|4,10", row(form, "select drug_id, drug_name, icon from p.user_drug"));
		returnTo(form, add);

		tapRow(form, 0);
		FavoriteAddUserdefinedForm edit = follow(form, FavoriteAddUserdefinedForm.class);
		assertEquals("My Tea", text(edit, R.id.txt));
		type(edit, R.id.txt, "Green Tea");
		edit.findViewById(R.id.save).performClick();
		// Editing updates the same row in place: still one row, with the icon unchanged.
		assertEquals("1|Green Tea|4,10", row(form, "select count(*), drug_name, icon from p.user_drug"));
	}

	@Test
	public void removeDrugDeletesItsReminderAndCancelsItsAlarms() {
		// Seeds a drug with reminder 1 and a take time of "0"; setNextAlert schedules two alarms
		// for it.
		MyMedsForm form = ReminderTest.withReminder(1, "0", ReminderTest.day(3)).get();
		ReminderAlarms.setNextAlert(form, 1);
		assertEquals(2, ReminderTest.alarms(form).size());
		delete(form, 0);
		assertEquals("Delete this drug?", confirm());
		// Deleting the drug also deletes its reminder and cancels all its alarms.
		assertEquals("0|0", row(form, "select (select count(*) from p.favorite), (select count(*) from p.reminder)"));
		assertTrue(ReminderTest.alarms(form).isEmpty());
		assertEquals(0, list(form).getCount());
	}

	@Test
	public void noteOfBuiltInDrugIsEditedAndShown() {
		ActivityController<MyMedsForm> c = openMyMeds();
		addFavorite(c.get(), 10001);
		c.pause().resume();
		tapRow(c.get(), 0);
		FavoriteDrugDetailView detail = follow(c.get(), FavoriteDrugDetailView.class);
		FavoriteDrugAddNoteForm note = tap(detail, R.id.favoriteLayout, FavoriteDrugAddNoteForm.class);
		assertEquals("Lipitor", text(note, R.id.drug_name));
		type(note, R.id.editText, "Take with food");
		// Saving finishes the note form and opens a fresh detail view, which shows the note under
		// "My Note:".
		FavoriteDrugDetailView again = tap(note, R.id.save, FavoriteDrugDetailView.class);
		assertTrue(note.isFinishing());
		assertEquals("My Note:\nTake with food", text(again, R.id.comment));
	}

	@Test
	public void emailSendsTheListAsHtml() {
		MyMedsForm form = openMyMeds().get();
		addFavorite(form, 10001);
		long day = Utility.getReminderStartDate("3/1/2030");
		// Two take times give "Frequency: 2/day", and the start, end and refill dates print back
		// in the form they were parsed from.
		sql(form, "insert into p.reminder(drug_id, dosage, start_date, end_date, refill_date, times_per_day, take_time) "
				+ "values (10001, '10mg', ?, ?, ?, 2, '0|1')", day, Utility.getReminderEndDate("3/10/2030"), day);
		form.findViewById(R.id.textView4).performClick();
		assertEquals("Want to email my medication list?", confirm());
		// The send intent is carried in the started intent's EXTRA_INTENT extra, as a chooser
		// carries it.
		Intent send = TestSupport.nextStarted(form).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String body = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Drug Name: Lipitor\nDosage: 10mg\nFrequency: 2/day, 3/1/2030 - 3/10/2030\nRefill: 3/1/2030"));
	}

	@Test
	public void logListsTakenDosesNewestFirst() {
		MyMedsForm form = openMyMeds().get();
		// Log entries are taken at times 1000 and 2000. The later one must be row 0, and its third
		// field starts with that time's date and a space.
		SearchParams.addMyMedsLog(form, 10001, "Lipitor", "10mg", 1000L);
		SearchParams.addMyMedsLog(form, 10005, "Lisinopril", "5mg", 2000L);
		MyMedsLogListForm log = tap(form, R.id.textView3, MyMedsLogListForm.class);
		assertEquals(2, list(log).getCount());
		View first = listRow(log, 0);
		assertEquals("Lisinopril|5mg", text(first, R.id.txt1) + "|" + text(first, R.id.txt2));
		assertTrue(text(first, R.id.txt3).startsWith(Utility.getDateStr(2000L) + " "));
		assertEquals("Lipitor", text(listRow(log, 1), R.id.txt1));
	}
}
