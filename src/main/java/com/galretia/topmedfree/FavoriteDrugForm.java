/*
 * Lists the user's favorite drugs like FavoriteBuiltinForm, and also has a showcard link that
 * opens DiscountForm. Each tap opens FavoriteDrugDetailView with the drug id from cursor column 0.
 * A long press offers Delete, which asks for confirmation and removes the drug by its row id.
 * onResume and each successful delete requery the cursor shared in the adapter's SearchParams, so
 * changes made elsewhere appear. The add area opens NameIngredSearchForm, and onDestroy closes the
 * adapter.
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
import android.widget.TextView;

public class FavoriteDrugForm extends TMActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	SearchListAdapter mAdapter;
	ListView mResList;
	LinearLayout addLayout;
	TextView showCard;
	String drugname;
	boolean refresh;

	public void onCreate(Bundle icicle) {
		// The title bar must be turned off before setContentView adds content; Android rejects the
		// request afterwards.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_drug_form);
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
		// The cursor is requeried on each return to this screen, so a drug removed or added in
		// another activity is reflected.
		mAdapter.mSearchParams.mCursor.requery();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The context menu's row id is cast to int and used as the drug id. As a final local, it
		// stays readable from the dialog's callback.
		final int drugid = (int)info.id;
		new AlertDialog.Builder(this)
        .setTitle("Delete")
        .setMessage("Delete this drug?")
        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tracker.trackEvent("Favorite", "Builtin Drug", "Delete", 0);
				boolean result = SearchParams.removeFavoriteDrug(FavoriteDrugForm.this, drugid);
				// The list is refreshed only if removeFavoriteDrug returns true.
				if (result) {
					mAdapter.mSearchParams.mCursor.requery();
					mAdapter.notifyDataSetChanged();
				}
				}})
        .setNegativeButton(android.R.string.cancel, null)
        .show();
        // Returning true reports the menu item as handled right away; the delete itself waits for
        // OK.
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
			// Column 0 of the favorites cursor is read as the drug id.
			int drugid = c.getInt(0);
			tracker.trackEvent("Favorite", "Builtin Drug", "Display drug summary", 0);

			Intent intent = new Intent(FavoriteDrugForm.this, FavoriteDrugDetailView.class);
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

		// Example: firstVisibleItem 12 plus 9 visible gives lastInScreen 21. With 25 rows loaded,
		// 21 + 10 > 25, so getMore runs when 25 is at least PAGE_SIZE. A list shorter than
		// PAGE_SIZE never asks for more.
		if (visibleItemCount > 0) {
			// is the bottom item close to the end of the list? Load more!
			if ((lastInScreen + 10 > totalItemCount) && totalItemCount >= SearchParams.PAGE_SIZE) {
				mAdapter.getMore();
			}
		}
	}
	public void
	onScrollStateChanged(AbsListView view, int scrollState) {}
	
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
		
		// showcard is looked up in this activity's own layout and leads to DiscountForm.
		showCard = (TextView) findViewById(R.id.showcard);
		showCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.showcard){
					performHDCard();
				}
			}
		});
	}
	
	private void performHDCard(){
		Intent intent = new Intent(this, DiscountForm.class);
		startActivity(intent);
	}
	
	private void launchNameIngredForm() {
		Intent intent = new Intent(this, NameIngredSearchForm.class);
		startActivity(intent);
	}
}
