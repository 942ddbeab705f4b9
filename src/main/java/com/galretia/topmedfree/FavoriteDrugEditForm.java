/*
 * Lets the user remove drugs from favorites. Rows come from FavoriteDrugEditAdapter and load more
 * pages as the list scrolls near its end. Tapping a row stores its bookmark id, drug id and name
 * in fields, then asks for confirmation. On OK the drug is removed by id and the adapter reloads.
 * Done opens FavoriteDrugForm and finishes this screen.
 */
package com.galretia.topmedfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class FavoriteDrugEditForm extends TMActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	SearchListAdapter mAdapter;
	ListView mResList;
	Button btnDone;
	String drugname;
	/**
	 * These fields carry the tapped row's values from onItemClick into the dialog callback, which
	 * reads them after the tap has returned.
	 */
	int   bookmarkid = 0, drugid;
	boolean bEdit = false;
	
	public void onCreate(Bundle icicle) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.favorite_drug_edit_form);
		super.onCreate(icicle);
        mAdapter = new FavoriteDrugEditAdapter(SearchParams.getFavoriteParams(this));
        mResList = (ListView) findViewById(R.id.prod_list);
		mResList.setAdapter(mAdapter);
		mResList.setOnScrollListener(this);
		mResList.setOnItemClickListener(this);
		mResList.setTextFilterEnabled(true);
		InitializeFields();
		setAds();
	}

	@Override
	public String getTrackerPagePath() {
		return "/FavoriteDrugs";
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.closeAll();
	}
	
	private void InitializeFields(){
		btnDone = (Button) findViewById(R.id.done);
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.done){
					LoadFavoriteView();
					finish();
				}
			}
		});
	}
	
	private void LoadFavoriteView(){
		Intent intent = new Intent(this, FavoriteDrugForm.class);
		startActivity(intent);
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (position >=  0){
			Cursor c = (Cursor) parent.getItemAtPosition(position);
			// Column 5 holds the bookmark id, which only tells a stored favorite; the delete goes by
			// the drug id in column 0, as removeFavoriteDrug matches on drugid.
			bookmarkid = c.getInt(5);
			drugid = c.getInt(0);
			drugname = c.getString(1);
			raiseAlertDialog();
		}
	}
			
	private void raiseAlertDialog(){
		// Rows whose bookmark id is 0 or below get no dialog, so nothing can be deleted from them.
		if (bookmarkid > 0){
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Delete Favorite");
			String message = String.format("Do you want to remove %s from Favorite list?", drugname);
			alertDialog.setMessage(message);
			// The button set by setButton is the first button, so its clicks arrive with BUTTON1
			// and pass the check.
			alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					if(button == AlertDialog.BUTTON1){
						tracker.trackEvent("Favorite", "Favorite Drug List", "Delete drug", 0);
						deleteFavoriteDrug();
					}
				}
			});
				
			// The Cancel listener does nothing; the dialog closes itself when the button is
			// pressed.
			alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
				}
			});		
			alertDialog.show();
		}
	}

	private void deleteFavoriteDrug(){
		SearchParams.removeFavoriteDrug(this, drugid);
		// The adapter reloads after the delete so the removed drug leaves the list.
		mAdapter.getAllData();
	}
	
	SearchListAdapter getAdapter() {
		return mAdapter;
	}

	public void
	onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

		// what is the bottom item that is visible
		int lastInScreen = firstVisibleItem + visibleItemCount;

		// Rows are fetched only once something is visible and the loaded list is at least one page
		// long. For example, with 30 rows loaded and rows 18 to 25 on screen, 26 + 10 > 30
		// triggers getMore.
		if (visibleItemCount > 0) {
			// is the bottom item close to the end of the list? Load more!
			if ((lastInScreen + 10 > totalItemCount) && totalItemCount >= SearchParams.PAGE_SIZE) {
				mAdapter.getMore();
			}
		}
	}
	public void
	onScrollStateChanged(AbsListView view, int scrollState) {}
	
	void setTitleText(String txt) {
		// Any failure, such as lbl_text missing from the layout and findViewById returning null,
		// is caught and the title is left unchanged.
		try {
			((TextView)findViewById(R.id.lbl_text)).setText(txt);
		} catch(Exception e) {}
	}
}
