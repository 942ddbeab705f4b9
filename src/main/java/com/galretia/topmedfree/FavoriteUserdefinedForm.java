/*
 * Lists user-defined drugs through FavoriteUserdefinedAdapter, opens FavoriteAddUserdefinedForm to
 * add or edit one, and deletes one from a long-press menu. A row tap passes columns 0 to 5 as
 * extras, and the add area opens the same form with none. Both launches use request code 999, and
 * only a result of 999 on that request requeries the shared cursor and redraws. Scrolling near the
 * end of a list of at least 100 rows asks the adapter for more rows.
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

public class FavoriteUserdefinedForm extends TMActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	ListView mResList;
	String drugname;
	SearchListAdapter mAdapter;

	LinearLayout addLayout;

	@Override
	public void onCreate(Bundle icicle) {
		// Be sure to call the super class.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Shares the favorite_builtin_form layout with the reminder list, so it relies on the same
		// prod_list and addLayout ids.
		setContentView(R.layout.favorite_builtin_form);
		super.onCreate(icicle);

		mAdapter = new FavoriteUserdefinedAdapter(
				SearchParams.getUserDrugParams(this));

		mResList = (ListView) findViewById(R.id.prod_list);
		mResList.setAdapter(mAdapter);
		mResList.setOnScrollListener(this);
		mResList.setOnItemClickListener(this);
		// Used for filtering list data.
		mResList.setTextFilterEnabled(true);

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
		return "/FavoriteUserdefinedDrug";
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		
		// Deleting a drug needs only the row id from the menu info, not any other cursor column.
		final int drugid = (int) info.id;

		new AlertDialog.Builder(this)
				.setTitle("Delete")
				.setMessage("Delete this drug?")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								tracker.trackEvent("Favorite",
										"User-defined Drug", "Delete", 0);
								// The list is refreshed only when removeUserDrug reports true. If
								// it returns false, the old rows stay on screen.
								boolean result = SearchParams.removeUserDrug(
										FavoriteUserdefinedForm.this, drugid);
								if (result) {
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
			Cursor c = (Cursor) parent.getItemAtPosition(position);

			int drugid = c.getInt(0);
			String drugname = c.getString(1);
			String icon = c.getString(2);
			String ingred;
			// Null ingredient, form and firm columns are sent as "". The icon from column 2 is
			// passed unchanged, null included.
			if (c.getString(3) != null)
				ingred = c.getString(3);
			else
				ingred = "";
			String form;
			if (c.getString(4) != null)
				form = c.getString(4);
			else
				form = "";
			String firm;
			if (c.getString(5) != null)
				firm = c.getString(5);
			else
				firm = "";

			tracker.trackEvent("Favorite", "User-defined Drug",
					"Display drug summary", 0);
			Intent intent = new Intent(this, FavoriteAddUserdefinedForm.class);
			intent.putExtra("drugid", drugid);
			intent.putExtra("drugname", drugname);
			intent.putExtra("icon", icon);
			intent.putExtra("ingred", ingred);
			intent.putExtra("form", form);
			intent.putExtra("firm", firm);
			startActivityForResult(intent, 999);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 999, so a result from any other request does not refresh the list.
		if (requestCode == 999 && resultCode == 999) {
			mAdapter.mSearchParams.mCursor.requery();
			mAdapter.notifyDataSetChanged();
		}
	}

	SearchListAdapter getAdapter() {
		return mAdapter;
	}

	private final static int LOAD_DATA_COUNT = 100;

	/**
	 * With 120 rows, 105 as the first visible row and 6 visible, 105+6+10=121 > 120, so getMore
	 * runs. With fewer than 100 rows it never does.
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
					tracker.trackEvent("Favorite", "User-defined Drug", "Add",
							0);
					launchAddUserdefinedForm();
				}
			}
		});
	}

	/**
	 * Uses the same request code 999 as editing, so a save from either path refreshes the list.
	 */
	private void launchAddUserdefinedForm() {
		Intent intent = new Intent(this, FavoriteAddUserdefinedForm.class);
		startActivityForResult(intent, 999);
	}

}
