/*
 * Drives the comment, rating, vote and forum screens under Robolectric against the local
 * BackendServer, reading results from adapters, toasts and recorded requests. comments() and
 * post() reach a comment list the way a user does, from a drug summary, and loaded() waits until
 * its fetch ends. send() is the shared core of every server-bound press. It takes the lock on the
 * object BackendServer.start() returns from a second thread, clicks, and drains the main looper.
 * Then it releases the lock, expects no new toast yet, and waits for the result toast. Counts and
 * positions assume the backend's seeded data, reset by TestSupport.install().
 */
package com.galretia.topmedfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galretia.phpjson.Comment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Comments, votes and forums (issue 10), from a drug's summary and the medical forums. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	/** A drug's comments as the summary's comments icon opens them, loaded. */
	static SectionCommentsView comments(int drugid) {
		// open() returns only once the summary's rating layout is visible, so the comments icon is
		// clicked on a fully loaded summary.
		SectionDetailView summary = DrugSearchTest.open(drugid);
		summary.findViewById(R.id.comments).performClick();
		return loaded(TestSupport.follow(summary, SectionCommentsView.class));
	}

	/**
	 * The loading view turns GONE when the list's fetch has finished; the same view is returned so
	 * calls can be chained.
	 */
	static SectionCommentsView loaded(SectionCommentsView v) {
		TestSupport.waitFor(() -> v.findViewById(R.id.myLoading).getVisibility() == View.GONE);
		return v;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row with no recycled view, so it always reflects the adapter's current data
	 * without needing a layout pass.
	 */
	static View row(SectionCommentsView v, int position) {
		return v.mAdapter.getView(position, null, v.mResList);
	}

	/** Posts a comment through the summary's post icon and returns the comments it then opens. */
	static SectionCommentsView post(int drugid, String comment, boolean anonymous) {
		SectionDetailView summary = DrugSearchTest.open(drugid);
		summary.findViewById(R.id.post).performClick();
		PostCommentForm form = TestSupport.follow(summary, PostCommentForm.class);
		((EditText) form.findViewById(R.id.editText)).setText(comment);
		// Unchecked sends as_anony "0" (see postCommentShowsItInTheList); checked posts show under
		// "[Anonymous]".
		form.cbAnonymous.setChecked(anonymous);
		// The form starts the comment list only after the post succeeds, so follow() must come
		// after send() has seen the toast.
		send(form.btnSave, "Post succeeded.");
		return loaded(TestSupport.follow(form, SectionCommentsView.class));
	}

	/**
	 * Linear search on the comment text; the first match wins, and -1 means the comment is not in
	 * the list, which the delete tests rely on.
	 */
	static int position(SectionCommentsView v, String comment) {
		for (int i = 0; i < v.mAdapter.getCount(); i++)
			if (v.mAdapter.getItem(i).getComment().equals(comment))
				return i;
		return -1;
	}

	/** Chooses Up (0) or Down (1) in the open "Review a comment" dialog and presses OK. */
	static void vote(int choice) {
		// OK starts disabled and is enabled only by choosing an item, so the vote cannot be sent
		// without a choice.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Review a comment", shadowOf(dialog).getTitle().toString());
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		shadowOf(dialog).clickOnItem(choice);
		send(dialog.getButton(AlertDialog.BUTTON_POSITIVE), "Review succeeded.");
	}

	/**
	 * Presses a button that calls the server while another thread holds the server back: the UI
	 * thread must not wait for the answer, which shows once the server is let go.
	 */
	static void send(View button, String result) {
		// Baseline, so only toasts raised by this press are counted.
		int toasts = ShadowToast.shownToastCount();
		// held tells the test the helper thread owns the lock; go tells that thread to release it.
		CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (BackendServer.start()) {
				held.countDown();
				try {
					// The 3-second timeout lets the thread leave the synchronized block even if go
					// is never counted down, so a failed test cannot hold the lock forever; an
					// interrupt also just ends the wait.
					go.await(3, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		// Clicking before the lock is taken would let the request through at once and prove
		// nothing.
		TestSupport.waitFor(() -> held.getCount() == 0);
		button.performClick();
		// Runs everything the click posted to the UI thread. If the handler called the server
		// there, it would block until the timeout let the server answer, and the toast would
		// already be showing.
		shadowOf(Looper.getMainLooper()).idle();
		go.countDown();
		// The toast count still equals the baseline only if the UI thread did not wait for the
		// server; otherwise the assertion fails with this message.
		assertEquals("server call on the UI thread", toasts, ShadowToast.shownToastCount());
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(result, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readDrugCommentsWithRatings() {
		TestSupport.install();
		// The seeded drug has one comment and a single rating of 4, shown as average/count.
		SectionCommentsView v = comments(10022);
		assertEquals("Comment on the drug!", v.tvPost.getText().toString());
		assertEquals("(1 comments)", v.tvCommentCount.getText().toString());
		assertEquals("4.0/1", ((TextView) v.findViewById(R.id.rating)).getText().toString());
		View first = row(v, 0);
		assertEquals("carla", text(first, R.id.username));
		assertEquals("2012-03-22 06:30:00", text(first, R.id.postdate));
		assertEquals("Take it on an empty stomach every morning.", text(first, R.id.comment));
		assertEquals("1", text(first, R.id.diggUp));
		assertEquals("0", text(first, R.id.diggDown));
		// A touch on the user's rating bar opens the rate dialog instead of changing the bar
		// directly.
		v.userDrugRating.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) rate.findViewById(R.id.ratingbar)).setRating(5);
		send(rate.getButton(AlertDialog.BUTTON_POSITIVE), "Rate succeeded.");
		// After a successful rating a new comments view is started; the seeded 4 and the new 5
		// average to (4 + 5) / 2 = 4.5 over 2 ratings.
		assertEquals("4.5/2", loaded(TestSupport.follow(v, SectionCommentsView.class)).textRating.getText().toString());

		// This drug has no comments, so both the prompt and the count switch to their empty-list
		// wording.
		SectionCommentsView none = comments(10025);
		assertEquals("Be the 1st to comment!", none.tvPost.getText().toString());
		assertEquals("(No comments)", none.tvCommentCount.getText().toString());
		// With no comments the prompt itself opens the post form for the same drug and finishes
		// this list.
		none.tvPost.performClick();
		assertEquals(10025, TestSupport.nextStarted(none).getIntExtra("drugid", 0));
		assertTrue(none.isFinishing());
	}

	@Test
	public void postCommentShowsItInTheList() {
		// summary() reinstalls, so comments posted by other tests cannot shift the count.
		SectionDetailView summary = DrugSearchTest.summary(10028);
		summary.findViewById(R.id.post).performClick();
		PostCommentForm form = TestSupport.follow(summary, PostCommentForm.class);
		assertEquals("Gabapentin", ((TextView) form.findViewById(R.id.drug_name)).getText().toString());
		EditText text = (EditText) form.findViewById(R.id.editText);
		// Whitespace-only text keeps Save disabled, so the check ignores blanks.
		text.setText("   ");
		assertFalse(form.btnSave.isEnabled());
		text.setText("Helped my nerve pain.");
		assertTrue(form.btnSave.isEnabled());
		send(form.btnSave, "Post succeeded.");
		// Each recorded request is a map of its form fields; the newest is last.
		Map<String, String> sent = last("/forum/comment.php");
		assertEquals("post_comment", sent.get("action"));
		assertEquals("0", sent.get("as_anony"));
		SectionCommentsView v = loaded(TestSupport.follow(form, SectionCommentsView.class));
		// The new comment is listed first, and the count rises from the one seeded comment to 2.
		assertEquals("Helped my nerve pain.", text(row(v, 0), R.id.comment));
		assertEquals("(2 comments)", v.tvCommentCount.getText().toString());
	}

	@Test
	public void postingOfflineShowsTheAlert() {
		SectionDetailView summary = DrugSearchTest.summary(10028);
		summary.findViewById(R.id.post).performClick();
		PostCommentForm form = TestSupport.follow(summary, PostCommentForm.class);
		((EditText) form.findViewById(R.id.editText)).setText("Offline");
		// With no active network the form shows its offline alert before any request.
		shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Snapshot of comment posts so far; an unchanged count afterwards proves nothing was sent.
		int posts = BackendServer.requests("/forum/comment.php").size();
		form.btnSave.performClick();
		// The alert is waited for rather than checked at once.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("No internet connection!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(posts, BackendServer.requests("/forum/comment.php").size());
	}

	@Test
	public void voteOnACommentChangesItsCounts() {
		TestSupport.install();
		SectionCommentsView v = comments(10019);
		// Counts are captured first, so the test does not depend on the seeded numbers.
		int up = v.mAdapter.getItem(0).getDiggsUp(), down = v.mAdapter.getItem(0).getDiggsDown();
		row(v, 0).findViewById(R.id.digg).performClick();
		// Choice 1 is Down, which goes out as digg "-1".
		vote(1);
		Map<String, String> sent = last("/forum/digg.php");
		assertEquals("do_digg", sent.get("action"));
		assertEquals("-1", sent.get("digg"));
		// The list refetches after the vote; reading rows before the loading view hides would see
		// old counts.
		TestSupport.waitFor(() -> v.findViewById(R.id.myLoading).getVisibility() == View.GONE);
		// Only the down count changes, by exactly one.
		assertEquals(up, v.mAdapter.getItem(0).getDiggsUp());
		assertEquals(String.valueOf(down + 1), text(row(v, 0), R.id.diggDown));
	}

	@Test
	public void deleteIconOnlyOnOwnNamedCommentsAndDeletes() {
		TestSupport.install();
		// Two posts by the same user on one drug: one named, one anonymous; the second call
		// returns the list holding both.
		post(10009, "Posted under my name.", false);
		SectionCommentsView v = post(10009, "Posted anonymously.", true);
		int mine = position(v, "Posted under my name.");
		int anonymous = position(v, "Posted anonymously.");
		assertEquals("[Anonymous]", text(row(v, anonymous), R.id.username));
		// Even the user's own anonymous comment gets no delete icon; only named own comments do.
		assertEquals(View.INVISIBLE, row(v, anonymous).findViewById(R.id.delete).getVisibility());
		assertEquals(View.VISIBLE, row(v, mine).findViewById(R.id.delete).getVisibility());
		// Every comment on this drug is by other users, so no row may show the icon.
		SectionCommentsView others = comments(10001);
		for (int i = 0; i < others.mAdapter.getCount(); i++)
			assertEquals(View.INVISIBLE, row(others, i).findViewById(R.id.delete).getVisibility());

		row(v, mine).findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Detele the comment", shadowOf(confirm).getMessage().toString());
		send(confirm.getButton(AlertDialog.BUTTON_POSITIVE), "Delete succeeded.");
		// Other delete_comment requests may precede this one, so any match is accepted rather than
		// the last request.
		assertTrue(BackendServer.requests("/forum/comment.php").stream().anyMatch(r -> "delete_comment".equals(r.get("action"))));
		TestSupport.waitFor(() -> v.findViewById(R.id.myLoading).getVisibility() == View.GONE);
		// After the reload the named comment is gone and the anonymous one is still listed.
		assertEquals(-1, position(v, "Posted under my name."));
		assertTrue(position(v, "Posted anonymously.") >= 0);
	}

	static Map<String, String> last(String path) {
		java.util.List<Map<String, String>> all = BackendServer.requests(path);
		// On a path with no requests get(-1) throws IndexOutOfBoundsException, failing the test.
		return all.get(all.size() - 1);
	}

	/** The list of a forum tab, started as the tab host starts it, once loaded. */
	static <T extends Activity> ListView forum(MedicalForumsForm host, String tag, Class<T> type) {
		// The tab activity is built from the intent the tab host holds, as DrugSearchTest.tab
		// does.
		T tab = DrugSearchTest.tab(host, tag, type);
		ListView list = (ListView) tab.findViewById(R.id.prod_list);
		// The adapter is set once the forum data has loaded.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void medicalForumsListNewTopRatedAndTopCommented() {
		TestSupport.install();
		// setup() runs the activity through create, start and resume.
		MedicalForumsForm forums = Robolectric.buildActivity(MedicalForumsForm.class).setup().get();

		ListView latest = forum(forums, "tab1", MedForumCommentsForm.class);
		Comment newest = (Comment) latest.getItemAtPosition(0);
		View row = latest.getAdapter().getView(0, null, latest);
		// Forum rows take the drug name from the local database by the comment's drug id.
		assertEquals(SearchParams.getProductByDrugId(forums, newest.getDrugId()).drugname, text(row, R.id.drugname));
		DrugSearchTest.click(latest, 0);
		// The list's context is the tab activity, which is what starts the next screen.
		assertEquals(newest.getDrugId(), TestSupport.nextStarted((Activity) latest.getContext()).getIntExtra("drugid", 0));

		// Dropping the drug locally tests that ranked entries absent from local data are not
		// shown.
		SQLiteDatabase db = new DBHelper(forums).openDrugDBAndAttachFavoriteReadWrite();
		db.execSQL("delete from drug where drugid = 10005"); // ranked in both lists, but missing from the local data
		db.close();
		ListView rated = forum(forums, "tab2", TopRatingDrugsForm.class);
		row = rated.getAdapter().getView(0, null, rated);
		// The first row shown is ranked 1 and shows the average with the number of ratings.
		assertEquals("1", text(row, R.id.rank));
		assertEquals("Xanax", text(row, R.id.txt1));
		assertEquals("4.5 (3 ratings)", text(row, R.id.txt2));
		DrugSearchTest.click(rated, 0);
		Intent open = TestSupport.nextStarted((Activity) rated.getContext());
		// A top-rated row opens the drug's comments view, not its summary.
		assertEquals(SectionCommentsView.class.getName(), open.getComponent().getClassName());
		assertEquals(10013, open.getIntExtra("drugid", 0));

		ListView commented = forum(forums, "tab3", TopCommentDrugsForm.class);
		// Six rows remain in the top-commented list with the drug deleted above.
		assertEquals(6, commented.getCount());
		row = commented.getAdapter().getView(0, null, commented);
		assertEquals("Lipitor", text(row, R.id.txt1));
		assertEquals("3", text(row, R.id.comment_count));
		DrugSearchTest.click(commented, 0);
		assertEquals(10001, TestSupport.nextStarted((Activity) commented.getContext()).getIntExtra("drugid", 0));
		// Row positions map to drugs in the service's order: 0 to 10001, 1 to 10019.
		DrugSearchTest.click(commented, 1);
		assertEquals(10019, TestSupport.nextStarted((Activity) commented.getContext()).getIntExtra("drugid", 0));
	}

	@Test
	public void newReviewsVoteAndDeleteOwnComment() {
		TestSupport.install();
		// Posting first makes this comment the newest, so it heads the new-reviews list.
		post(10027, "Mine, in the forum.", false);
		MedicalForumsForm forums = Robolectric.buildActivity(MedicalForumsForm.class).setup().get();
		ListView latest = forum(forums, "tab1", MedForumCommentsForm.class);
		assertEquals("Mine, in the forum.", ((Comment) latest.getItemAtPosition(0)).getComment());
		assertEquals(View.VISIBLE, latest.getAdapter().getView(0, null, latest).findViewById(R.id.delete).getVisibility());
		int last = latest.getCount() - 1;
		// The last row is another user's comment, so it shows no delete icon.
		assertEquals(View.INVISIBLE, latest.getAdapter().getView(last, null, latest).findViewById(R.id.delete).getVisibility());

		int up = ((Comment) latest.getItemAtPosition(last)).getDiggsUp();
		latest.getAdapter().getView(last, null, latest).findViewById(R.id.digg).performClick();
		// Choice 0 is Up, so only the up count should rise by one.
		vote(0);
		// The list is reloaded after the vote; the adapter check is the same load signal forum()
		// uses.
		TestSupport.waitFor(() -> latest.getAdapter() != null);
		assertEquals(up + 1, ((Comment) latest.getItemAtPosition(last)).getDiggsUp());

		latest.getAdapter().getView(0, null, latest).findViewById(R.id.delete).performClick();
		send(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE), "Delete succeeded.");
		TestSupport.waitFor(() -> latest.getAdapter() != null);
		// last was count - 1 before the delete, so the list is now one row shorter.
		assertEquals(last, latest.getCount());
		assertFalse("Mine, in the forum.".equals(((Comment) latest.getItemAtPosition(0)).getComment()));
	}
}
