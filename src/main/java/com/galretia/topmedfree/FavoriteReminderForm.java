/*
 * Lists the user's reminders through FavoriteReminderAdapter, opens FavoriteAddReminderForm to add
 * or edit one, and deletes one from a long-press menu. A row tap copies every column of that row
 * into Intent extras, and the add area starts the same form with no extras. Both launches use
 * request code 1, and any result of 999 requeries the adapter's shared cursor and redraws the
 * list. Scrolling near the end of a list of at least 100 rows asks the adapter for more. onDestroy
 * closes the adapter's resources.
 */
package com.galretia.topmedfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class FavoriteReminderForm extends TMActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	ListView mResList;
	String drugname;
	SearchListAdapter mAdapter;

	LinearLayout addLayout;

	@Override
	public void onCreate(Bundle icicle) {
		// Be sure to call the super class.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_builtin_form);
		super.onCreate(icicle);

		// The column indexes used here (0 to 9) and in the adapter depend on the query set up by
		// getReminderDetailParams.
		mAdapter = new FavoriteReminderAdapter(
				SearchParams.getReminderDetailParams(this));

		mResList = (ListView) findViewById(R.id.prod_list);
		mResList.setAdapter(mAdapter);
		mResList.setOnItemClickListener(this);
		mResList.setOnScrollListener(this);
		// Used for filtering list data.
		mResList.setTextFilterEnabled(true);

		// The menu holds a single "Delete" entry. onContextItemSelected does not check the item
		// id, so any selection leads to the delete dialog.
		mResList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("Action").setHeaderIcon(
						R.drawable.settings_updated);
				menu.add(0, 0, 0, "Delete");
			}
		});

		initFields();
		setAds();
	}
	
	@Override
	public String getTrackerPagePath() {
		return "/FavoriteDrugReminder";
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = info.position;
		// Columns 2 and 9 are read now, while the cursor sits on the pressed row. They are stored
		// as finals, so the dialog uses the values from the moment of the long press.
		Cursor cursor = (Cursor) mResList.getItemAtPosition(position);
		
		final int drugid = (int) info.id;
		final int activate = cursor.getInt(2);
		final int reminderid = cursor.getInt(9);

		new AlertDialog.Builder(this)
				.setTitle("Delete")
				.setMessage("Delete this reminder?")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								tracker.trackEvent("Favorite",
										"Favorite Reminder List", "Delete", 0);
								boolean result = SearchParams.removeReminder(
										FavoriteReminderForm.this, drugid,
										reminderid);
								if (result) {
									// Only an active reminder has its alarm cancelled, matching
									// the adapter, which removes the alert whenever a reminder is
									// switched off.
									if (activate == 1) {
										ReminderAlarms.removeAlertOnce(FavoriteReminderForm.this, reminderid);
									}
									
									// The requery must come before notifyDataSetChanged, so the
									// list redraws without the deleted row.
									mAdapter.mSearchParams.mCursor.requery();
									mAdapter.notifyDataSetChanged();
								}
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.show();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.closeAll();
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (position >= 0) {
			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			int drugid = cursor.getInt(0);
			String drugname = cursor.getString(1);
			int activate = cursor.getInt(2);
			String dosage;
			if (cursor.getString(3) != null)
				dosage = cursor.getString(3);
			else
				dosage = "";

			String sideeffect;
			if (cursor.getString(4) != null)
				sideeffect = cursor.getString(4);
			else
				sideeffect = "";

			long start = cursor.getLong(5);
			long end = cursor.getLong(6);
			// The count in column 7 is not shown in the list but is passed on to the edit form.
			int times = cursor.getInt(7);
			String taketimes = cursor.getString(8);
			int reminderid = cursor.getInt(9);

			tracker.trackEvent("Favorite", "Favorite Reminder List", "Display reminder info", 0);
			Intent intent = new Intent(this, FavoriteAddReminderForm.class);
			intent.putExtra("drugid", drugid);
			intent.putExtra("drugname", drugname);
			intent.putExtra("activate", activate);
			intent.putExtra("dosage", dosage);
			intent.putExtra("sideeffect", sideeffect);
			intent.putExtra("start", start);
			intent.putExtra("end", end);
			intent.putExtra("times", times);
			intent.putExtra("taketimes", taketimes);
			intent.putExtra("reminderid", reminderid);
			// Request code 1 is not checked in onActivityResult; only the result code matters
			// there.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the add path and the edit path return here. Any request whose result code is 999
		// refreshes the list.
		if (resultCode == 999) {
			mAdapter.mSearchParams.mCursor.requery();
			mAdapter.notifyDataSetChanged();
		}
	}

	SearchListAdapter getAdapter() {
		return mAdapter;
	}

	private final static int LOAD_DATA_COUNT = 100;

	/**
	 * With 100 rows, the first visible row at 85 and 8 rows visible, 85+8+10=103 > 100 and 100 >=
	 * 100, so more rows are requested. A list of 99 rows never asks for more.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Load more when the bottom of a full list is close to visible.
		if (visibleItemCount > 0
				&& (firstVisibleItem + visibleItemCount + 10 > totalItemCount)
				&& totalItemCount >= LOAD_DATA_COUNT) {
			mAdapter.getMore();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void initFields() {
		addLayout = (LinearLayout) findViewById(R.id.addLayout);

		addLayout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View clicked) {
				if (clicked.getId() == R.id.addLayout) {
					tracker.trackEvent("Favorite", "Favorite Reminder List",
							"Add", 0);
					launchAddReminderForm();
				}
			}
		});
	}

	private void launchAddReminderForm() {
		Intent intent = new Intent(this, FavoriteAddReminderForm.class);
		startActivityForResult(intent, 1);
	}
}
