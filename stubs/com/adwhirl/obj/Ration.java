// Stand-in for the AdWhirl SDK's Ration (the AdWhirl service is defunct; no Maven registry serves
// the SDK): one ad network choice of the rotation.
package com.adwhirl.obj;

public class Ration {

	/** Network type, e.g. 17 for a custom event. */
	public int type;
	/** For a custom event, the name of the method of the AdWhirlInterface to call. */
	public String key;

	public Ration(int type, String key) {
		this.type = type;
		this.key = key;
	}
}
