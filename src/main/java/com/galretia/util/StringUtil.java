package com.galretia.util;

/**
 * Cleans text received in recall messages for display.
 */
public class StringUtil {

	/**
	 * Decodes common HTML entities and folds line breaks and runs of blanks into single spaces.
	 */
	public static String replaceString(String s) {
		if (s == null)
			return null;
		// "&amp;" is decoded last, so "&amp;lt;" becomes the text "&lt;" rather than "<".
		return s.replace("&quot;", "\"")
				.replace("&#39;", "'")
				.replace("&apos;", "'")
				.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&nbsp;", " ")
				.replace("&amp;", "&")
				.replaceAll("\\s+", " ")
				.trim();
	}
}
