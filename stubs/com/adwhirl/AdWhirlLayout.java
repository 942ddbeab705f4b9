// Stand-in for the AdWhirl SDK's AdWhirlLayout (ad mediation; the AdWhirl service is defunct and no
// Maven registry serves the SDK): rotates through AdWhirlManager's choices. A custom event calls
// the named method of the AdWhirlInterface, which fetches its own ad and shows it through
// ViewAdRunnable, then asks for the next rotation with rotateThreadedDelayed(), or calls
// rollover() on failure.
package com.adwhirl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adwhirl.obj.Ration;

public class AdWhirlLayout extends RelativeLayout {

	static final int NETWORK_TYPE_GENERIC = 16;
	static final int NETWORK_TYPE_EVENT = 17;

	/** Seconds between two rotations. */
	private static final int CYCLE_TIME = 30;

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	/**
	 * Shows nextView as the ad of the layout.
	 */
	public static class ViewAdRunnable implements Runnable {
		private final AdWhirlLayout adWhirlLayout;
		private final ViewGroup nextView;

		public ViewAdRunnable(AdWhirlLayout adWhirlLayout, ViewGroup nextView) {
			this.adWhirlLayout = adWhirlLayout;
			this.nextView = nextView;
		}

		public void run() {
			adWhirlLayout.pushSubView(nextView);
		}
	}

	/** The choice whose ad is showing (type 0 before the first ad). */
	public Ration activeRation = new Ration(0, null);
	private Ration nextRation;
	public AdWhirlManager adWhirlManager;
	public final Handler handler = new Handler(Looper.getMainLooper());

	private AdWhirlInterface adWhirlInterface;

	private final Runnable rotate = new Runnable() {
		public void run() {
			nextRation = adWhirlManager.getRation();
			handleNextRation();
		}
	};

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
		init(keyAdWhirl);
	}

	public AdWhirlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The key is null here, while the real layout reads ADWHIRL_KEY from the manifest
		// meta-data.
		init(null);
	}

	private void init(String keyAdWhirl) {
		adWhirlManager = new AdWhirlManager(keyAdWhirl);
		handler.post(rotate);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
		this.adWhirlInterface = adWhirlInterface;
	}

	/**
	 * Tries the next choice of this rotation.
	 */
	public void rollover() {
		nextRation = adWhirlManager.getRollover();
		handleNextRation();
	}

	public void rotateThreadedDelayed() {
		handler.removeCallbacks(rotate);
		handler.postDelayed(rotate, CYCLE_TIME * 1000L);
	}

	private void handleNextRation() {
		if (nextRation == null) {
			return;
		}
		if (adWhirlInterface == null) {
			rollover();
		} else if (nextRation.type == NETWORK_TYPE_GENERIC) {
			adWhirlInterface.adWhirlGeneric();
		} else if (nextRation.type == NETWORK_TYPE_EVENT) {
			try {
				adWhirlInterface.getClass().getMethod(nextRation.key).invoke(adWhirlInterface);
			} catch (Exception e) {
				Log.w("AdWhirl", "Custom event " + nextRation.key + " failed", e);
				rollover();
			}
		} else {
			// Other network types roll over here, while the real layout hands them to that
			// network's adapter.
			rollover();
		}
	}

	private void pushSubView(ViewGroup subView) {
		removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(subView, params);
		activeRation = nextRation;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(rotate);
	}
}
