/*
 * Base search screen that connects a text box, clear button, counter and result list to the
 * SearchListAdapter and title supplied by each subclass. Every edit either filters the adapter or,
 * when the box is empty, reloads all data. Scrolling near the end asks the adapter for the next
 * page, and the adapter's cursor and database are closed on destroy or through closeForm.
 */
package com.galretia.topmedfree;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public abstract class SearchForm extends TMActivity implements
		AdapterView.OnItemClickListener, TextWatcher, AbsListView.OnScrollListener,
		android.view.View.OnClickListener {

	EditText mSearchEditText;
	ImageButton mClearBtn;
	TextView mCounterTxt;
	ListView mResList;
	SearchListAdapter mAdapter;

	@Override
	public void onCreate(Bundle icicle) {
		// Android requires the no-title feature to be requested before setContentView adds
		// content.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.drug_search_form);

		super.onCreate(icicle);

		setTitleText(getTitleText());

		mCounterTxt = (TextView) findViewById(R.id.counter_txt);
		mResList = (ListView) findViewById(R.id.results_list);

		mSearchEditText = (EditText) findViewById(R.id.search_txt);
		// disable suggestions and use the filter text variation
		mSearchEditText.setInputType(mSearchEditText.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_FILTER);

		mClearBtn = (ImageButton) findViewById(R.id.delete);

		mAdapter = getAdapter();
		mResList.setAdapter(mAdapter);

		mResList.setOnScrollListener(this);

		mClearBtn.setOnClickListener(this);
		mSearchEditText.addTextChangedListener(this);
		mResList.setOnItemClickListener(this);

		setAds();

	}

	abstract String getTitleText();

	abstract SearchListAdapter getAdapter();

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.closeAll();
	}

	@Override
	public void afterTextChanged(Editable text) {
		int size;
		// Empty text resets the page and the filter through getAllData; otherwise the count that
		// getFiltered returns is shown, e.g. 12 matches give "Search results (12)".
		if (text.toString().length() > 0) {
			size = mAdapter.getFiltered(text);
			mCounterTxt.setText("Search results (" + size + ")");
		} else {
			mAdapter.getAllData();
			mCounterTxt.setText("Search results");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Asks for the next page once the last visible row is within 10 of the end and at least
		// one full page is loaded; e.g. first row 45, 20 visible and 70 total give 75 > 70.
		if (visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount + 10 > totalItemCount
				&& totalItemCount >= SearchParams.PAGE_SIZE) {
			mAdapter.getMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		if (v == mClearBtn) {
			// Clearing the text fires afterTextChanged with an empty value, which reloads all
			// data.
			mSearchEditText.setText("");
		}

	}

	void closeForm() {
		mAdapter.closeAll();
		finish();
	}

	void setTitleText(String txt) {
		// Any failure, such as a layout without title_txt, leaves the title unchanged instead of
		// crashing.
		try {
			((TextView) findViewById(R.id.title_txt)).setText(txt);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
