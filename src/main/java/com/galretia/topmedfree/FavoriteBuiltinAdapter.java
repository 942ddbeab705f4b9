package com.galretia.topmedfree;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Favorite built-in drugs: the same query, text and paging as FavoriteDrugEditAdapter, in a row
 * without the delete icon.
 */
public class FavoriteBuiltinAdapter extends FavoriteDrugEditAdapter {

	public FavoriteBuiltinAdapter(SearchParams params) {
		super(params);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Only the row layout differs. It must carry the view ids the inherited bindView fills.
		return LayoutInflater.from(context).inflate(R.layout.favorite_builtin_result_item, parent, false);
	}
}
