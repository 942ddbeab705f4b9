package com.galretia.topmedfree;

/**
 * Id and name pair of a lookup table row.
 */
public class KVPair {
	String key;
	String value;

	/**
	 * Both are kept as strings, a numeric id included, without null checks.
	 */
	public KVPair(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
