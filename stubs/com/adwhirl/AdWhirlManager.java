// Stand-in for the AdWhirl SDK's AdWhirlManager (the AdWhirl service is defunct; no Maven registry
// serves the SDK). The AdWhirl server's configuration is not fetched; the rotation holds the one
// network the ad slot serves itself, a custom event calling requestAds() on its AdWhirlInterface.
package com.adwhirl;

import com.adwhirl.obj.Ration;

import java.util.ArrayList;
import java.util.List;

public class AdWhirlManager {

	public final String keyAdWhirl;

	private final List<Ration> rations = new ArrayList<Ration>();
	private int rolloverIndex;

	AdWhirlManager(String keyAdWhirl) {
		this.keyAdWhirl = keyAdWhirl;
		// The real manager picks from the server's list by weight.
		rations.add(new Ration(AdWhirlLayout.NETWORK_TYPE_EVENT, "requestAds"));
	}

	/**
	 * First choice of a new rotation.
	 */
	public Ration getRation() {
		resetRollover();
		return getRollover();
	}

	/**
	 * Next choice after the last one failed, or null when none is left.
	 */
	public Ration getRollover() {
		return rolloverIndex < rations.size() ? rations.get(rolloverIndex++) : null;
	}

	public void resetRollover() {
		rolloverIndex = 0;
	}
}
