/*
 * Builds the app's home screen: horizontally paged grids of feature icons with a page indicator,
 * plus a notification list that a switcher button swaps in place of the grids. onCreate chooses
 * tablet or phone grid sizing before any view is built, runs the GCM checks, inflates the layout,
 * then fills the scroll layout with one GridView per page and ties the indicator to page scrolls.
 * Tapping a grid item logs a tracker event and starts that feature's screen; tapping a
 * notification hands the row's columns to GCMMessageAction. The notification cursor is requeried
 * on resume and on each switch to the list, and handleHeaderView shows a placeholder header while
 * the list is empty. GCM registration, its receiver and its background task are set up in onCreate
 * and torn down in onDestroy, which also clears the application cache and ends the process.
 */
package com.galretia.topmedfree;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.galretia.controls.PageIndicatorLayout;
import com.galretia.controls.ScrollLayout;
import com.galretia.util.AppRater;
import com.galretia.util.PhoneInfo;

public class Home extends TMActivity {
	/**
	 * Grid sizing chosen once in initFeaturePara; initViews reads the page count, page size and
	 * column count from it, so it must be set before initViews runs.
	 */
	FeaturePara featurePara;
	private ScrollLayout mScrollLayout;
	private PageIndicatorLayout mPageControl; 
	private Context mContext; 

	/**
	 * Tablets get the tablet layout parameters; every device that isTrueTablet does not accept
	 * gets the phone ones.
	 */
	private void initFeaturePara()
	{
		if(true==PhoneInfo.isTrueTablet(this))
			featurePara=FeaturePara.getTabletFeature();
		else
			featurePara=FeaturePara.getPhoneFeature();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// A window feature has to be requested before setContentView, which is why this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before initViews, which reads featurePara.
		initFeaturePara();
		// checkDeviceGCM throws when the configured server URL is null or when GCMRegistrar
		// rejects the device or manifest, so onCreate stops here on such a device.
		if(true==PhoneInfo.canReceiveGCM(this))
			checkDeviceGCM();
		setContentView(R.layout.home);
		// initGCM looks up the gcm_message view, so it has to follow setContentView.
		if(true==PhoneInfo.canReceiveGCM(this))
			initGCM();
		
        super.onCreate(savedInstanceState);
        mContext = this;
        // Both views come from the home layout; initViews adds pages to mScrollLayout, so these
        // lookups must precede it.
        mScrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
        mPageControl = (PageIndicatorLayout)findViewById(R.id.pageControl);
        
        initViews();
        
        // The count is read after initViews so the pages just added are included; the indicator
        // starts with page 0 marked and, as the scroll callback, follows the user's paging.
        mPageControl.setCount(mScrollLayout.getChildCount());
        mPageControl.generatePageControl(0);
        mScrollLayout.setScrollToScreenCallback(mPageControl);
        
        // Sets mAdapter, which onResume and the switcher both use.
        initNotificationListView();
        
        AppRater.app_launched(this);
        
        // The user-condition update is sent only when updatedNeeded says so, after the user id is
        // known (its lookup may hit the network, so it runs on its own thread). The version check
        // runs on every create.
        if(UpdateUserConditionTask.updatedNeeded(this))        
        	new Thread() {
        		public void run() {
        			final int userId = getGlobalUserId();
        			// The task is created and executed back on the UI thread, since an AsyncTask
        			// has to be started from the main thread.
        			runOnUiThread(new Runnable() {
        				public void run() {
        					new UpdateUserConditionTask(Home.this, userId).execute();
        				}
        			});
        		}
        	}.start();
        
        new CheckVersionTask(this).execute();
        
	}
    
	@Override
	public String getTrackerPagePath()
	{
		return "/iPharmacyHome";
	}
    
   @Override
    public void onResume() {
        super.onResume();

        // Requerying picks up notifications stored while the screen was hidden; handleHeaderView
        // then adds or removes the empty placeholder for the new row count before the list
        // redraws.
        if (mAdapter != null) {
        	// start a new query
            mAdapter.mSearchParams.mCursor.requery(); 
            handleHeaderView();
            mAdapter.notifyDataSetChanged(); //Important: call the update after querying
        } 

    }
	
	@Override
	protected void onDestroy()
	{
		// Clears the cache held by the application object before the process is ended below.
		clearCache();
		
		// Runs under the same canReceiveGCM check as initGCM, which is where the receiver was
		// registered.
		if(true==PhoneInfo.canReceiveGCM(this))
			destroyGCM();
		// Ends the whole app process, not only this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	   
    /**
     * Back is consumed: with a repeat count of 0 it opens the exit dialog, and holding Back does
     * not open extra dialogs. Other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (event.getRepeatCount() == 0) {
    			dialog();
    		}
    		return true;
		}
		return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Shared by every feature page's GridView. Each listed feature type logs a tracker event named
     * for that feature and opens its screen; a type with no case does nothing.
     */
    public OnItemClickListener listener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView,  View v, int position, long id) {
			FeatureItem item = (FeatureItem) adapterView.getItemAtPosition(position);
			switch (item.mFeatureType) {
			case MyMedications:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View MyMeds", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, MyMedsForm.class));
				break;
			case DiscountCard:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View RxCard", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, DiscountForm.class));
				break;
			case Pharmacy:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View Pharmacies", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, PharmacyForm.class));
				break;	
			case PillIdentifier:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View PillId", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, PillIdSearchForm.class));
				break;	
			case DrugSearch:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View DrugSearch", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, DrugSearchForm.class));
				break;	
			case Scanner:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View Scanner", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, BarcodeScannerForm.class));
				break;	
			case WeeklyDeals:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View WeeklyDeals", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, WeeklyDealsForm.class));
				break;	
			case BeWell:
				// BeWell and BestPrice also report a mode string through trackUrl before the
				// event.
				trackUrl(String.format("mode=BeWell"));
				tracker.trackEvent("iPharmacyHome",  "Features",  "View BeWell", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, BeWellForm.class));
				break;	
			case MedicalForums:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View MedicalForums", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, MedicalForumsForm.class));
				break;	
			case ControlledSubs:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View ControlledSubs", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, ControlledSubstanceSearchForm.class));
				break;
			case BestPrice:
				trackUrl(String.format("mode=GoodRx"));
				tracker.trackEvent("iPharmacyHome",  "Features",  "View GoodrxPrice", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, BestPriceForm.class));
				break;
			case FAQ:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View Faq", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, FaqForm.class));
				break;
			case About:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View About", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, InfoForm.class));
				break;
			case News:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View Recall&Alert", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, DrugNewsForm.class));
				break;
			case Settings:
				tracker.trackEvent("iPharmacyHome",  "Features",  "View Settings", 0);
				Home.this.startActivity(new Intent(Home.this.mContext, SettingsForm.class));
				break;
			default:
				break;
			}
		}
	};   
	
	/**
	 * Adds PAGE_COUNT GridViews to the scroll layout, each with its own FeatureAdapter given the
	 * page size and that page's index. For example, a page size of 9 with 3 columns lays a full
	 * page out as 3 rows of 3.
	 */
	public void initViews() {
		int APP_PAGE_SIZE=featurePara.getAppPageSize();
		int PAGE_COUNT=featurePara.getPageCount();
		int COLUMN_NUMBER=featurePara.getColumnNumber();
		
		for (int i = 0; i < PAGE_COUNT; i++) {
			GridView appPage = new GridView(this);
			appPage.setAdapter(new FeatureAdapter(this, APP_PAGE_SIZE, i));
			appPage.setNumColumns(COLUMN_NUMBER);
			appPage.setOnItemClickListener(listener);
			mScrollLayout.addView(appPage);
		}
	}
	
	/**
	 * Yes dismisses the dialog and finishes Home, which leads on to onDestroy; No only dismisses
	 * it.
	 */
	protected void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to exit?");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Home.this.finish();
					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void clearCache() {
		TMApplication app = (TMApplication) getApplication();
		app.clearCache();
	}

	/**
	 * These four are set in initNotificationListView and used by the switcher, onResume and
	 * handleHeaderView.
	 */
	ListView notificationListView;
	SearchListAdapter mAdapter;
	ImageButton switcher;
	RelativeLayout appFeatures;
	
	/**
	 * The switcher's tag is the string "true" while the feature grid is shown and "false" while
	 * the notification list is shown; it starts at "true", the grid state.
	 */
	public void initNotificationListView(){
		switcher=(ImageButton)findViewById(R.id.switcher);
		switcher.setTag("true");
		
		notificationListView= (ListView)findViewById(R.id.notification_list);
		notificationListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long id) {
				if(position>=0){
					tracker.trackEvent("iPharmacyHome", "Notification List", "Display notification message", 0); 
					
					// Columns are read by index as message id, type, title, message, url and date,
					// so the query behind getNotificationListParams must keep that column order.
					Cursor cursor = (Cursor)parent.getItemAtPosition(position);
					int message_id=cursor.getInt(0);
					int type= cursor.getInt(1);
					String title= cursor.getString(2);
					String message=cursor.getString(3);
					String url= cursor.getString(4);
					String dt= cursor.getString(5);
						
					// Passes every column, plus this activity, to GCMMessageAction.
					GCMMessageAction.doAction(Home.this,type,title,message,url,dt,message_id);
				}
			}
		});
		
		appFeatures=(RelativeLayout)findViewById(R.id.features);
		
		
		switcher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId()==R.id.switcher)
				{
					// the tag tells whether the feature grid is currently shown
					boolean b = Boolean.valueOf(v.getTag().toString());
					// Switching to the list: the cursor is requeried first so new notifications
					// appear, and the header is adjusted to the new count.
					if(b){
						mAdapter.mSearchParams.mCursor.requery();
						handleHeaderView();
						
						// Visibility is set before the animations start, so the grid slides up and
						// out while the list slides up and in.
						appFeatures.setVisibility(View.GONE);
						notificationListView.setVisibility(View.VISIBLE);
						
						appFeatures.startAnimation(AnimationUtils.loadAnimation(Home.this, R.anim.push_up_out));	
						notificationListView.startAnimation(AnimationUtils.loadAnimation(Home.this, R.anim.push_up_in));
						
						switcher.setImageResource(R.drawable.home_notification_down);
						// Flipping the tag makes the next tap take the other branch; the icon
						// changes to match.
						switcher.setTag("false");
					}
					else
					{
						// Back to the grid: the list slides down and out, the grid slides down and
						// in, and no requery is done.
						appFeatures.setVisibility(View.VISIBLE);
						notificationListView.setVisibility(View.GONE);
						
						notificationListView.startAnimation(AnimationUtils.loadAnimation(Home.this, R.anim.push_down_out));
						appFeatures.startAnimation(AnimationUtils.loadAnimation(Home.this, R.anim.push_down_in));
						
						switcher.setImageResource(R.drawable.home_notification_up);
						switcher.setTag("true");
					}
				}
			}
		});
		
		// handleHeaderView runs before setAdapter so that an empty list shows its placeholder on
		// first display.
		mAdapter=new NotificationListAdapter(SearchParams.getNotificationListParams(this));
		handleHeaderView();
		notificationListView.setAdapter(mAdapter);
		
	}
	View headerView;
	/**
	 * Keeps at most one placeholder header: it is added only when the adapter has zero rows and no
	 * header exists, and removed once rows exist. Example: a requery that returns 0 rows adds it
	 * once; a later requery returning 2 rows removes it.
	 */
	private void handleHeaderView(){
		if(mAdapter != null && (mAdapter.getCount())==0){
			if(notificationListView.getHeaderViewsCount()==0){
				headerView=getHeaderView();
				// Older platforms refuse a header once an adapter is set, so the adapter is set
				// again around it.
				notificationListView.setAdapter(null);
				notificationListView.addHeaderView(headerView);
				notificationListView.setAdapter(mAdapter);
			}
		}
		else{
			// headerView holds the last header added, which is the one removed here.
			if(notificationListView.getHeaderViewsCount()>0)
				notificationListView.removeHeaderView(headerView);
		}
	}
	/**
	 * Builds the empty-list placeholder: a centred black message on white, wrapped in an outer
	 * centred white layout.
	 */
	private View getHeaderView(){
    	LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);        
    	LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);        
        
	    LinearLayout layout = new LinearLayout(this);
	    layout.setBackgroundResource(R.color.white);	  
	    layout.setOrientation(LinearLayout.VERTICAL);
	    layout.setGravity(Gravity.CENTER); 
	    
	    TextView tvText = new TextView(this);
	    String text = "No notification message.";
	    tvText.setText(text);
	    tvText.setTextColor(Color.BLACK);	       
	    tvText.setPadding(8, 8, 8, 8);
	    tvText.setSingleLine(false);
	    layout.addView(tvText, FFlayoutParams);	    
	    
		LinearLayout loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundResource(R.color.white);
		loadingLayout.addView(layout, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER); 
        
     return loadingLayout;
    }
	
	//--------------------GCM-----------------------------//	  
	TextView mDisplay;
	/**
	 * Non-null only while a server registration is in progress; destroyGCM cancels it and
	 * onPostExecute clears it.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	String regId;
	
	/**
	 * Throws a NullPointerException whose message is the error_config string formatted with the
	 * given name.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(
					getString(R.string.error_config, name));
		}
	}
	
	private void checkDeviceGCM() {
		// Make sure the server url and the Sender Id are set.
		checkNotNull(getString(R.string.GCM_SERVER_URL), "SERVER_URL");
		// The sender id is a constant, so this check never fails. Only the server-URL check
		// can throw.
		checkNotNull(GCMCommonUtility.SENDER_ID, "SENDER_ID");
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);
	}
	  
	/**
	 * Three outcomes: with no registration id, GCMRegistrar.register starts device registration;
	 * with an id the server does not yet have, GCMRegisterTask registers it in the background;
	 * otherwise nothing further is done.
	 */
	private void initGCM() {
		mDisplay = (TextView) findViewById(R.id.gcm_message);
		
		registerReceiver(mHandleMessageReceiver,
                new IntentFilter(GCMCommonUtility.DISPLAY_MESSAGE_ACTION));
		
		regId = GCMRegistrar.getRegistrationId(this);
		
		// Automatically registers application on startup.
		if (regId.equals("")) {
			// Registration is not present, register now with GCM			
			GCMRegistrar.register(this, GCMCommonUtility.SENDER_ID);
		} else {
			// Devices might just need registration with the server just update.
			if (!GCMRegistrar.isRegisteredOnServer(this)) {
				// Try to register again, but not in the UI thread.
				// It's also necessary to cancel the thread onDestroy(),
				// hence the use of AsyncTask instead of a raw thread.
				mRegisterTask = new GCMRegisterTask();
				mRegisterTask.execute(null, null, null);
			}
		}
	}
	
	  /**
	   * cancel(true) interrupts a registration still running; the receiver is unregistered here
	   * because initGCM registered it, and Android reports a leaked receiver otherwise.
	   */
	  private void destroyGCM() {
			if (mRegisterTask != null) {
				mRegisterTask.cancel(true);
			}
		    unregisterReceiver(mHandleMessageReceiver);
		    GCMRegistrar.onDestroy(this);
		}
	  
	  /**
		 * Shows the text of an incoming GCM message.
		 */
		private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// mDisplay is assigned in initGCM just before this receiver is registered, so it
				// is set by the time a broadcast arrives.
				String newMessage = intent.getExtras().getString(
						GCMCommonUtility.EXTRA_MESSAGE); 
				mDisplay.setText(newMessage);
			}
		};
		

		/**
		 * Uses AsyncTask to register the device with the GCM server.
		 * <p>
		 * Required because it's a potentially long-running operation that needs
		 * to be cancellable.
		 */
		class GCMRegisterTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... params) {
				boolean registered = GCMServerUtility.register(Home.this, regId);
				// At this point all attempts to register with the app
				// server failed, so we need to unregister the device
				// from GCM - the app will try to register again when
				// it is restarted.
				if (!registered) {
					GCMRegistrar.unregister(Home.this);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Clearing the field lets destroyGCM skip cancelling a task that has already
				// finished.
				mRegisterTask = null;
			}
		}

		
		
}
