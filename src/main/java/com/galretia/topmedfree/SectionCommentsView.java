/*
 * Screen for a drug's comments and ratings, keyed by the "drugid" extra. onCreate loads product
 * details from local data and adds a header view with the post prompt and comment count. It then
 * starts UpdateListTask, which fetches the comment list and rating info in the background.
 * updateView rebuilds the adapter from that data on the UI thread. The list, phpJson and result
 * fields carry that data from the background thread to updateView. After a rating is sent, the
 * activity restarts itself, while comment votes and deletions call updateList instead.
 */
package com.galretia.topmedfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galretia.phpjson.Comment;
import com.galretia.phpjson.PhpJsonDoRating;
import com.galretia.phpjson.PhpJsonGetDrugDiggInfo;
import com.galretia.phpjson.PhpJsonViewComments;
import com.galretia.util.AppInfoExt;

import java.util.ArrayList;
import java.util.List;

public class SectionCommentsView extends TMActivity {
	ListView mResList;
	SectionCommentsArrayAdapter mAdapter;
	View headerView;
	ImageButton btnDrug;
	ImageButton btnFavorite;
	RatingBar drugRating;
	RatingBar userDrugRating;
	TextView textRating;
	TextView tvPost;
	TextView tvCommentCount;
	PhpJsonGetDrugDiggInfo phpJson;
	int drugid;
	int classid;
	int DEAClassificationID;
	boolean result;

	AlertDialog alertDialog;
	String missedSections;
	String urlFormat, pdfFormat, urlHTML, urlPDF;

	String drugname, classname, company, activeingred, form, setID;
	/**
	 * The five %s slots are filled in order with drug name, ingredient, manufacturer, form and PDF
	 * link by launchEmailForm.
	 */
	String emailFormat = "<html><body>-- Message powered by -- <br> www.appsite.example <br>Drug Name: %s<br>Ingredient: %s<br><br>Manufacturer: <br>%s<br><br>Form:<br>%s<br><br>FDA approved label/package insert: <a href='%s' target=_blank>PDF link</a><br><br>Have a nice day!</body></html>";
	String[] imageid;
	ImageView image;
	View vLine;

	/**
	 * Section keys substituted into the HTML URL format; updateProduct uses INDIC.
	 */
	static String DOSAGE = "DOSAGE", ADVERSE = "ADVERSE", WARN = "WARN",
			OD = "OD", INDIC = "INDIC", CONTRA = "CONTRA";
	/**
	 * Replaced by getCommentList on the background thread, so getAdapter must wrap the current
	 * reference each time.
	 */
	private List<Comment> list = new ArrayList<Comment>();

	@Override
	public void onCreate(Bundle icicle) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.drug_section_comments_form);

		super.onCreate(icicle);

		urlFormat = AppInfoExt.getHtmlUrl(this);
		pdfFormat = AppInfoExt.getPdfUrl(this);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// With no extras, drugid stays 0.
			drugid = b.getInt("drugid");
		}

		mResList = (ListView) findViewById(R.id.comment_list);
		headerView = getHeaderView();
		// The header is added before any adapter is set, which older ListView versions require.
		mResList.addHeaderView(headerView);
		mResList.setHeaderDividersEnabled(false);
		initFields();
		// urlFormat must already be loaded because updateProduct formats it, and updateFields
		// reads the name and ingredient that updateProduct sets.
		updateProduct();
		updateFields();

		UpdateListTask task = new UpdateListTask();
		task.execute();
	}

	@Override
	public String getTrackerPagePath() {
		// For example, drug name "Aspirin" gives "/DrugComments/Aspirin".
		return drugname != null ? "/DrugComments/" + drugname
				: "/DrugComments";
	}

	SectionCommentsArrayAdapter getAdapter() {
		// A fresh adapter is built on each update so it wraps the newest list object.
		return new SectionCommentsArrayAdapter(this,
				android.R.layout.simple_list_item_1, list, this
						.getGlobalUserId(), drugid);
	}

	void updateList() {
		// Hides the list behind the loading view; updateView reverses this when the reload
		// finishes.
		mResList.setVisibility(View.GONE);
		ViewGroup loading = (ViewGroup) findViewById(R.id.myLoading);
		loading.setVisibility(View.VISIBLE);
		UpdateListTask task = new UpdateListTask();
		task.execute();
	}

	private View getHeaderView() {
		LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundResource(R.color.white);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		tvPost = new TextView(this);
		tvPost.setText("Comment on the drug!");
		tvPost.setTextSize(20);
		tvPost.setTextColor(Color.BLACK);
		tvPost.setGravity(Gravity.CENTER);
		tvPost.setPadding(8, 8, 8, 8);
		tvPost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tracker.trackEvent("Drugs", "Drug Comment", "Post Comment", 0);
				launchPostCommentForm();
				// This screen closes once the post form starts.
				finish();
			}
		});
		tvPost.setBackgroundResource(R.drawable.circle_bg_yellow);

		tvCommentCount = new TextView(this);
		tvCommentCount.setText("(0 comments)");
		tvCommentCount.setGravity(Gravity.CENTER);
		// Stays hidden until updateView shows the real count.
		tvCommentCount.setVisibility(View.GONE);

		layout.addView(tvPost, FFlayoutParams);
		layout.addView(tvCommentCount, FFlayoutParams);

		LinearLayout loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundResource(R.color.white);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		return loadingLayout;

	}

	void getCommentList() {
		PhpJsonViewComments phpJson = new PhpJsonViewComments(this, drugid);
		// Runs on UI-task background thread; a failed request yields an empty list, so updateView
		// shows "(No comments)".
		boolean result = phpJson.execute();
		if (result) {
			list = phpJson.getComments();
		} else {
			list = new ArrayList<Comment>();
		}
	}

	void launchPostCommentForm() {
		Intent intent = new Intent(SectionCommentsView.this,
				PostCommentForm.class);
		intent.putExtra("drugname", drugname);
		intent.putExtra("userid", getGlobalUserId());
		intent.putExtra("drugid", drugid);
		startActivity(intent);
	}

	void initFields() {
		btnDrug = (ImageButton) findViewById(R.id.drug);
		btnFavorite = (ImageButton) findViewById(R.id.favorite);

		btnDrug.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.drug)
					launchDrugSummary();
			}
		});
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.favorite)
					launchFavoriteForm();
			}
		});

		drugRating = (RatingBar) findViewById(R.id.small_ratingbar);
		textRating = (TextView) findViewById(R.id.rating);

		userDrugRating = (RatingBar) findViewById(R.id.large_ratingbar);

		// A press on the large bar opens the rating dialog and consumes ACTION_DOWN, so the bar
		// itself never changes from a touch. Other events return false and are not consumed.
		userDrugRating.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, android.view.MotionEvent event) {
				if (v.getId() == R.id.large_ratingbar
						&& event.getAction() == MotionEvent.ACTION_DOWN) {
					tracker.trackEvent("Drugs", "Drug Summary", "Rate drug", 0);
					launchUserDrugRating();
					return true;
				} else {
					return false;
				}
			}
		});
	}

	void launchUserDrugRating() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.rating_dialog, null);
		final RatingBar rbRating = (RatingBar) dialogView
				.findViewById(R.id.ratingbar);
		rbRating
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Ok stays enabled only while a nonzero rating is picked, so zero is never
						// submitted.
						if (ratingBar.getRating() == 0) {
							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setEnabled(false);
						} else {
							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setEnabled(true);
						}
					}
				});

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				float rating = rbRating.getRating();
				PhpJsonDoRating jsonFunc = new PhpJsonDoRating(
						SectionCommentsView.this, drugid, getGlobalUserId(),
						rating);
				// The request runs in the background; the toast and refresh follow on the UI thread.
				new PhpJsonTask(jsonFunc) {
					@Override
					protected void onPostExecute(Boolean result) {
						if (result) {
							Toast.makeText(SectionCommentsView.this, "Rate succeeded.",
									Toast.LENGTH_LONG).show();
							refreshView();
						} else {
							Toast.makeText(SectionCommentsView.this, "Rate failed.",
									Toast.LENGTH_LONG).show();
						}
					}
				}.execute();
			}
		});
		alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.setView(dialogView, 5, 5, 5, 5);
		alertDialog.setMessage("Rate the drug!");
		alertDialog.show();
		// Buttons exist only after show(), so Ok is disabled here until a rating is chosen.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}

	void refreshView() {

		// Restarts this screen with the same drugid and finishes the current one, so product,
		// comments and ratings all reload.
		Intent intent = new Intent(this, SectionCommentsView.class);
		intent.putExtra("drugid", drugid);
		startActivity(intent);
		finish();
	}

	void updateFields() {
		TextView tvDrug = (TextView) findViewById(R.id.drug_name);
		tvDrug.setText(drugname);
		TextView tvIngredient = (TextView) findViewById(R.id.ingredient);
		tvIngredient.setText(activeingred);
	}

	void updateProduct() {
		Product prod = SearchParams.getProductByDrugId(this, drugid);
		drugname = prod.drugname;
		classname = prod.classname;
		classid = prod.classid;
		company = prod.companyname;
		activeingred = prod.activeingred;
		form = prod.form;
		setID = prod.setID;
		DEAClassificationID = prod.DEAClassificationID;
		// Fills the first placeholder with the section key and the second with the label's setID.
		urlHTML = String.format(urlFormat, INDIC, setID);
		missedSections = prod.missedSections;
	}

	void launchControllSubstanceDescView() {
		// The drug name and DEA classification id go to the controlled-substance description
		// screen.
		Intent intent = new Intent(SectionCommentsView.this,
				ControlledSubstanceDescForm.class);
		intent.putExtra("drugname", drugname);
		intent.putExtra("DEAClassificationID", DEAClassificationID);
		startActivity(intent);
	}

	void launchDrugSummary() {
		Intent intent = new Intent(SectionCommentsView.this,
				SectionDetailView.class);
		intent.putExtra("drugid", drugid);
		startActivity(intent);
	}

	void launchDrugByClasForm() {
		// The class id and name go to the class listing, and this screen closes.
		Intent intent = new Intent(SectionCommentsView.this,
				DrugByClassForm.class);
		intent.putExtra("classid", classid);
		intent.putExtra("classname", classname);
		startActivity(intent);
		finish();
	}

	void launchEmailForm() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
		sendIntent.putExtra(Intent.EXTRA_CC, "");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Drug Info - " + drugname);
		// The PDF link is built from setID only when the mail is composed.
		urlPDF = String.format(pdfFormat, setID);
		// The HTML template is rendered to styled text before being attached as the message body.
		sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(
				emailFormat, drugname, activeingred, company, form, urlPDF)));
		sendIntent.setType("text/html");
		startActivity(Intent.createChooser(sendIntent, "SendMail"));
	}

	void launchFavoriteForm() {
		boolean result = SearchParams.addFavoriteDrug(this, drugid);
		// The favorites screen opens only when the drug was added.
		if (result) {
			Intent intent = new Intent(this, MyMedsForm.class);
			startActivity(intent);
		}

	}

	void setTitleText(String txt) {
		try {
			((TextView) findViewById(R.id.title_txt)).setText(txt);
		} catch (Exception ex) {
		}
	}

	void getDrugRatingAndCommentInfo() {
		phpJson = new PhpJsonGetDrugDiggInfo(this, drugid, getGlobalUserId());
		// Both values are kept in fields for updateView, which runs later on the UI thread.
		result = phpJson.execute();
	}

	void updateView() {
		// An empty list swaps the prompt to "Be the 1st to comment!"; otherwise the count shows,
		// e.g. 3 gives "(3 comments)".
		if (list.size() == 0) {
			tvPost.setText("Be the 1st to comment!");
			tvCommentCount.setVisibility(View.VISIBLE);
			tvCommentCount.setText("(No comments)");
		} else {
			tvPost.setText("Comment on the drug!");
			tvCommentCount.setText("(" + list.size() + " comments)");
			tvCommentCount.setVisibility(View.VISIBLE);
		}
		mAdapter = getAdapter();
		mResList.setAdapter(mAdapter);

		// Ratings are applied only when the info request succeeded. The total and the count are
		// each skipped when their value is null.
		if (result) {
			if (phpJson.getDrugRating() != null) {
				// The rating string is parsed as a float, and non-numeric text throws
				// NumberFormatException. The user bar shows the user's own rating.
				float dr = Float.valueOf(phpJson.getDrugRating());
				drugRating.setRating(dr);
				userDrugRating.setRating(Float.valueOf(phpJson.getUserDrugRating()));
			}
			if (phpJson.getDrugRatingCount() != null)
				textRating.setText(phpJson.getDrugRatingCount());
		}
		mResList.setVisibility(View.VISIBLE);
		ViewGroup loading = (ViewGroup) findViewById(R.id.myLoading);
		loading.setVisibility(View.GONE);
	}

	/**
	 * Both requests run one after the other on the background thread. onPostExecute then runs
	 * updateView on the UI thread, so views are touched only there.
	 */
	class UpdateListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... page) {
			getCommentList();
			getDrugRatingAndCommentInfo();
			return null;
		}

		protected void onPostExecute(Void result) {
			updateView();
		}
	}
}
