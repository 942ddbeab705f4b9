package com.galretia.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage checks, the image cache folder and file copying.
 */
public class StorageUtility {
	private static final String TAG = "StorageUtility";
	// Room needed to create (or download and unzip) the databases.
	private static final long MIN_FREE_BYTES = 20L * 1024 * 1024;

	private static StorageUtility instance;
	private Context ctx;

	private StorageUtility(Context ctx) {
		// Holds the application context, so the singleton never keeps an activity alive.
		this.ctx = ctx.getApplicationContext();
	}

	/**
	 * Synchronized so two first callers cannot create two instances. After the first call the ctx
	 * argument is ignored.
	 */
	public static synchronized StorageUtility getInstance(Context ctx) {
		if (instance == null)
			instance = new StorageUtility(ctx);
		return instance;
	}

	/**
	 * The image cache folder, relative to the external storage directory.
	 */
	public static String getCacheFolder(Context ctx) {
		return "/Android/data/" + ctx.getPackageName() + "/cache/";
	}

	/**
	 * The image cache folder as a file:// address ending in "/".
	 */
	public static String getImagePath(Context ctx) {
		File dir = new File(Environment.getExternalStorageDirectory(), getCacheFolder(ctx));
		return "file://" + dir.getPath() + "/";
	}

	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// Read-only media counts as available here; writability is checked separately.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isExternalStorageReadOnly() {
		return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
	}

	/**
	 * Checks the storage the databases go to: the SD card when it is writable, else internal data.
	 */
	public static boolean enoughSize() {
		File dir;
		// Only writable external storage is used; read-only or missing media falls back to
		// internal data.
		if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = Environment.getDataDirectory();
		}
		return dir.getUsableSpace() >= MIN_FREE_BYTES;
	}

	/**
	 * Copies from to to; an existing target is kept unless overwrite is set.
	 */
	public static boolean copyFile(File from, File to, boolean overwrite) {
		// Checked before the target is opened, so a file that is kept is never truncated.
		if (to.exists() && !overwrite)
			return false;
		try {
			InputStream is = new FileInputStream(from);
			OutputStream os = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
			} finally {
				is.close();
				os.close();
			}
			// If a read or write fails partway, false is returned and the target may hold a
			// partial copy.
			return true;
		} catch (IOException e) {
			Log.w(TAG, e);
			return false;
		}
	}

	/**
	 * Empties the folder the image loaders cache into.
	 */
	public void clearCache() {
		File dir;
		// Only fully mounted (writable) media uses the external folder; otherwise the app's
		// internal cache is emptied.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			dir = new File(Environment.getExternalStorageDirectory(), getCacheFolder(ctx));
		else
			dir = ctx.getCacheDir();
		File[] files = dir.listFiles();
		// listFiles gives null when the folder is missing or unreadable; there is then nothing to
		// clear.
		if (files == null)
			return;
		for (File f : files) {
			// Only plain files are deleted; subfolders and their contents stay.
			if (f.isFile())
				f.delete();
		}
	}
}
