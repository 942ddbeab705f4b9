/*
 * Cursor-backed list adapter that keeps the paging and filter state, while subclasses do the
 * loading in getData. The search screen drives it through getFiltered, getAllData and getMore.
 * closeAll releases the cursor and database held in the shared SearchParams.
 */
package com.galretia.topmedfree;

import android.database.Cursor;
import android.util.Log;
import android.widget.CursorAdapter;

public abstract class SearchListAdapter extends CursorAdapter {
	SearchParams mSearchParams;
	/**
	 * Pages start at 1. getFiltered and getAllData reset the page to 1, and getMore moves it
	 * forward before calling getData.
	 */
	int mPage = 1;
	String mLastSearch;
	protected int[] mDruglist;

	protected SearchListAdapter(SearchParams params) {
		super(params.mCtx, params.mCursor);
		mSearchParams = params;
		PopulateDrugList(params.mCursor);
	}

	public int getFiltered(CharSequence constraint) {
		int num = 0;
		// With no filter text configured in SearchParams, the current cursor's row count is
		// returned and nothing is reloaded.
		if (mSearchParams.mFilteredTxt == null)
			num = mSearchParams.mCursor.getCount();
		else {
			mPage = 1;
			if (constraint != null && constraint.toString().length() > 0) {
				mLastSearch = constraint.toString();
			} else {
				mLastSearch = null;
			}
			num = getData();
		}
		return num;
	}

	public void getMore() {
		mPage++;
		getData();
	}

	public void getAllData() {
		mLastSearch = null;
		mPage = 1;
		getData();
	}

	public int[] getDrugList() {
		return mDruglist;
	}

	public abstract int getData();

	/**
	 * Copies column 0 of each row into mDruglist and stops early if the cursor runs out. It then
	 * rewinds to the first row so the adapter starts at the top.
	 */
	protected void PopulateDrugList(Cursor cursor) {
		mDruglist = new int[cursor.getCount()];
		for (int i = 0; i < mDruglist.length; i++) {
			if (!cursor.moveToNext()) {
				break;
			}
			mDruglist[i] = cursor.getInt(0);
		}
		cursor.moveToFirst();
	}

	public void closeAll() {
		try {
			mSearchParams.mCursor.close();
			mSearchParams.mDataBase.close();
			mSearchParams.mCursor = null;
			mSearchParams.mDataBase = null;
		} catch (Exception ex) {
			Log.w("SearchListAdapter", ex);
		}
	}
}
