package com.galretia.util;

/**
 * Prepares the XML answers of the PhpFunc services for the pull parser.
 */
public class XmlUtility {

	/**
	 * Drops the "<?xml ...?>" declaration (and anything before it).
	 */
	public static String removeHeader(String xml) {
		if (xml == null)
			return null;
		int start = xml.indexOf("<?xml");
		if (start >= 0) {
			// The end is searched from the declaration's start. With no closing "?>", the text is
			// only trimmed.
			int end = xml.indexOf("?>", start);
			if (end >= 0)
				xml = xml.substring(end + 2);
		}
		// Trim removes the line break left behind the declaration; it also runs when there is no
		// declaration.
		return xml.trim();
	}

	/**
	 * Turns escaped markup back into markup. "&amp;" is left alone so escaped ampersands stay
	 * valid XML.
	 */
	public static String decodeEscapingChar(String xml) {
		if (xml == null)
			return null;
		return xml.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&quot;", "\"")
				.replace("&apos;", "'")
				.replace("&#39;", "'");
	}
}
