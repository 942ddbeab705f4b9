/*
 * Shows a list of recent drug comments fetched from a server, and opens the comment view for the
 * drug of a tapped comment. onCreate builds the layout and starts the base class's long task,
 * which calls beforeLongTask, then doLongTask, then afterLongTask. The fetch in doLongTask fills
 * mComments, and afterLongTask wraps that list in an adapter. mComments is shared by the fetch,
 * the adapter and the click handler. The list has no adapter while the fetch runs, so taps only
 * reach mComments once it is filled.
 */
package com.galretia.topmedfree;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galretia.phpjson.Comment;
import com.galretia.phpjson.PhpJsonStatsLatestComment100;

import java.util.ArrayList;
import java.util.List;

public class MedForumCommentsForm extends ProgressDialogActivity implements
		AdapterView.OnItemClickListener {
	ListView mResList;
	MedForumCommentsArrayAdapter mAdapter;
	private List<Comment> mComments;

	public final String tag = "New Reviews";

	@Override
	public void onCreate(Bundle icicle) {
		// Window features must be requested before any content is set, and the layout is in place
		// before the base class's onCreate runs.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pharmacy_list);
		super.onCreate(icicle);

		setTitleText(getTitleText());

		mResList = (ListView) findViewById(R.id.prod_list);
		mResList.setOnItemClickListener(this);

		startLongTask();
		setAds();
	}

	public String getTrackerPagePath() {
		return "/NewForumComment";
	}

	// ////////////////////////////////////////////////////
	// implement methods in ProgressDialogActivity.java
	@Override
	public void beforeLongTask() {
		// Removing the adapter empties the list while the fetch runs, so old rows cannot be tapped
		// against a list that is being replaced.
		mResList.setAdapter(null);
	}

	@Override
	public void doLongTask() {
		getLatestComments();
	}

	@Override
	public void afterLongTask() {
		updateList();
	}

	// ////////////////////////////////////////////////////
	// implement OnItemClickListener
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// position indexes mComments directly because the adapter is built from this same list in
		// the same order.
		Comment comment = mComments.get(position);
		Log.i(tag, "item clicked! [" + comment.getComment() + "]");

		if (position >= 0) {
			tracker.trackEvent("Comments", "New Comments", "Display comment", 0);

			int drugid = comment.getDrugId();

			Intent intent = new Intent(this, SectionCommentsView.class);
			intent.putExtra("drugid", drugid);
			startActivity(intent);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void updateList() {
		mAdapter = getAdapter();
		mResList.setAdapter(mAdapter);
	}

	void setTitleText(String txt) {
		try {
			((TextView) findViewById(R.id.title_txt)).setText(txt);
		} catch (Exception e) {

		}
	}

	private String getTitleText() {
		return "New Reviews";
	}

	// **************************************************//
	// private implementation

	private void getLatestComments() {

		PhpJsonStatsLatestComment100 phpJson = new PhpJsonStatsLatestComment100(
				this);
		// A failed request leaves an empty list rather than an old or missing one, so getAdapter
		// can always call size on it.
		if (phpJson.execute()) {
			mComments = phpJson.getComments();
		}

		else {
			mComments = new ArrayList<Comment>();
		}
	}

	/**
	 * With zero comments this returns null, and updateList then leaves the list with no adapter.
	 */
	private MedForumCommentsArrayAdapter getAdapter() {

		// no adapter when there are no comments
		return mComments.size() > 0 ? new MedForumCommentsArrayAdapter(
				MedForumCommentsForm.this, android.R.layout.simple_list_item_1,
				mComments, getGlobalUserId()) : null;
	}

}
