/*
 * Turns a string into the lowercase hex form of its MD5 digest, which the request classes use as a
 * signature.
 */
package com.galretia.phpjson;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5HashGenerator {
	
	static final String TAG = "Md5HashGenerator";
	
    public static String md5(String s) {

	try {
	    // Create MD5 Hash
	    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	    // getBytes uses the platform default charset, so non-ASCII text is hashed in that
	    // encoding.
	    messageDigest.update(s.getBytes());
	    byte[] messageDigestBytes = messageDigest.digest();
	    StringBuffer md5String = new StringBuffer();
	    for (int i = 0; i < messageDigestBytes.length; i++) {
		String h = Integer.toHexString(0xff & messageDigestBytes[i]);
		// toHexString drops leading zeros, so byte 0x0A gives "a"; padding it to "0a" keeps the
		// result at 32 hex digits.
		while (h.length() < 2){
			h = "0" + h;
		}
		md5String.append(h);
	    }
	    return md5String.toString();
	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	    Log.w(TAG, e);
	}
	// Reached only when MD5 is unavailable, and the caller then gets an empty string.
	return "";
    }
}
