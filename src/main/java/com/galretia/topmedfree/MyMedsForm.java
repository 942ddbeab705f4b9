/*
 * Screen for the user's medication list. It sets up MyMedsAdapter over a paged query, adds a
 * message for an empty list, and wires item taps, a Delete context menu and header buttons. The
 * buttons add a built-in or custom drug, open the logs or the discount card, or email the list.
 * The adapter's cursor is requeried on resume and when an add form returns 999, so changes made in
 * other screens show up. Scrolling near the end of a full page asks the adapter for more rows. The
 * email action walks the saved drugs and builds an HTML summary.
 */
package com.galretia.topmedfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galretia.util.Utility;

public class MyMedsForm extends TMActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener

{
	ListView mResList;
	SearchListAdapter mAdapter;

	String drugname;

	TextView showCard;
	TextView addDrug;
	TextView addCustom;
	TextView myLogs;
	TextView email;
	View headerView;
	boolean refresh;

	@Override
	public void onCreate(Bundle icicle) {
		// The title feature is removed before content is set, the base onCreate runs after the
		// layout exists, and only then are the views looked up.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_meds_form);
		super.onCreate(icicle);
		initFields();

		// String.format with no arguments returns the text unchanged.
		String url = String.format("mode=MedList");
		trackUrl(url);
	} 

	public String getTrackerPagePath() {
		return "/MyMedsReminder";
	}

	public void onResume() {
		super.onResume();
		// Requerying on resume picks up changes made in screens opened with startActivity, which
		// send back no result.
		refreshListAdapter();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The add forms are started with request code 999, so a refresh here needs both the
		// request code and the result code to be 999.
		if (requestCode == 999 && resultCode == 999)
			refreshListAdapter();
	}


	private void refreshListAdapter() {
		// Each link in the chain is checked so that a missing adapter, params object or cursor
		// skips the refresh instead of throwing.
		if (mAdapter != null && 
	            mAdapter.mSearchParams != null && 
	            mAdapter.mSearchParams.mCursor != null) {
			mAdapter.mSearchParams.mCursor.requery();
			mAdapter.notifyDataSetChanged();
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = null;
		menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		ListView lv = mResList;
		// The cursor at the pressed row gives the activate flag from column 6 and the reminder id
		// from column 3, while menuInfo.id, the row id, serves as the drug id.
		Cursor c = (Cursor) lv.getItemAtPosition(menuInfo.position);

		final int drugid = (int) menuInfo.id;
		final int activate = c.getInt(6);
		final int reminderid = c.getInt(3);

		new AlertDialog.Builder(this).setTitle("Delete")
				.setMessage("Delete this drug?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						tracker.trackEvent("Favorite", "Builtin Drug", "Delete", 0);
						// The alarm is cleared only after the database delete succeeds, and only
						// when the reminder was on.
						boolean result = SearchParams.removeMyMeds(MyMedsForm.this, drugid, reminderid);
	                    if (result) {
	                        if (activate == 1) {
	                            ReminderAlarms.removeAlertOnce(MyMedsForm.this, reminderid);
	                        }
	                        if (mAdapter != null && 
	                                mAdapter.mSearchParams != null && 
	                                mAdapter.mSearchParams.mCursor != null) {
	                            refreshListAdapter();
	                        }
	                    }
					}

				}).setNegativeButton(android.R.string.cancel, null).show();
		// Returning true marks the item handled; Delete is the only item the context menu holds.
		return true;
	}


	public void onDestroy() {
		super.onDestroy();
		// closeAll lets the adapter release what it holds when the screen is destroyed.
		mAdapter.closeAll();
	}

	// ////////////////////////////////////////////////////
	// implement OnItemClickListener
	public void onItemClick(final AdapterView parent, View v, int position,
			long id) {
		if (position >= 0) {
			Cursor cur = (Cursor) parent.getItemAtPosition(position);

			final int drugid = cur.getInt(0);

			tracker.trackEvent("Favorite", "Builtin Drug", "Display drug summary", 0);

			// Ids under 200000 open the built-in detail view; any other id is loaded as a user
			// drug and opened in the custom-drug form with its stored fields.
			if (drugid < 200000) { // built-in drug
				Intent intent = new Intent(this, FavoriteDrugDetailView.class);
				intent.putExtra("drugid", drugid);
				startActivity(intent);
			} else {
				// ud is read without a null check, so the id must exist among the user drugs.
				UserDrug ud = SearchParams.getUserDrugParamsById(this, drugid); 
				Intent intent = new Intent(this, FavoriteAddUserdefinedForm.class);
				intent.putExtra("drugid", drugid);
				intent.putExtra("drugname", ud.name);
				intent.putExtra("icon", ud.icon);
				intent.putExtra("ingred", ud.ingred);
				intent.putExtra("form", ud.form);
				intent.putExtra("firm", ud.firm);
				startActivity(intent);
			} 
		}
	}

	SearchListAdapter getAdapter() {
		return mAdapter;
	}

	// ****************************************************
	// implement AbsListView.OnScrollListener

	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	
		// Fetches more once fewer than 10 rows lie past the visible window and the list has at
		// least a page; with 20 rows, 5 as the first visible row and 6 rows visible, 5+6+10=21 >
		// 20 triggers getMore.
		if (visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount + 10 > totalItemCount
				&& totalItemCount >= SearchParams.PAGE_SIZE) {
			mAdapter.getMore();
		}

	}

	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	// **************************************************//
	// private implementation

	private void initFields() {
		// The params from getMyMedsParams supply the database and queries that the adapter pages
		// through.
		mAdapter = new MyMedsAdapter(SearchParams.getMyMedsParams(this));


		mResList = (ListView) findViewById(R.id.prod_list);

		setListViewEmptyView();

		mResList.setAdapter(mAdapter);
		mResList.setOnScrollListener(this);
		mResList.setOnItemClickListener(this);
		mResList.setTextFilterEnabled(true);

		// The menu holds a single Delete item with id 0, handled in onContextItemSelected.
		mResList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("Action")
						.setHeaderIcon(R.drawable.settings_updated);
				menu.add(0, 0, 0, "Delete");
			}
		});

		showCard = (TextView) findViewById(R.id.showcard);
		showCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.showcard) performHDCard();
			}

		});

		addDrug = (TextView) findViewById(R.id.textView1);
		addCustom = (TextView) findViewById(R.id.textView2);
		myLogs = (TextView) findViewById(R.id.textView3);
		email = (TextView) findViewById(R.id.textView4);

		addDrug.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.textView1) {
					tracker.trackEvent("Favorite", "Builtin Drug", "Add", 0);
					launchAddBuiltinDrugForm();
				}
			}

		});

		addCustom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.textView2) {
					tracker.trackEvent("Favorite", "Custom Drug", "Add", 0);
					launchAddUserdefinedForm();
				}
			}

		});

		myLogs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.textView3) {
					tracker.trackEvent("My Meds", "My Meds List", "Logging", 0);
					launchMedsLogForm();
				}
			}

		});

		email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.textView4) {
					tracker.trackEvent("My Meds", "My Meds List", "Email", 0);
					launchEmailForm();
				}
			}

		});

	}
	
    // Set custom view for mResList.setEmptyView()
    private void setListViewEmptyView() {
        // The empty view is added to the list's parent and starts hidden; setEmptyView then shows
        // it only while the adapter has no rows.
        TextView mEmptyView = new TextView(this);
        mEmptyView.setTextColor(Color.BLACK);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mEmptyView.setText(" No medications in your list. \n\n " +
        		"You can add your medications by clicking the icons 'Add Drug' or 'Add Custom'" +
        		" above. \n\n Go to add a drug for yourself NOW!");
        mEmptyView.setVisibility(View.GONE);
        ((ViewGroup) mResList.getParent()).addView(mEmptyView);
		mResList.setEmptyView(mEmptyView);
    }

	private void performHDCard() {
		Intent intent = new Intent(this, DiscountForm.class);
		startActivity(intent);
	}

	private void launchAddBuiltinDrugForm() {
		Intent intent = new Intent(this, NameIngredSearchForm.class);
		intent.putExtra("addBuiltInDrug", true);
		// Both add forms use request code 999, which onActivityResult checks for.
		startActivityForResult(intent, 999);
	}

	private void launchAddUserdefinedForm() {
		Intent intent = new Intent(this, FavoriteAddUserdefinedForm.class);
		startActivityForResult(intent, 999);
	}

	private void launchMedsLogForm() {
		Intent intent = new Intent(this, MyMedsLogListForm.class);
		startActivity(intent);
	}

	private void launchEmailForm() {
		new AlertDialog.Builder(this)
				.setMessage("Want to email my medication list?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						tracker.trackEvent("Favorite", "Email", "Email MedList", 0);
						
						String url = String.format("mode=MedList_SendEmail");
						trackUrl(url);

						String subject = getEmailSubject();
						String text = getEmailText();

						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						// The To and CC fields are left empty for the user to fill in the chosen
						// mail app.
						sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
						sendIntent.putExtra(Intent.EXTRA_CC, "");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
						// The HTML text is turned into styled text by Html.fromHtml, and the type
						// is set to text/html.
						sendIntent.putExtra(Intent.EXTRA_TEXT,
								Html.fromHtml(text));
						sendIntent.setType("text/html");
						startActivity(Intent.createChooser(sendIntent,
								"SendMail"));

					}

				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private String getEmailSubject() {
		return "My Medication List (by iPharmacy)";
	}

	private String getEmailText() {
		String header = "<html><body>-- Message powered by -- <br> www.sample-site.example <br>";
		String footer = "<br><br>Have a nice day!</body></html>";

		StringBuffer message = new StringBuffer();
		message.append(header);

		SearchParams sp = SearchParams.getMyMedsParams(this);
		Cursor cur = sp == null ? null : sp.mCursor;
		// The cursor is read with moveToNext until it runs out and is closed afterwards; a null
		// params object or cursor yields just the header and footer.
		if (cur != null) {
			while (cur.moveToNext()) {
				String medname = cur.getString(1);
				String dosage = "none";
				if (!TextUtils.isEmpty(cur.getString(4)))
					dosage = cur.getString(4);

				long start_date = cur.getLong(7);
				long end_date = cur.getLong(8);
				int interval = cur.getInt(9);
				long refill_date = cur.getLong(11);

				String frequency = "none";
				String refill = "none";
				// Frequency and refill are filled only when interval is positive; interval 3 with
				// only a start date gives "3/day, " plus that date, and refill stays "none" unless
				// a refill date is set.
				if (interval > 0) {
					frequency = interval + "/day";
					if (start_date > 0)
						frequency += ", " + Utility.getDateStr(start_date);
					if (end_date > 0)
						frequency += " - " + Utility.getDateStr(end_date);
					if (refill_date > 0)
						refill = Utility.getDateStr(refill_date);
				}

				String info = getDrugItemInfo(medname, dosage, frequency, refill);
				message.append(info);
			}
			cur.close();
		}

		message.append(footer);

		return message.toString();
	}

	private String getDrugItemInfo(String medname, String dosage,
			String frequency, String refill) {
		// Each drug adds a block of four fields, each field on its own line through br tags.
		String template = "<br/>Drug Name: %s<br/>Dosage: %s<br/>Frequency: %s<br/>Refill: %s <br/>";
		return String.format(template, medname, dosage, frequency, refill);
	}


}
