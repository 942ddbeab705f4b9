package com.galretia.ads;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A view containing ad content.
 * 
 */
public class MedAdView extends ViewSwitcher {

    private static final String TAG = "MedAdView";

    private static final int DEFAULT_WIDTH = 320;

    private static final int DEFAULT_HEIGHT = 50;

    /**
     * The minimum number of seconds allowable between auto-refreshes (3
     * minutes).
     */
    public static final int MINIMUM_AUTO_REFRESH_SECONDS = 3 * 60;

    private static final String MED_AD_INVOKER = "file:///android_asset/"
	    + "med_ad_invoker.html";

    private static final String DEBUG_WATERMARK_FILE = "test_med_ad.png";

    // URLs that we disallow loading into the ad View, due to programmatic load
    // or other strangeness.
    private static final String[] LOCAL_URLS = { "about:blank", };

    private String clickUrl;

    private String actionTypeId;

    private String adId;

    private MedAdViewListener mAdViewListener;

    private AdViewCommunicator mCommunicator;

    private WebView mWebView;

    private AdWebViewClient mAdWebViewClient;

    private FrameLayout mAdViewHolder;

    private boolean mExpanded;

    private boolean mDebugMode;

    private LinearLayout mProgressBarLayout;

    private Drawable mDebugDrawable;

    private int mAutoRefreshSecs;

    // Time intervals for window expansion.
    static final int WINDOW_EXPAND_DELAY = 150;

    static final int WINDOW_RETRACT_DELAY = 400;

    private WebViewPlaceHolder mPlaceHolder;

    // Last spec used to show ads
    private AdSpec mLastAdSpec;

    private boolean mShowAdsDeferred;

    // Cached dimensions of the ad when showing
    private int mAdWidth, mAdHeight;

    // Ad refresh
    private Runnable mRefreshRunnable;

    // Executor service used to schedule all scheduled callbacks in this class. It keeps no idle
    // thread (a thread is started for queued pings and ends soon after), so discarded views leave
    // no threads behind.
    public final ScheduledExecutorService scheduler = Executors
	    .newScheduledThreadPool(0);

    public MedAdView(Context context) {
	super(context);
	init(context, new WebView(context), DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public MedAdView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init(context, new WebView(context), DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    // default width/height. this should be replaceable w/ defaults
    // specified in the layout.
    MedAdView(Context context, WebView webView) {
	super(context);
	init(context, webView, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Initialize the ad view.
     * 
     * @param context
     */
    private void init(Context context, WebView webView, int defaultWidth,
	    int defaultHeight) {
	// Loading bar overlay while the ad loading is in progress.
	final ProgressBar progressBar = new ProgressBar(context, null,
		android.R.attr.progressBarStyleSmall);
	progressBar.setIndeterminate(true);
	mProgressBarLayout = new LinearLayout(context);
	mProgressBarLayout.setGravity(Gravity.CENTER);
	mProgressBarLayout.addView(progressBar);
	progressBar.setVisibility(View.GONE);
	mProgressBarLayout.setVisibility(View.GONE);
	addView(mProgressBarLayout, AdUtil.scaleDipsToPixels(context,
		defaultWidth), AdUtil.scaleDipsToPixels(context, defaultHeight));

	mCommunicator = new AdViewCommunicator(this);
	registerAdResponses();

	mWebView = webView;

	// Get a web view client so that we can intercept certain
	// URL's from being actually navigated to, e.g. the about:blank URL
	// that we don't want to actually be loaded into the display web view.
	mAdWebViewClient = new AdWebViewClient();
	mWebView.setBackgroundColor(Color.TRANSPARENT);
	mWebView.setWebViewClient(mAdWebViewClient);
	mWebView.setInitialScale(AdUtil.scaleDipsToPixels(context, 100));

	// Put the ad web view in a holder view, which is used during
	// transitions between collapsed and expanded mode.
	mAdViewHolder = new FrameLayout(context);
	mAdViewHolder.setBackgroundColor(Color.TRANSPARENT);
	mAdViewHolder.setBackgroundDrawable(null);
	mAdViewHolder.addView(mWebView);
	addView(mAdViewHolder, AdUtil.scaleDipsToPixels(context, defaultWidth),
		AdUtil.scaleDipsToPixels(context, defaultHeight));

	mPlaceHolder = new WebViewPlaceHolder(context);

	mWebView.setVerticalScrollBarEnabled(false);
	mWebView.setHorizontalScrollBarEnabled(false);

	ViewGroup.LayoutParams viewParams = mWebView.getLayoutParams();
	viewParams.width = ViewGroup.LayoutParams.FILL_PARENT;
	viewParams.height = ViewGroup.LayoutParams.FILL_PARENT;

	// Enable JavaScript and plugins, disable zoom.
	WebSettings settings = mWebView.getSettings();
	settings.setJavaScriptEnabled(true);
	settings.setPluginsEnabled(true);

	settings.setSupportZoom(false);
	settings.setCacheMode(WebSettings.LOAD_DEFAULT);

	mExpanded = false;
	setOutAnimation(context, android.R.anim.fade_out);
	setInAnimation(context, android.R.anim.fade_in);

	mDebugMode = false;

	mAutoRefreshSecs = -1;
	mRefreshRunnable = new RefreshRunnable();
    }

    private void registerAdResponses() {
	mCommunicator.registerAdResponse("/loadAdURL", new LoadAdResponse());
	mCommunicator.registerAdResponse("/resize", new ResizeResponse());
    }

    /**
     * Gets the currently-registered MedAdViewListener, if one exists.
     */
    public MedAdViewListener getAdViewListener() {
	return mAdViewListener;
    }

    /**
     * Set the listener for ad view events.
     * 
     * @param adViewListener
     */
    public void setAdViewListener(MedAdViewListener adViewListener) {
	mAdViewListener = adViewListener;
    }

    /**
     * Get the auto refresh time in seconds.
     * 
     * @return the seconds between auto refresh
     */
    public int getAutoRefreshSeconds() {
	return mAutoRefreshSecs;
    }

    /**
     * Set auto refresh interval. A value of 0 or less stops the ads from auto
     * refreshing. Minimum of 180 seconds (three minutes) before ad refresh
     * occurs. This period defaults to 'off' (&lt;&nbsp;0).
     * 
     * @param seconds
     *            number of seconds between refresh
     */
    public void setAutoRefreshSeconds(int seconds) {
	if (seconds <= 0) {
	    mAutoRefreshSecs = -1;
	    // Cancels a round already posted.
	    scheduleAutoRefresh();
	} else {
	    // Values from 1 to 179 are raised to 180, so 60 becomes 180 while 600 stays 600; values of
	    // 0 or less always store -1, which scheduleAutoRefresh treats as off.
	    mAutoRefreshSecs = (seconds < MINIMUM_AUTO_REFRESH_SECONDS) ? 
		MINIMUM_AUTO_REFRESH_SECONDS : seconds;
	    // Rescheduling here makes a new interval take effect on the next round instead of after a
	    // pending round posted with the old interval.
	    scheduleAutoRefresh();
	}
    }

    /**
     * Contacts the ad server and attempt to show an ad specified by the given
     * {@link AdSpec}.
     * 
     * @param adSpec
     *            {@link AdSpec} defining the advertisement
     */
    public void showAds(AdSpec adSpec) {
	showAds(adSpec, false, true);
    }

    private void showAds(AdSpec adSpec, boolean isAutoRefresh) {
	// Auto-refresh and deferred replays pass the real focus state, so they defer again instead of
	// loading into an unfocused window.
	showAds(adSpec, isAutoRefresh, this.hasWindowFocus());
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	// Called both when we get attached to the window and we know what our
	// window focus status is.
	onWindowFocusChanged(hasWindowFocus());
    }

    void showAds(AdSpec adSpec, boolean isAutoRefresh, boolean windowFocus) {
	// Cleared first so a call that does show an ad also drops any earlier deferral; only the early
	// return below sets it again.
	mShowAdsDeferred = false;
	// The spec is stored before the focus check so onWindowFocusChanged and the refresh runnable
	// can replay it later.
	mLastAdSpec = adSpec; // For re-showing when needed

	// Defer showing until the window has focus
	if (!windowFocus) {
	    mShowAdsDeferred = true;
	    return;
	}

	if (mExpanded) {
	    // hide ads in expanded fashion.
	    closeAdImmediately();
	}

	resize(adSpec.getWidth(), adSpec.getHeight());

	// Generate the parameters to be sent to the ad server.
	mDebugMode = adSpec.getDebugMode();
	// The ad parameters are appended straight to the asset page URL, so generateParameters must
	// return text that forms a valid query for that page.
	String src = MED_AD_INVOKER + mLastAdSpec.generateParameters();

	if (mDebugMode) {
	    Log.i(TAG, "debug mode ");
	    // debug mode, load the debug image
	    getDebugDrawable();
	    mWebView.setWebChromeClient(new WebChromeClient());
	} else {
	    // regular mode
	    mWebView.setWebChromeClient(new WebChromeClient());
	}

	// Load the Html document from assets.
	mWebView.loadUrl(src);

	// Every show restarts the refresh countdown, so a manual showAds pushes the next auto refresh
	// a full interval away.
	scheduleAutoRefresh();
    }

    void loadAdFromUrl(String adUrl) {
	mWebView.loadUrl(adUrl);
    }

    /**
     * Switches back to the first child and stops loading ad content.
     */
    @Override
    public void reset() {
	// Child 0 is the progress-bar layout and child 1 the web view holder, in the order init adds
	// them.
	setDisplayedChild(0);
	if (mWebView != null) {
	    mWebView.stopLoading();
	    mWebView.clearView();
	}
	// Without clearing the fetch flag, a later non-asset page finish could switch to the ad child
	// and report a finished fetch.
	mAdWebViewClient.reset();
    }

    /**
     * Called when the window focus changes. Shows a deferred ad once focus is
     * regained and reschedules the auto refresh.
     * 
     * @param hasWindowFocus
     *            true if the window containing this view now has focus, false
     *            otherwise.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
	super.onWindowFocusChanged(hasWindowFocus);

	// Deferred ads are not shown while expanded; the flag stays set so the ad is shown on a later
	// focus change once collapsed.
	if (mShowAdsDeferred && hasWindowFocus && mLastAdSpec != null
		&& !mExpanded) {
	    // There was an ad that was deferred while the window had no focus.
	    // Show it now.
	    showAds(mLastAdSpec, false);
	}

	scheduleAutoRefresh();
    }

    /**
     * Override the default setDisplayedChild to add the debug overlay if debug
     * mode is used. Also use this to count impressions.
     * 
     */
    @Override
    public void setDisplayedChild(int whichChild) {
	super.setDisplayedChild(whichChild);
	// The watermark is only drawn over child 1, the ad holder, and is removed for any other child.
	if (mDebugMode && whichChild == 1) {
	    setForeground(getDebugDrawable());
	} else {
	    setForeground(null);
	}

	// Count impression when an ad is displayed
	if (whichChild == 1) {
	    countImpression();
	}
    }

    /**
     * Saves the parent state
     */
    @Override
    protected Parcelable onSaveInstanceState() {
	Bundle bundle = new Bundle();
	// Only the superclass state is wrapped; ad spec, refresh interval and expansion state are not
	// kept across a restore.
	Parcelable superState = super.onSaveInstanceState();
	if (superState != null) {
	    bundle.putParcelable("med_ad_view_parent_state", superState);
	}
	return bundle;
    }

    /**
     * Restores the last saved parent state
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
	// The cast assumes the state came from onSaveInstanceState above, which always returns a
	// Bundle.
	Bundle bundle = (Bundle) state;
	Parcelable superState = bundle.getParcelable("med_ad_view_parent_state");
	if (superState != null) {
	    super.onRestoreInstanceState(superState);
	}

    }

    private void scheduleAutoRefresh() {
	// Cancel any old rounds
	removeCallbacks(mRefreshRunnable);
	// Schedule a new round
	if (mLastAdSpec != null && mAutoRefreshSecs > 0 && hasWindowFocus()) {
	    // The interval is in seconds; for example 180 gives a delay of 180000 ms.
	    postDelayed(mRefreshRunnable, mAutoRefreshSecs * 1000);
	}
    }

    protected void resize(int newWidth, int newHeight) {

	mAdWidth = newWidth;
	mAdHeight = newHeight;

	// Both children get the same size so the switcher keeps one footprint whichever child is
	// shown; sizes are in dips and converted here.
	for (int i = 0, count = getChildCount(); i < count; i++) {
	    View child = getChildAt(i);
	    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
	    layoutParams.width = AdUtil.scaleDipsToPixels(getContext(),
		    newWidth);
	    layoutParams.height = AdUtil.scaleDipsToPixels(getContext(),
		    newHeight);
	}
	requestLayout();
    }

    private Drawable getDebugDrawable() {
	if (mDebugDrawable == null) {
	    try {
		AssetManager am = this.getContext().getAssets();
		InputStream is = am.open(DEBUG_WATERMARK_FILE);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();

		try {
		    // Reflection lets this run where setDensity or the Resources constructor is missing;
		    // any failure falls back to the plain constructor.
		    Method setDensity = Bitmap.class.getMethod(
			    "setDensity", int.class);
		    // Default density is 160
		    setDensity.invoke(bitmap, DisplayMetrics.DENSITY_DEFAULT);
		    Constructor<BitmapDrawable> ctor = BitmapDrawable.class
			    .getConstructor(Resources.class, Bitmap.class);

		    mDebugDrawable = ctor.newInstance(getContext()
			    .getResources(), bitmap);
		} catch (Exception e) {
		    // Fall back to a regular BitmapDrawable.
		    mDebugDrawable = new BitmapDrawable(bitmap);
		}

	    } catch (IOException ioe) {
		// On failure mDebugDrawable stays null, so the load is tried again on the next call and
		// the overlay is left empty.
		Log.e(TAG, "Error loading debug watermark", ioe);
	    }
	}
	return mDebugDrawable;
    }

    private void saveWebViewPicture() {
	// The web view's last frame is drawn by the placeholder, so its size must come from the web
	// view before it is moved.
	Picture picture = mWebView.capturePicture();
	mPlaceHolder.setSize(mWebView.getWidth(), mWebView.getHeight());
	mPlaceHolder.setPicture(picture);
    }

    /**
     * Switch out the ad web view for a placeholder showing its last picture
     * and hide the web view until the expand delay has passed.
     * 
     * @param offsetY
     * @param extraHeight
     * @param offsetX
     * @param extraWidth
     */
    void expandAd(int offsetY, int extraHeight, int offsetX, int extraWidth) {
	if (mExpanded) {
	    // probably already waiting to be retracted.
	} else {
	    // Set before the delayed runnable is posted because WebViewExpandRunnable only acts while
	    // this is true.
	    mExpanded = true;

	    Context context = getContext();
	    int collapsedWidth = mAdWidth;
	    int collapsedHeight = mAdHeight;

	    // remember current size of the view
	    saveWebViewPicture();
	    int[] xy = new int[2];
	    mWebView.getLocationOnScreen(xy);
	    // Screen position is turned into dips to match mAdWidth and mAdHeight, which are kept in
	    // dips.
	    int collapsedX = AdUtil.scalePixelsToDips(context, xy[0]);
	    int collapsedY = AdUtil.scalePixelsToDips(context, xy[1]);

	    // Example: a collapsed 320x50 ad with offsetX 10, extraWidth 20, offsetY 5 and extraHeight
	    // 100 gives 350x155, placed 10 dips left and 5 up.
	    int expandedWidth = collapsedWidth + (offsetX + extraWidth);
	    int expandedHeight = collapsedHeight + (offsetY + extraHeight);
	    int expandedX = collapsedX - offsetX;
	    int expandedY = collapsedY - offsetY;

	    mAdViewHolder.removeAllViews();
	    mAdViewHolder.addView(mPlaceHolder);
	    mWebView.setVisibility(View.INVISIBLE); // so we don't prevent
						    // receiving touch events
						    // to the mPlaceHolder
	    // The web view is shown at the expanded size and position in a panel over this window.
	    WindowManager.LayoutParams expandedParams = new WindowManager.LayoutParams(
		    AdUtil.scaleDipsToPixels(context, expandedWidth),
		    AdUtil.scaleDipsToPixels(context, expandedHeight),
		    AdUtil.scaleDipsToPixels(context, expandedX),
		    AdUtil.scaleDipsToPixels(context, expandedY),
		    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
		    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
	    expandedParams.gravity = Gravity.LEFT | Gravity.TOP;
	    expandedParams.token = getWindowToken();
	    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(mWebView,
		    expandedParams);

	    postDelayed(new WebViewExpandRunnable(), WINDOW_EXPAND_DELAY);

	}
    }

    /**
     * Put the ad web view back into the holder and resize back down to the
     * normal size.
     */
    void retractAd() {
	if (mExpanded) {

	    // remember current size of the view
	    saveWebViewPicture();
	    mAdViewHolder.removeAllViews();
	    if (mWebView.getParent() != null) {
		// Still in the expanded panel.
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
			.removeViewImmediate(mWebView);
	    }
	    mAdViewHolder.addView(mWebView, ViewGroup.LayoutParams.FILL_PARENT,
		    ViewGroup.LayoutParams.FILL_PARENT);
	    // resize reuses the stored collapsed size, so expansion never changes mAdWidth or
	    // mAdHeight.
	    resize(mAdWidth, mAdHeight);

	    // Check the expanded state again after WINDOW_RETRACT_DELAY
	    postDelayed(new WebViewRetractRunnable(), WINDOW_RETRACT_DELAY);
	}
    }

    void closeAdImmediately() {
	if (mExpanded) {
	    mAdViewHolder.removeAllViews();
	    if (mWebView.getParent() != null) {
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
			.removeViewImmediate(mWebView);
	    }
	    mAdViewHolder.addView(mWebView, ViewGroup.LayoutParams.FILL_PARENT,
		    ViewGroup.LayoutParams.FILL_PARENT);
	    resize(mAdWidth, mAdHeight);
	    // Cleared only here, so after retractAd the view stays expanded until the retract delay has
	    // passed or closeAdImmediately runs.
	    mExpanded = false;
	}
    }

    WebView getWebView() {
	return mWebView;
    }

    AdViewCommunicator getCommunicator() {
	return mCommunicator;
    }

    /**
     * Return whether we are in 'expanded' mode.
     * 
     * @return boolean expanded
     */
    boolean isExpanded() {
	return mExpanded;
    }

    @Override
    protected void onDetachedFromWindow() {
	// Collapsing on detach puts the web view back in its holder before the view leaves the window.
	if (mExpanded) {
	    closeAdImmediately();
	}
	super.onDetachedFromWindow();
    }

    int getAdWidth() {
	return mAdWidth;
    }

    int getAdHeight() {
	return mAdHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
	// Returning false lets the web view still receive the touch; clicks are only counted on
	// ACTION_UP.
	if (ev.getAction() == MotionEvent.ACTION_UP) {
	    if (clickUrl != null && clickUrl.length() > 0) {
		// Action type "1" opens the click URL in a browser.
		if (null != actionTypeId && actionTypeId.length() > 0) {
		    // Only action type "1" with an http or https URL opens a browser, but any non-empty
		    // type counts a click.
		    if (actionTypeId.equals("1") && URLUtil.isNetworkUrl(clickUrl)) {
			Uri uriObj = Uri.parse(clickUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uriObj);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			getContext().startActivity(intent);
		    }
		    countClick();
		}

		// The listener gets onClickAd whenever a click URL is known, even if no action type was
		// set.
		if (null != mAdViewListener) {
		    mAdViewListener.onClickAd();
		}
	    }
	    return false;
	} else {
	    // Allow super to handle tap and double tap events
	    return super.onInterceptTouchEvent(ev);
	}
    }

    /**
     * Record ad impression count.
     */
    private void countImpression() {
	if (null != adId && adId.length() > 0) {

	    try {
		String impressionUrl = String
			.format("http://ads.example/iPharmacyWeb/php_ad_impression.php?ad_id=%s&device=%s",
				adId,
				URLEncoder.encode(AdUtil.getDevice(), "UTF-8"));
		// The ping runs on the single scheduler thread so the network call stays off the UI
		// thread; pings run one at a time in order.
		scheduler.schedule(new PingUrlRunnable(impressionUrl), 0,
			TimeUnit.SECONDS);
	    } catch (UnsupportedEncodingException e) {
		Log.w(TAG, "UnsupportedEncodingException : " + e.toString());
	    }
	}
    }

    /**
     * Record ad click count.
     */
    private void countClick() {
	if (null != adId && adId.length() > 0) {

	    try {
		String clickUrl = String
			.format("http://ads.example/iPharmacyWeb/php_ad_click.php?ad_id=%s&device=%s",
				adId,
				URLEncoder.encode(AdUtil.getDevice(), "UTF-8"));
		scheduler.schedule(new PingUrlRunnable(clickUrl), 0,
			TimeUnit.SECONDS);
	    } catch (UnsupportedEncodingException e) {
		Log.w(TAG, "UnsupportedEncodingException : " + e.toString());
	    }
	}
    }

    private class WebViewExpandRunnable implements Runnable {

	@Override
	public void run() {
	    // Skipped if closeAdImmediately ran during the delay, so a closed ad is not made visible
	    // again.
	    if (mExpanded) {
		// avoid NPE in case close is called
		mWebView.setVisibility(View.VISIBLE);
	    }
	}
    }

    private class WebViewRetractRunnable implements Runnable {

	@Override
	public void run() {
	    if (mExpanded) {
		// Still expanded after the retract delay; finish the retract.
		closeAdImmediately();
	    }
	}
    }

    private class WebViewPlaceHolder extends View {

	private Picture mTemporaryPicture;

	private int mWidth, mHeight;

	public WebViewPlaceHolder(Context context) {
	    super(context);
	}

	public void setPicture(Picture picture) {
	    this.mTemporaryPicture = picture;
	}

	public void setSize(int w, int h) {
	    this.mWidth = w;
	    this.mHeight = h;
	}

	@Override
	public void onDraw(Canvas canvas) {
	    super.onDraw(canvas);

	    canvas.drawPicture(this.mTemporaryPicture, new Rect(0, 0, mWidth,
		    mHeight));
	}
    }

    private class RefreshRunnable implements Runnable {

	@Override
	public void run() {
	    // When focus is lost the chain stops; onWindowFocusChanged restarts it through
	    // scheduleAutoRefresh.
	    if (mLastAdSpec != null && hasWindowFocus()) {
		// If we aren't expanded, show more ads
		if (!mExpanded) {
		    showAds(mLastAdSpec, true);
		}
		// reschedule if needed.
		if (mAutoRefreshSecs > 0) {
		    postDelayed(this, mAutoRefreshSecs * 1000);
		}
	    }
	}

    }

    class AdWebViewClient extends WebViewClient {

	private boolean mStartedAdFetch; // true while an ad is being fetched

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    super.onPageStarted(view, url, favicon);
	    // Only the asset invoker page counts as the start of a fetch; other page loads do not.
	    if (URLUtil.isAssetUrl(url)) {
		mStartedAdFetch = true;
		if (mAdViewListener != null) {
		    mAdViewListener.onStartFetchAd();
		}
	    }
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Runs on every page finish, including the script load itself, before the fetch check
		// below.
		patchDoubleClickBug();

		super.onPageFinished(view, url);
	    // A fetch ends when the first non-asset page finishes after the invoker started; then
	    // child 1 with the ad is shown.
	    if (mStartedAdFetch && !URLUtil.isAssetUrl(url)) {
		mStartedAdFetch = false;
		setDisplayedChild(1);
		if (mAdViewListener != null) {
		    mAdViewListener.onFinishFetchAd();
		}
	    }
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

	    Uri uri = Uri.parse(url);

	    boolean shouldOverride = true;

	    if (AdViewCommunicator.isMessage(uri)) {
		mCommunicator.testAndForwardMessage(uri);

		String dUrl = AdViewCommunicator.getResponseValue(uri,
			"ad_action");
		String tId = AdViewCommunicator.getResponseValue(uri,
			"ad_action_type_id");
		String tadId = AdViewCommunicator
			.getResponseValue(uri, "ad_id");
		// adId is replaced on every message, even when empty, which stops impression and click
		// pings until a message brings an ad_id.
		adId = tadId;

		// The click target and its type change only together, and only when a non-empty ad_action
		// arrives.
		if (null != dUrl && dUrl.length() > 0) {
		    clickUrl = dUrl;
		    actionTypeId = tId;
		}

	    } else if (isBlacklisted(uri)) {
		// Returning false lets the WebView load about:blank itself; every other URL, including
		// failures, is kept out of the view.
		shouldOverride = false;
	    } else if (AdViewCommunicator.isFailed(uri)) {
		// Report the failed fetch.
		if (mAdViewListener != null) {
		    mAdViewListener.onAdFetchFailure();
		}
	    }

	    return shouldOverride;
	}

	private boolean isBlacklisted(Uri uri) {

	    boolean blackListed = false;

	    String urlStr = uri.toString();

	    for (int i = 0; i < LOCAL_URLS.length; i++) {
		if (urlStr.equals(LOCAL_URLS[i])) {
		    blackListed = true;
		    break;
		}
	    }

	    return blackListed;
	}

	private void reset() {
	    mStartedAdFetch = false;
	}
	
	/**
	 * Sets the body margin of the loaded page to 0.
	 */
	private void patchDoubleClickBug() {
		
		mWebView.loadUrl("javascript: document.body.style.margin = 0;");
	}
    }

    private static class PingUrlRunnable implements Runnable {

	private String url;

	public PingUrlRunnable(String url) {
	    this.url = url;
	}

	@Override
	public void run() {
	    Log.d(TAG, "Pinging URL: " + this.url);
	    // A new client per ping, shut down after it; exceptions are logged and the response is
	    // neither read nor checked.
	    HttpClient httpClient = new DefaultHttpClient();
	    HttpGet httpGet = new HttpGet(this.url);
	    try {
		httpClient.execute(httpGet);
	    } catch (ClientProtocolException e) {
		Log.e(TAG, "Caught ClientProtocolException in PingUrlRunnable",
			e);
	    } catch (IOException e) {
		Log.e(TAG, "Caught IOException in PingUrlRunnable", e);
	    } finally {
		httpClient.getConnectionManager().shutdown();
	    }
	}
    }
}
