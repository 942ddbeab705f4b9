/*
 * Shows the user's favorite drugs in a paged list, opens a drug's summary on tap, and deletes a
 * drug from a long-press menu after a confirmation. onCreate builds a FavoriteBuiltinAdapter over
 * the favorite SearchParams and registers this activity for taps and scrolling. onScroll asks the
 * adapter for more rows as the end of the list comes into view. onResume and each successful
 * delete requery the cursor held in the adapter's SearchParams and then notify the list. The
 * adapter's resources are released through closeAll in onDestroy.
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

public class FavoriteBuiltinForm extends TMActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	SearchListAdapter mAdapter;
	ListView mResList;
	LinearLayout addLayout;
	String drugname;
	boolean refresh;

	public void onCreate(Bundle icicle) {
		// requestFeature has to run before setContentView, because Android throws once content has
		// been added to the window.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_builtin_form);
		super.onCreate(icicle);
		mAdapter = new FavoriteBuiltinAdapter(SearchParams.getFavoriteParams(this));
		mResList = (ListView) findViewById(R.id.prod_list);
		mResList.setAdapter(mAdapter);
		mResList.setOnScrollListener(this);
		mResList.setOnItemClickListener(this);
		mResList.setTextFilterEnabled(true);
		mResList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
        	public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
        		menu.setHeaderTitle("Action").setHeaderIcon(R.drawable.settings_updated);
        		menu.add(0, 0, 0, "Delete");
        	  }
		});
		initFields();
		setAds();
	}

	@Override
	public String getTrackerPagePath() {
		return "/FavoriteBuiltinDrug";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Requerying on every resume makes favorites that were added or removed on other screens
		// appear when the user comes back here.
		mAdapter.mSearchParams.mCursor.requery();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The long-pressed row's adapter id is used as the drug id to delete. It is captured as
		// final so the dialog callback can still read it after this method returns.
		final int drugid = (int)info.id;
		new AlertDialog.Builder(this)
        .setTitle("Delete")
        .setMessage("Delete this drug?")
        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tracker.trackEvent("Favorite", "Builtin Drug", "Delete", 0);
				boolean result = SearchParams.removeFavoriteDrug(FavoriteBuiltinForm.this, drugid);
				// The list is refreshed only when removeFavoriteDrug reports success; otherwise it
				// stays as it was.
				if (result) {
					mAdapter.mSearchParams.mCursor.requery();
					mAdapter.notifyDataSetChanged();
				}
				}})
        .setNegativeButton(android.R.string.cancel, null)
        .show();
        // Returning true marks the menu item as handled, even before the user answers the dialog.
        return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.closeAll();
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (position >=  0){
			Cursor c = (Cursor) parent.getItemAtPosition(position);
			// Column 0 of the favorites cursor holds the drug id that FavoriteDrugDetailView is
			// opened with.
			int drugid = c.getInt(0);
			tracker.trackEvent("Favorite", "Builtin Drug", "Display drug summary", 0);

			Intent intent = new Intent(FavoriteBuiltinForm.this, FavoriteDrugDetailView.class);
			intent.putExtra("drugid", drugid);
			startActivity(intent);
		}
	}

	SearchListAdapter getAdapter() {
		return mAdapter;
	}

	public void
	onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

		// what is the bottom item that is visible
		int lastInScreen = firstVisibleItem + visibleItemCount;

		// Example: with firstVisibleItem 35 and 8 rows visible, lastInScreen is 43. With 50 rows
		// loaded, 43 + 10 > 50, so getMore runs if 50 is at least PAGE_SIZE. A list shorter than
		// one page never asks for more.
		if (visibleItemCount > 0) {
			// is the bottom item close to the end of the list? Load more!
			if ((lastInScreen + 10 > totalItemCount) && totalItemCount >= SearchParams.PAGE_SIZE) {
				mAdapter.getMore();
			}
		}
	}
	public void
	onScrollStateChanged(AbsListView view, int scrollState) {}
	
	/**
	 * The add area leads to NameIngredSearchForm, where drugs are found and can become favorites.
	 */
	private void initFields() {
		addLayout = (LinearLayout) findViewById(R.id.addLayout);
		addLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.addLayout){
					tracker.trackEvent("Favorite", "Builtin Drug", "Add", 0);
					launchNameIngredForm();
				}
			}
		});
	}
	
	private void launchNameIngredForm() {
		Intent intent = new Intent(this, NameIngredSearchForm.class);
		startActivity(intent);
	}
}
