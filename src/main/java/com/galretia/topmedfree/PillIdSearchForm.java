/*
 * Activity where the user picks pill search criteria on three image wheels (shape, color, score)
 * and types an imprint, then starts a search. Wheel position 0 is the "any" entry; any other
 * position p is turned into the id at index p-1 of the matching PillIdData array. The search
 * button logs an event, then checks connectivity, then requires at least two of imprint, shape and
 * color, and only then starts PillIdSearchResultForm with the ids and imprint as extras. Reset
 * puts every wheel back to position 0 and clears the imprint.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galretia.util.Utility;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class PillIdSearchForm  extends TMActivity {

	private WheelView shape;
    private WheelView color; 
    private WheelView score;
    private ImageButton btnSearch;
    private ImageButton btnReset;
    ImageButton mClearBtn;
    TextView showCard;
    private EditText imprint;
    private boolean scrolling = false;
    
    /**
     * Drawables shown on the shape wheel. Index 0 is "any", and each later index p must match
     * PillIdData.shapes[p-1], so wheel index 3 selects shapes[2].
     */
    private int [] shapeflags = new int[]{
    		  
    		R.drawable.anyshape, 
    		R.drawable.round,
    		R.drawable.oblong, 
    		R.drawable.oval, 
    		R.drawable.square,
    		R.drawable.rectangle, 
    		R.drawable.triangle, 
    		R.drawable.bullet, 
    		R.drawable.diamond, 
    		R.drawable.apple,
    		R.drawable.bow_tie,
    		R.drawable.characters,
    		R.drawable.clover,
    		R.drawable.double_circle,
    		R.drawable.d_shaped,
    		R.drawable.heart,
    		R.drawable.pentagon_7,
    		R.drawable.pentagon_6,
    		R.drawable.kidney,
    		R.drawable.modified_rectangle,
    		R.drawable.notapplicable,
    		R.drawable.pentagon_8,
    		R.drawable.pentagon_5,
    		R.drawable.shield,
    		R.drawable.trapezoid,
    		R.drawable.t_shaped,
    		R.drawable.tear
    };    
    
    /**
     * Color wheel images, with the same rule: index 0 is "any" and index p maps to
     * PillIdData.colors[p-1].
     */
    private int [] colorflags = new int[]{
    		  
    		R.drawable.anycolor, 
    		R.drawable.color_white,
    		R.drawable.color_clear,
    		R.drawable.color_yellow,
    		R.drawable.color_blue,
    		R.drawable.color_pink,
    		R.drawable.color_orange,
    		R.drawable.color_green,
    		R.drawable.color_red,
    		R.drawable.color_beige,		
    		R.drawable.color_black,
    		R.drawable.color_bluegreen,		
    		R.drawable.color_brown,	
    		R.drawable.color_gray,	
    		R.drawable.color_maroon,	
    		R.drawable.color_peach,	
    		R.drawable.color_purple,	
    		R.drawable.color_rust, 
    		R.drawable.color_yelloworange, 
    		R.drawable.color_redorange,
    		R.drawable.color_opaque,
    		R.drawable.color_redbrown,
    		R.drawable.color_amber,
    		R.drawable.color_pinkorange,
    		R.drawable.color_redpink,
    		R.drawable.color_greenyellow,
    		R.drawable.color_tan,
    		R.drawable.color_opalescent,
    		R.drawable.color_orangebrown
    };    
    
    /**
     * Score wheel images. Index 0 is "any" and index p maps to PillIdData.scores[p-1].
     */
    private int [] scoreflags = new int[]{
    		  
    		R.drawable.anyscore, 
    		R.drawable.score_1,
    		R.drawable.score_2,
    		R.drawable.score_3,
    		R.drawable.score_4,
    		R.drawable.score_5
    };   
    
    /**
     * Wheel adapter that shows one drawable per item and no text. The item count and the image at
     * each index both come from the same flags array.
     */
    private class ImageTextAdapter extends AbstractWheelTextAdapter {
    	
		private int [] flags;
		protected ImageTextAdapter(Context context) {
			super(context, R.layout.pill_id_form_item, NO_RESOURCE);
		}
		
		/**
		 * initWheel always uses this constructor, so flags is set before the wheel asks for a
		 * count or an item.
		 */
		protected ImageTextAdapter(Context context, int [] flag) {
			this(context);
			this.flags = flag;
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The base class inflates pill_id_form_item or reuses cachedView. Only the image
			// inside it is replaced here.
			View view = super.getItem(index, cachedView, parent);
			ImageView img = (ImageView) view.findViewById(R.id.item);			
			img.setImageResource(flags[index]);
			return view;
		}

		@Override
		public int getItemsCount() {
			return flags.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "";
		}

		
    }
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before setContentView adds content. Keeping the soft keyboard
        // hidden stops it from opening for the imprint field when the screen starts.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.pill_id_form);
        super.onCreate(savedInstanceState);
        // The wheel fields are null until initializeFields runs, so it has to come before the
        // initWheel calls.
        initializeFields();
        initWheel(shape, shapeflags); 
        initWheel(color, colorflags);
        initWheel(score, scoreflags);       
    }
    
    @Override
	public String getTrackerPagePath() {
		return "/PillIdSearch";
	}
    
    /**
     * Looks up the wheels and imprint field and wires the four click handlers: clear imprint,
     * reset, search and show card.
     */
    void initializeFields() {
    	
    	shape = (WheelView) findViewById(R.id.shape);
        color = (WheelView) findViewById(R.id.color);
    	score = (WheelView) findViewById(R.id.score);
    	imprint = (EditText) findViewById(R.id.imprint);
    	
    	mClearBtn = (ImageButton) findViewById(R.id.delete);
        mClearBtn.setOnClickListener(new View.OnClickListener() {  
	      	  public void onClick(View v) { 
	      		  switch (v.getId()) {
		      		  // The listener is attached only to R.id.delete, so this case is always the
		      		  // one taken.
		      		  case R.id.delete:		      			 
			      		  imprint.setText("");
		      			  break;
	      		  }	
	      	  }
	        });
        
        btnReset = (ImageButton) findViewById(R.id.reset);
        btnReset.setOnClickListener(new View.OnClickListener() {  
	      	  public void onClick(View v) { 
	      		  resetView();
	      	  }
	        });
        
        btnSearch = (ImageButton) findViewById(R.id.search);
        btnSearch.setOnClickListener(new View.OnClickListener() {  
	      	  public void onClick(View v) { 
	      		// The event is logged before the connectivity check, so it is counted even when
	      		// the search does not go ahead.
	      		tracker.trackEvent("Pill ID", "Pill ID Search", "Search", 0);
	      		// Offline, only an alert is shown. Validation and navigation are skipped.
	      		if (Utility.isInternetConnected(PillIdSearchForm.this)) {
	      			loadPillIdSearchResultView();
	      		} else {
	      			Utility.raiseAlertDialog(PillIdSearchForm.this, "No internet connection!");
	      		}
	      	  }
	        });
        showCard = (TextView) findViewById(R.id.showcard);
        showCard.setOnClickListener(new View.OnClickListener() {  
        	  public void onClick(View v) { 
	      		  switch (v.getId()) {
		      		  case R.id.showcard:		      			 
		      			  performHDCard();
		      			  break;
	      		  }	
	      	  }
	        });
    }
    
    
    private void performHDCard() {   
    	    	
    	// Tapping the show-card text opens DiscountForm and leaves this form on the back stack.
    	Intent intent = new Intent(this, DiscountForm.class);
		startActivity(intent);
    }
    /**
     * Reset to default values
     */
    void resetView() {
    	// Position 0 is the "any" entry on each wheel.
    	shape.setCurrentItem(0);
    	color.setCurrentItem(0);
    	score.setCurrentItem(0);
    	imprint.setText("");
    	
    }
    /*
     * Start pill search result activity
     */
    void loadPillIdSearchResultView() {
    	
    	int shape_idx = shape.getCurrentItem();
    	int color_idx = color.getCurrentItem();    	
    	int score_idx = score.getCurrentItem();
    	
    	String shapeId = "";
    	String colorId = "";
    	String scoreId = "";
    	// An index of 0 leaves the id as an empty string, which is passed on as "no constraint".
    	// For example, color index 2 gives colors[1].
    	if (shape_idx > 0)
    		shapeId = PillIdData.shapes[shape_idx - 1];
    	if (color_idx > 0)
    		colorId = PillIdData.colors[color_idx - 1];
    	if (score_idx > 0)
    		scoreId = PillIdData.scores[score_idx - 1];
    	
    	String imprintName  = imprint.getText().toString();
    	
    	// Only the shape, color and imprint values are validated. The score can be anything and
    	// does not count toward the two required criteria.
    	if (validateView(shape_idx, color_idx, imprintName)) {
    		Log.v("WHEEL_SELECTED", String.format("shapeId: %s colorId: %s scoreId: %s Imprint: %s", 
    				shapeId, colorId, scoreId, imprintName) );
    		Intent intent = new Intent(this, PillIdSearchResultForm.class);
    		// The keys shape, color, score and imprint are what the result activity reads.
    		// Unselected wheels send "", and the imprint is sent untrimmed.
    		intent.putExtra("shape", shapeId);
    		intent.putExtra("color", colorId);
    		intent.putExtra("score", scoreId);
    		intent.putExtra("imprint", imprintName);
    		startActivity(intent);
    	}
    }
    
    /*
     * Validate inputs for search
     */
    boolean validateView(int shape_idx, int color_idx, String imprintName) {
    	boolean valid = true;
    	boolean hasError = false;
    	boolean shapeAndColorEmpty = false;
    	boolean shapeAndImprintEmpty = false;
    	boolean colorAndImprintEmpty = false;
    	
    	// An error is raised when any two of the three criteria are empty, which means at least
    	// two must be filled. Shape 3, color 0, imprint "" fails because color and imprint are
    	// both empty. Shape 3, color 0, imprint "AB" passes.
    	if (shape_idx == 0 && color_idx == 0) {
    		shapeAndColorEmpty = true;
    	}
    	// The imprint is trimmed for this check, so whitespace alone counts as empty.
    	if (shape_idx == 0 && imprintName.trim().length() == 0) {
    		shapeAndImprintEmpty = true;
    	}
    	if (color_idx == 0 && imprintName.trim().length() == 0) {
    		colorAndImprintEmpty = true;
    	}
    	
    	hasError = shapeAndColorEmpty || shapeAndImprintEmpty || colorAndImprintEmpty;
    	
    	if (hasError) {
    		valid = false;
    		Utility.raiseAlertDialog(this, "Please use at least two criteria from: Imprint, Shape and Color.");
    	}    	
    	return valid;
    }
    /**
     * Init wheel with drawable image
     * @param wheelView
     * @param flags
     */
    void initWheel(WheelView wheelView, final int [] flags) {
		wheelView.setViewAdapter(new ImageTextAdapter(this, flags));
		// This change listener does nothing. Selection is read only when Search is pressed.
		wheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });       
        
        // attach listener
        wheelView.addScrollingListener(new OnWheelScrollListener() {			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				// One scrolling flag is shared by all three wheels. Any wheel starting sets it,
				// and any wheel finishing clears it.
				scrolling = true;				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});    
        // Each wheel starts on its "any" entry.
        wheelView.setCurrentItem(0);
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
}
