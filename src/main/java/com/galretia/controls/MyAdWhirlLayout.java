/*
 * Embeds a custom ad view into an AdWhirl rotation layout. `init` must run before `requestAds`: it
 * sets the object id and type, and it registers this object as the layout's AdWhirl interface.
 * `requestAds` builds a `MedAdView` from a spec, adds it hidden and starts a fetch. The listener
 * callbacks then decide the outcome. On failure the view is detached and the layout rolls over. On
 * success the view is handed to the base layout through its handler, and the next rotation is
 * scheduled. The `adView` field is shared by touch handling and these callbacks.
 */
package com.galretia.controls;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.galretia.ads.MedAdSpec;
import com.galretia.ads.MedAdView;
import com.galretia.ads.MedAdViewListener;
import com.galretia.util.LocationUtility;

public class MyAdWhirlLayout extends AdWhirlLayout implements MedAdViewListener, AdWhirlLayout.AdWhirlInterface {
  private static String TAG = "MyAdWhirlLayout";
  private String objectId;
  private String objectType;
  private String profession;
  private Activity act = null;
  /**
   * The current custom view. Each `requestAds` call replaces it, and touch forwarding and the
   * fetch callbacks all act on it.
   */
  private MedAdView adView;
  
  public MyAdWhirlLayout(Activity context, String keyAdWhirl) {
    super(context, keyAdWhirl);
    act = context;
  }
  
  public MyAdWhirlLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The cast throws `ClassCastException` when the inflating context is not an `Activity`.
    act = (Activity) context;
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    boolean eventConsumed = false;
    if (event.getAction() == MotionEvent.ACTION_UP) {
      // Only a touch release is forwarded, and only while the active ration's type is 17 and a
      // custom view exists. It still returns false, so the release is not intercepted and children
      // receive it as usual. A release that does not meet these conditions also returns false
      // without reaching the base layout.
      if (activeRation.type == 17 && adView != null) {
        adView.onInterceptTouchEvent(event);
        eventConsumed = false;
      }
    } else {
      eventConsumed = super.onInterceptTouchEvent(event);
    }
    
    return eventConsumed;
  }
  
  public void requestAds() {
    String publisherId = "ca-mb-app-pub-XXXXXXXXXXXXXXXX";
    
    // A new view is created on every call. Only the newest one stays reachable through `adView`.
    adView = new MedAdView(act);
    MedAdSpec adSpec = new MedAdSpec(publisherId)
        .setObjectId(objectId)
        .setObjectType(objectType)
        .setAdType(MedAdSpec.AdType.TEXT_IMAGE)
        .setAdTestEnabled(false);
    
    // Location is added only when one is known; `getLocationParams` returns null otherwise.
    String loc = getLocationParams(act);
    if (loc != null && loc.length() > 0) {
      adSpec.setLocation(loc);
    }
    if (profession != null && profession.length() > 0) {
      adSpec.setProfession(profession);
    }
    adView.setAdViewListener(this);
    // The view stays hidden while fetching and becomes visible in `onFinishFetchAd`.
    adView.setVisibility(View.INVISIBLE);
    addView(adView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    adView.showAds(adSpec);
  }
  
  @Override
  public void onAdFetchFailure() {
    Log.d(TAG, "onAdFetchFailure()");
    // The listener is detached before removal, so this view sends no further callbacks. `rollover`
    // then hands control back to the base layout's rotation.
    adView.setAdViewListener(null);
    removeView(adView);
    rollover();
  }

  @Override
  public void onClickAd() {
    Log.d(TAG, "onClickAd()");
  }

  @Override
  public void onFinishFetchAd() {
    Log.d(TAG, "onFinishFetchAd()");
    adView.setAdViewListener(null);
    // The view is detached before being passed to `ViewAdRunnable`, because Android allows a view
    // only one parent.
    removeView(adView);
    adView.setVisibility(View.VISIBLE);
    adWhirlManager.resetRollover();
    handler.post(new AdWhirlLayout.ViewAdRunnable(this, adView));
    rotateThreadedDelayed();
  }

  @Override
  public void onStartFetchAd() {
    Log.d(TAG, "onStartFetchAd()");
  }

  @Override
  public void adWhirlGeneric() {
    Log.v(TAG, "adWhirlGeneric()");
  }
  
  /**
   * Null or empty arguments fall back to "-1" for the object id and "1" for the object type.
   */
  public void init(Activity act, String objectId, String objectType) {
    if (!TextUtils.isEmpty(objectId)) {
      this.objectId = objectId;
    } else {
      this.objectId = "-1";
    }
    
    if (!TextUtils.isEmpty(objectType)) {
      this.objectType = objectType;
    } else {
      this.objectType = "1";
    }
    
    this.setAdWhirlInterface(this);
  }
  /**
   * `%s` on a double prints its `Double.toString` form. For example, longitude 139.69 and latitude
   * 35.68 give "long:139.69,lat:35.68". With no location it returns null.
   */
  private static String getLocationParams(Context ctx) {
    String location = null;
    Location loc = LocationUtility.getLocation(ctx);
    String locFormat = "long:%s,lat:%s";
    if (loc != null) {
      location = String.format(locFormat, loc.getLongitude(), loc.getLatitude());
    }

    return location;
  }
}
