// Stand-in for the Tapjoy Connect SDK (install and offer tracking; no Maven registry serves it):
// no network; requestTapjoyConnect records the app it was asked to connect, which
// getTapjoyConnectInstance() gives back.
package com.tapjoy;

import android.content.Context;

public final class TapjoyConnect {

	private static TapjoyConnect instance;

	private final String appId;

	private TapjoyConnect(String appId) {
		this.appId = appId;
	}

	public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey) {
		// The context and the secret key go unused here, unlike the real SDK, which connects with
		// them.
		instance = new TapjoyConnect(appId);
	}

	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public String getAppID() {
		return appId;
	}
}
