/*
 * Base type for push messages, built from a numeric type code by the factory methods and read
 * through the abstract getters.
 */
package com.galretia.topmedfree;

public abstract class GCMMessage {
	static String TAG = "GCMMessage";
	
	public enum MessageType {
		IPHARMACY_MANUAL_MESSAGE(1),
		CAREPASS_FDA_RECALL_MESSAGE(2),
		IPHARMACY_DRUG_COMMENT_MESSAGE(3);
		
		private int value;
		MessageType(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
	}
		
	/**
	 * Parses the type text with Integer.valueOf, which throws NumberFormatException for
	 * non-numeric input, then delegates to the int overload.
	 */
	public static GCMMessage createGCMMessage(String type, String message) {
		int value = Integer.valueOf(type);
		return createGCMMessage(value, message);
	}
	
	public static GCMMessage createGCMMessage(int type, String message) {
		GCMMessage pushMessage = null;

		// Only codes 1 and 2 map to a subclass; any other code, including 3, returns null.
		switch(type) {
		case 1:
			pushMessage = new IpharmacyMannualMessage(message);
			break;
		case 2:
			pushMessage = new CarePassFDARecallMessage(message);
			break;
		}
		
		return pushMessage;
	}
	
	public abstract MessageType getType();
	public abstract int getTypeValue();
	public abstract String getTitle();
	public abstract String getMessage();
	public abstract String getUrl();
	public abstract String getSentDate();
	public abstract String getLabel();
}
