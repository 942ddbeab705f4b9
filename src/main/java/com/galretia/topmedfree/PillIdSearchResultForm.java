/*
 * Shows pill-identification search results as a list that grows page by page. onCreate reads the
 * shape, color, scoring and imprint criteria from the intent extras and starts loading page 1.
 * Each UpdateListTask fetches one page off the UI thread and stores the total match count and any
 * failure in shared fields. It then appends the page to the adapter on the UI thread. When
 * scrolling reaches the end, getMore requests the next page, assuming 100 rows per page, while
 * fewer rows are loaded than matched. Tapping a row opens the pill's image screen or its drug
 * detail.
 */
package com.galretia.topmedfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.galretia.phpjson.PhpJsonPillId;
import com.galretia.phpjson.Pill;
import com.galretia.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PillIdSearchResultForm extends ProgressListBaseForm {
		
	private String shapeId;
	private String colorId;
	private String scoringId;
	private String imprint;
	private int matchedCount = 0;
	private boolean failed = false;

	private List<Pill> list = new ArrayList<Pill>();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getIntent().getExtras();
        if (b!=null) {
        	shapeId = b.getString("shape");
        	colorId = b.getString("color");
        	scoringId = b.getString("score");
        	imprint = b.getString("imprint");
        }
	        
        // "AnyScore" is sent to the search as an empty scoring id; any other value passes through
        // unchanged.
        if ((scoringId != null) && (scoringId.equals("AnyScore"))) {
        	scoringId = "";
        }
        
        mListView.setTextFilterEnabled(true);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        
        // start data load
        UpdateListTask task = new UpdateListTask();
        // Pages are numbered from 1; getMore derives every later page number from the number of
        // rows already loaded.
        task.execute(1);
    }
	
	@Override
	public String getTrackerPagePath() { return "/PillIdResult"; }
	
    @Override
    public void onDestroy() {
    	// The adapter always comes from getAdapter, so both casts hold; its two image loaders have
    	// their tasks stopped before the activity is torn down.
    	if (mAdapter != null) {
    		((PillIdSearchResultArrayAdapter)mAdapter).getImageLoader().stopTask();
    		((PillIdSearchResultArrayAdapter)mAdapter).getAsyncImageLoader().stopTask();
    	}
    	super.onDestroy();
    }
	
    @Override
    protected ArrayAdapter<Pill> getAdapter() {
    	// The adapter is built over the list field itself, so each mAdapter.add in onPostExecute
    	// grows that same list.
    	return new PillIdSearchResultArrayAdapter(PillIdSearchResultForm.this, android.R.layout.simple_list_item_1, list);    	
    }
    
    @Override
	String getTitleText() {
		return "Searching pills";
	}

    private class UpdateListTask extends AsyncTask<Integer, Void, List<Pill>> {
    	
    	@Override
    	protected List<Pill> doInBackground(Integer... page) {
    		// Runs on a background thread; page[0] is the page number given to execute.
    		// matchedCount and failed are written here and read later on the UI thread by
    		// onPostExecute and updateView.
    		PhpJsonPillId phpJson = new PhpJsonPillId(PillIdSearchResultForm.this, shapeId, colorId, scoringId, imprint, page[0]);
    		List<Pill> pillList;
    		if (phpJson.execute()) {
    			matchedCount = phpJson.getMatchedCount();
    			pillList = phpJson.getPillList();
    		} else {
    			// A failure returns an empty list so nothing is appended, and matchedCount keeps
    			// any count from an earlier successful page.
    			failed = true;
    			pillList = new ArrayList<Pill>();
    		}
    		return pillList;
        }
    	
        // Appends the loaded page to the list adapter and refreshes the view
        @Override
        protected void onPostExecute(List<Pill> result) {
        	int size = result.size();
        	if (size>0) {
				for (int i = 0; i < size; i++) {
					mAdapter.add(result.get(i));
				}
        	}
        	// The loading footer is dropped when everything fits in one page or once all matches
        	// are loaded; e.g. with 250 matches it stays until the third page brings the adapter
        	// to 250 rows, while a failed first search (count 0) drops it at once.
        	if ((matchedCount <= 100) || (matchedCount == mAdapter.getCount())) {
        		setListProgressInvisible();
        	}
        	mAdapter.notifyDataSetChanged();
        	updateView();
        }
    }
	
    void updateView() {
    	// "Search failed" appears only when a failure left no match count; otherwise the count is
    	// shown, even after a later page failed.
    	String title = failed && matchedCount == 0 ? "Search failed" : String.format("%d match(es) found", matchedCount);
    	setTitleText(title);
		// No matches, or a first page that failed, shows a dialog whose button closes this screen.
		if (matchedCount == 0) {
			String message = failed ? "Unable to search pills. Please check the internet connection and try it again."
					: "No match found. Pleaes revise search criteria and try it again.";
			AlertDialog alertDialog = new AlertDialog.Builder(PillIdSearchResultForm.this).create();
		    alertDialog.setMessage(message);
		    alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int button) {
		    	  finish();
		      } });
		    // Showing a dialog for an activity that is already finishing can fail because its
		    // window is going away, so it is skipped then.
		    if (!this.isFinishing())
		    	alertDialog.show();
		}
    }


    /**
     * On selection of a pill, show its image or drug detail.
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // The footer row holds no Pill, so the null and instanceof checks make taps on it do
        // nothing.
        if (position >= 0 ) {
        	final Object obj = parent.getItemAtPosition(position);
        	if ((obj != null) && (obj instanceof Pill)) {
        		Pill pill = (Pill)obj;
        		int drugid = pill.getDrugId();
        		int identifiersourceid = pill.getIdentifierSourceId();
        		tracker.trackEvent("Pill ID", "Pill ID Results", "Display drug summary", 0);
        		// A non-blank image name opens the image screen with all of the pill's fields;
        		// without one, only identifier source 1 has a detail screen, and other sources get
        		// an alert instead.
        		if ((pill.getImageName() != null) && (pill.getImageName().trim().length() > 0)) {
	        		Intent intent = new Intent(PillIdSearchResultForm.this, PillIdSearchImageForm.class);
	        		intent.putExtra("shape", pill.getShapeName());
	        		intent.putExtra("color", pill.getColorName());
	        		intent.putExtra("score", pill.getScoringName());
	        		intent.putExtra("imprint", pill.getImprint());
	        		intent.putExtra("drugname", pill.getDrugName());
	        		intent.putExtra("imagename", pill.getImageName());
	        		intent.putExtra("drugid", drugid);
	        		intent.putExtra("identifierSourceId", identifiersourceid);
	                startActivity(intent);
        		} else if (identifiersourceid == 1) {
        			Intent intent = new Intent(PillIdSearchResultForm.this, SectionDetailView.class);
        			intent.putExtra("imagename", "");
        			intent.putExtra("drugid", drugid);
	                startActivity(intent);
        		} else {
        			Utility.raiseAlertDialog(PillIdSearchResultForm.this, "Drug detail coming soon.");
        		}
        	}
        }
    }
    
	@Override
	protected void getMore() {
		int adapterCount = mAdapter.getCount(); 
		if (matchedCount > adapterCount) {
			// E.g. 200 rows loaded with 250 matched gives 200 / 100 = 2, so page 3 is requested;
			// with 250 rows loaded the check above stops any request.
			int page = (adapterCount / 100);
			// start data load
		    UpdateListTask task = new UpdateListTask();
		    task.execute(page+1);
		}
	}
}
