// Stand-in for android-remote-stacktrace's ExceptionHandler (com.nullwire.trace; not served by any
// Maven registry): register installs an uncaught-exception handler that keeps the stack trace in a
// file under the app's files folder, POSTs it (form fields package_name, package_version,
// drugdb_version, favoritedb_version, stacktrace) to the given url on another thread, then hands
// the exception on to the handler that was there before. Traces that could not be sent are sent
// at the next register.
package com.nullwire.trace;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class ExceptionHandler {

	private static final String TAG = "ExceptionHandler";
	private static final String SUFFIX = ".stacktrace";
	/** How long a crashing thread waits for its report to go out, in ms. */
	private static final int SEND_WAIT = 3000;

	/**
	 * @return true when traces of earlier crashes were found (they are being sent).
	 */
	public static boolean register(Context context, String url) {
		G.URL = url;
		G.FILES_PATH = context.getFilesDir().getAbsolutePath();
		G.APP_PACKAGE = context.getPackageName();
		try {
			G.APP_VERSION = context.getPackageManager().getPackageInfo(G.APP_PACKAGE, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		}

		boolean found = savedTraces().length > 0;
		if (found) {
			new Thread() {
				public void run() {
					submitStackTraces();
				}
			}.start();
		}

		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof TraceHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new TraceHandler(current));
		}
		return found;
	}

	private static class TraceHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler previous;

		TraceHandler(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		public void uncaughtException(Thread thread, Throwable ex) {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			File file = new File(G.FILES_PATH, System.currentTimeMillis() + "-"
					+ (int) (Math.random() * 99999) + SUFFIX);
			try {
				OutputStream out = new FileOutputStream(file);
				out.write((G.APP_VERSION + "\n" + G.DrugDB_VERSION + "\n" + G.FavoriteDB_VERSION + "\n"
						+ trace).getBytes("UTF-8"));
				out.close();

				Thread sender = new Thread() {
					public void run() {
						submitStackTraces();
					}
				};
				sender.start();
				sender.join(SEND_WAIT);
			} catch (Exception e) {
				Log.e(TAG, "Keeping the stack trace failed", e);
			}
			if (previous != null) {
				previous.uncaughtException(thread, ex);
			}
		}
	}

	private static File[] savedTraces() {
		File[] files = null;
		if (G.FILES_PATH != null) {
			files = new File(G.FILES_PATH).listFiles((dir, name) -> name.endsWith(SUFFIX));
		}
		return files == null ? new File[0] : files;
	}

	/**
	 * Sends every kept trace; a trace the server answered is deleted, any other is kept for the
	 * next try.
	 */
	private static synchronized void submitStackTraces() {
		for (File file : savedTraces()) {
			try {
				String[] parts = read(file).split("\n", 4);
				if (parts.length == 4 && post(parts[0], parts[1], parts[2], parts[3])) {
					file.delete();
				}
			} catch (IOException e) {
				Log.w(TAG, "Sending " + file.getName() + " failed", e);
			}
		}
	}

	private static boolean post(String version, String drugDb, String favoriteDb, String trace)
			throws IOException {
		String body = "package_name=" + URLEncoder.encode(G.APP_PACKAGE, "UTF-8")
				+ "&package_version=" + URLEncoder.encode(version, "UTF-8")
				+ "&drugdb_version=" + URLEncoder.encode(drugDb, "UTF-8")
				+ "&favoritedb_version=" + URLEncoder.encode(favoriteDb, "UTF-8")
				+ "&stacktrace=" + URLEncoder.encode(trace, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new java.net.URL(G.URL).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode() > 0;
		} finally {
			conn.disconnect();
		}
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new String(data, 0, n, "UTF-8");
		} finally {
			in.close();
		}
	}
}
