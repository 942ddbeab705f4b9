// Stand-in for android-remote-stacktrace's G (com.nullwire.trace; not served by any Maven
// registry): what a crash report carries, filled in by ExceptionHandler.register and, for the two
// database versions, by the app.
package com.nullwire.trace;

public class G {
	public static String FILES_PATH = null;
	public static String APP_VERSION = "unknown";
	public static String APP_PACKAGE = "unknown";
	public static String URL = null;
	public static String DrugDB_VERSION = "unknown";
	public static String FavoriteDB_VERSION = "unknown";
}
