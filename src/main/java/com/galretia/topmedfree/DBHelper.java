/*
 * Sets up and keeps current two SQLite files: a drug database assembled from raw resource chunks,
 * and a user database holding favorites, notification messages and a medication log. The first
 * constructor call resolves all file paths into static fields, preferring a folder on writable
 * external storage over the app's internal data folder. createDatabases runs its steps in order:
 * the drug file first, because the favorite step opens it to remap drug ids and migrate favorites,
 * then the favorite file, then the two extra tables. An outdated file is renamed to an *_old name
 * so its favorites can be copied into a fresh file.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.nullwire.trace.G;
import com.galretia.util.StorageUtility;
import com.galretia.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DBHelper {
	/**
	 * Bare file name of the drug database; it is joined to whichever folder createDatabasesFolder
	 * picks.
	 */
	public static String DB_NAME = "topdrug.db";
	/**
	 * Holds "/data/" until the first constructor call prefixes the platform data directory;
	 * clearDataFolder builds its paths from the value as it stands.
	 */
	private static String ROOT_PATH = "/data/";
	private static String DATABASES = "/databases/";
	private static String CACHE = "/cache/";	
	private final Context myContext; 

	/**
	 * Written into the drug file's user_version after a copy; checkDrugDatabase treats any lower
	 * version as outdated, so a file at 559 is renamed to topdrug_old.db and replaced.
	 */
	private final int DB_VERSION = 560;
	/**
	 * Same role for the favorite file: checkFavoriteDBVersion renames a file below 10 to
	 * person_old.db.
	 */
	private final int FAVORITE_DB_VERSION = 10;
	
	/**
	 * These four paths are static, so every instance shares them; the constructor fills them and
	 * createDatabasesFolder may overwrite them with external-storage paths.
	 */
	private static String DRUG_DBNAME = "";
	private static String FAVORITE_DBNAME = "";
	private static String OLD_DRUG_DBNAME = "";
	private static String OLD_FAVORITE_DBNAME = "";
	
	private static File dbDir = null;
	/**
	 * Guards the one-time setup; without it each new instance would prefix ROOT_PATH again and
	 * build paths with the data directory repeated.
	 */
	private static boolean setPath = false;
	
	public DBHelper(Context context) {
		myContext = context;
		
		if (!setPath) {
			ROOT_PATH = Environment.getDataDirectory() + ROOT_PATH;
			
			DRUG_DBNAME = ROOT_PATH + myContext.getPackageName() + DATABASES + DB_NAME;
			FAVORITE_DBNAME = ROOT_PATH + myContext.getPackageName() + DATABASES + "person.db";
			OLD_DRUG_DBNAME = ROOT_PATH + myContext.getPackageName() + DATABASES + "topdrug_old.db";
			OLD_FAVORITE_DBNAME = ROOT_PATH + myContext.getPackageName() + DATABASES + "person_old.db";
			
			// Runs after the internal paths are set, so they remain in effect when no external
			// folder can be used.
			createDatabasesFolder(context);
			
			setPath = true;
		}
	}
	
	/**
	 * Returns the folder chosen at the first construction; it stays null until a DBHelper has been
	 * created.
	 */
	public File getWorkDir() {
		return dbDir;
	}
	
	public void createDatabases(){
		createDrugDatabase();
		createFavoriteDatabase();
		createTableNotificationMessage();
		createTableMedLog();
	}
	
	/**
	 * The checks are not read-only: checkDrugDatabase and checkFavoriteDatabase may delete or
	 * rename files, and && skips the later checks once one fails; the med_log table is not
	 * checked.
	 */
	public boolean checkDatabase(){
		boolean DBExists = (checkDrugDatabase() && checkFavoriteDatabase() &&
				checkTableNotificationMessage());
		return DBExists;
	}
	
	/**
	 * Runs the full create pass first so both files exist, then exposes the favorite file's tables
	 * under the prefix p (for example p.favorite); the caller must close the returned database.
	 */
	public SQLiteDatabase openDrugDBAndAttachFavorite() throws SQLException {
		createDatabases();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DRUG_DBNAME, null, SQLiteDatabase.OPEN_READONLY);
		if (db != null) {
			db.execSQL("attach database '" + FAVORITE_DBNAME + "' as p");
		}
		return db;
	}

	/**
	 * Same as the read-only variant, but opened read-write so statements can also change the
	 * attached p.* tables.
	 */
	public SQLiteDatabase openDrugDBAndAttachFavoriteReadWrite() throws SQLException {
		createDatabases();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DRUG_DBNAME, null, SQLiteDatabase.OPEN_READWRITE);
		if (db != null) {
			db.execSQL("attach database '" + FAVORITE_DBNAME + "' as p");
		}
		return db;
	}

	/**
	 * Returns true only when the file opens and its version is at least DB_VERSION; a missing or
	 * unreadable file makes openDatabase throw SQLiteException, which is logged and yields false.
	 */
	public boolean checkDrugDatabase() {
		boolean DBExists = false;

		try {
			SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(DRUG_DBNAME, null, SQLiteDatabase.OPEN_READONLY);
			int version = checkDB.getVersion();
			Log.d("DBHelper", "DB version is " + version);
			
			// Set before the version tests, which reset it to false for files that must be
			// replaced.
			DBExists = true;
			if (checkDB != null) {
				checkDB.close();
			}

			// A file whose user_version was never set reads 0; such a file, and one at version 1,
			// is removed with no migration of its favorites.
			if (version == 0 || version == 1) {
				File db = new File(DRUG_DBNAME);
				if (db.exists()) {
					db.delete();					
				}
				DBExists = false;
			}			
			else if (version < DB_VERSION) {
				// Keep the outdated database so favorites can be migrated from it
				G.DrugDB_VERSION = new Integer(version).toString();
				File db = new File(DRUG_DBNAME);
				File destFile = new File(OLD_DRUG_DBNAME);	
				db.renameTo(destFile);
				
				DBExists = false;
			}
		} catch (SQLiteException e) {
			Log.w("DBHelper", e);
		}
		return DBExists;
	}
	
	/**
	 * Passes only when the version check passes and the file has a table named favorite; the early
	 * return keeps a just-renamed person_old.db so migrateFavorite2 can still read it.
	 */
	public boolean checkFavoriteDatabase() {
		boolean DBExists = false;
		
		if (!checkFavoriteDBVersion()) {
			return DBExists;
		}

		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(FAVORITE_DBNAME, null, SQLiteDatabase.OPEN_READONLY);
			if (checkDB != null) {
				// sqlite_master lists the file's schema objects, so the count is 1 when the
				// favorite table exists and 0 otherwise.
				String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='favorite'";
				cursor = checkDB.rawQuery(sql, null);
				int tableCount = 0;
				if (cursor.moveToNext()) {
					tableCount = cursor.getInt(0);
				}
				if (tableCount == 1) {
					DBExists = true;
				}
			}
		} catch (SQLiteException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (checkDB != null) {
				checkDB.close();
			}
		}
		
		// Reached only after the version check passed, so any person_old.db left here is not
		// needed for migration and is removed.
		if (! DBExists) {
			File db = new File(OLD_FAVORITE_DBNAME);
			if (db.exists()) {
				db.delete();
			}
		}
		
		return DBExists;
	}
	
	/**
	 * Each static wrapper builds a helper first, which resolves the paths on the first call only.
	 */
	public static void createDB(Context ctx) {
		DBHelper db = new DBHelper(ctx);
		db.createDatabases();
		
	}
	
	public static void createDrugDB(Context ctx) {
		DBHelper db = new DBHelper(ctx);
		db.createDrugDatabase();
	}
	
	public static void createFavoriteDB(Context ctx) {
		DBHelper db = new DBHelper(ctx);
		db.createFavoriteDatabase();
	}
	
	public static boolean checkDB(Context ctx) {
		DBHelper db = new DBHelper(ctx);
		return db.checkDatabase();
	}
	
	public static boolean checkDrugDB(Context ctx) {
		DBHelper dbh = new DBHelper(ctx); 
		return dbh.checkDrugDatabase();
	}
	
	public static boolean checkFavoriteDB(Context ctx) {
		DBHelper db = new DBHelper(ctx);
		return db.checkFavoriteDatabase();
	}
	
	/**
	 * Starts with the internal databases folder and switches to Android/data/<package>/databases/
	 * under external storage when that storage is mounted and writable, creating the folder if
	 * needed; if mkdirs fails, the internal folder is kept.
	 */
	private void createDatabasesFolder(Context ctx) {
		dbDir = new File(ROOT_PATH + myContext.getPackageName() + DATABASES);

		File dbDirTemp = null;
		if (StorageUtility.isExternalStorageAvailable() && !StorageUtility.isExternalStorageReadOnly()) {
			String SD_PATH = "/Android/data/";
			String DB_FOLDER = SD_PATH + myContext.getPackageName() + DATABASES;
			dbDirTemp = new File(Environment.getExternalStorageDirectory(), DB_FOLDER);

			if (dbDirTemp.exists()) {
				dbDir = dbDirTemp;
			} else {
				boolean result = dbDirTemp.mkdirs();
				if (result) {
					dbDir = dbDirTemp;
				}
			}
		}

		// Reference comparison that is true only when the external folder was adopted; with no
		// external storage dbDirTemp is null while dbDir is not, so the internal paths stay.
		if (dbDir == dbDirTemp) {
			DRUG_DBNAME = new File(dbDir, DB_NAME).toString();
			OLD_DRUG_DBNAME = new File(dbDir, "topdrug_old.db").toString();
			FAVORITE_DBNAME = new File(dbDir, "person.db").toString();
			OLD_FAVORITE_DBNAME = new File(dbDir, "person_old.db").toString();
		}
	}

	/**
	 * Copies a fresh drug file whenever the check fails, which includes the case where an outdated
	 * file was just renamed away.
	 */
	private void createDrugDatabase() {
		boolean dbExist = checkDrugDatabase();
		
		if (!dbExist){
			try {
				copyDrugDatabase();
				// Must follow the copy: a file left at version 0 would be deleted by the next
				// checkDrugDatabase call.
				setDatabaseVersion();
			} catch (IOException e) { 
				// a part-copied file would pass the version check, so it is removed
				new File(DRUG_DBNAME).delete();
				// Errors from showing the alert are swallowed so the original failure is the one
				// rethrown.
				try {
					Utility.raiseAlertDialog(myContext, e.getMessage());
				} catch (Exception alertException) {
				}	        	
				throw new RuntimeException(e); 
			} catch (SQLiteException e) {
				try {
					Utility.raiseAlertDialog(myContext, e.getMessage());
				} catch (Exception alertException) {
				}
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * An invalid favorite file is first replaced from the internal copy, when that applies; if it
	 * is still invalid, the template is copied and favorites are migrated from both old files;
	 * otherwise the existing favorites are remapped to the current drug ids.
	 */
	private void createFavoriteDatabase() {
		boolean dbExist = checkFavoriteDatabase();
		if (! dbExist) {
			copyFavoriteDatabaseFromMemory();
		}
		
		// Checked again because the copy from internal storage may already have produced a valid
		// file.
		if (! checkFavoriteDatabase()){
			try {
				copyFavoriteDatabase();
				setFavoriteDatabaseVersion();
			} catch (IOException e) {
				new File(FAVORITE_DBNAME).delete();
				throw new RuntimeException(e);
			}
			
			// Favorites stored in the old drug file are inserted first, then rows from the old
			// favorite file are appended.
			migrateFavorite();
			migrateFavorite2();
		}
		else {
			try {
				// Drug ids can differ between drug databases while setID links the rows, so each
				// favorite's drugid is reset from the drug row with the same setID; under SQL
				// rules a favorite with no match gets NULL.
				SQLiteDatabase db = SQLiteDatabase.openDatabase(DRUG_DBNAME, null, SQLiteDatabase.OPEN_READWRITE);
				if (db != null) {
					db.execSQL("attach database '" + FAVORITE_DBNAME + "' as p");
					db.beginTransaction();
					db.execSQL("update p.favorite set drugid = (select drugid from drug d where favorite.setID = d.setID)");
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Reads favorites that were kept inside the old drug file, joined to its drug rows to get
	 * their setIDs, then looks up each setID in the new drug file attached as new. For example, an
	 * old favorite with drugid 42 and setID abc, whose new drug row has drugid 57, is inserted as
	 * (57, abc). A null or unmatched setID is skipped.
	 */
	private void migrateFavorite() {
		try {
			SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(OLD_DRUG_DBNAME, null, SQLiteDatabase.OPEN_READONLY);
			if (oldDb != null) { 
				String sql = "select f.drugid _id, d.setid from favorite f inner join drug d on f.drugid =  d.drugid";
				ArrayList<String> setIDs = new ArrayList<String>();
			    Cursor cursor = oldDb.rawQuery(sql, null);				
				while (cursor.moveToNext()){
					setIDs.add(cursor.getString(1));
				}
				cursor.close();
				oldDb.close();
				
				SQLiteDatabase favoriteDb = SQLiteDatabase.openDatabase(FAVORITE_DBNAME, null, SQLiteDatabase.OPEN_READWRITE);
				if (favoriteDb != null && setIDs.size() > 0) {
					favoriteDb.execSQL("attach database '" + DRUG_DBNAME + "' as new");
					int count = setIDs.size();
					String setID;
					for (int i=0;i<count;i++) {
						setID = setIDs.get(i);
						if (setID == null) {
							continue;
						}
						sql = "select drugid _id from new.drug where setID = ?";
						cursor = favoriteDb.rawQuery(sql, new String[] { setID });
						int drugid = 0;
						if (cursor.moveToNext()) {
							drugid = cursor.getInt(0);
						}
						if (cursor != null) {
							cursor.close();
						}
						
						// A setID with no row in the new drug table leaves drugid at 0, so nothing
						// is inserted for it.
						if (drugid > 0) {
							sql = "insert into favorite (drugid, setID) values (?, ?)";
							favoriteDb.execSQL(sql, new Object[] { drugid, setID });
						}
					}
				}
				if (favoriteDb != null) {
					favoriteDb.close();
				}
			}
		} catch (SQLiteException e) {
			// the old database is kept, so its favorites are not lost
			return;
		}
		
		// Deleted only after a pass without SQLiteException.
		File db = new File(OLD_DRUG_DBNAME);
		if (db.exists()) {
			db.delete();
		}
	}
	
	/**
	 * Copies every favorite row, including bookmarkid and comment, from the renamed old favorite
	 * file into the new one attached as np; a missing old file throws, and the exception is
	 * logged.
	 */
	private void migrateFavorite2() {
		try {
			SQLiteDatabase favoriteDb = SQLiteDatabase.openDatabase(OLD_FAVORITE_DBNAME, null, SQLiteDatabase.OPEN_READWRITE);
			String sql = "select drugid _id, setid from favorite";
			if (favoriteDb != null) {
				Cursor cursor = favoriteDb.rawQuery(sql, null);				
				int count = cursor.getCount();
				cursor.close();
				
				if (count > 0) {
					favoriteDb.execSQL("attach database '" + FAVORITE_DBNAME + "' as np");
					sql = "insert into np.favorite(bookmarkid, drugid, setid, comment) select bookmarkid, drugid, setid, comment from favorite";
					favoriteDb.execSQL(sql);
				}
				favoriteDb.close();
			}
		} catch (SQLiteException e) {
			Log.w("DBHelper", e);
		}
	}
	
	/**
	 * Returns true only when the file opens and its version is at least FAVORITE_DB_VERSION;
	 * unlike the drug check, a file at version 0 is also renamed, so its rows can still be
	 * migrated.
	 */
	private boolean checkFavoriteDBVersion() {
		boolean DBExists = false;
		
		try {
			SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(FAVORITE_DBNAME, null, SQLiteDatabase.OPEN_READONLY);
			int version = checkDB.getVersion();
			Log.d("DBHelper", "Favorite DB version is " + version);
			
			DBExists = true;
			if (checkDB != null) {
				checkDB.close();
			}
			
			if (version < FAVORITE_DB_VERSION) {
				G.FavoriteDB_VERSION = new Integer(version).toString();
				File db = new File(FAVORITE_DBNAME);
				File destFile = new File(OLD_FAVORITE_DBNAME);	
				db.renameTo(destFile);
				
				DBExists = false;				
			}
		} catch (SQLiteException e) {
			Log.w("DBHelper", e);
		}
		
		return DBExists;
	}
	
	/**
	 * Appends the 14 raw resources in this order into one file, so the database is their
	 * concatenation; changing the order would change the file's bytes.
	 */
	private void copyDrugDatabase() throws IOException{ 
		OutputStream myOutput = new FileOutputStream(DRUG_DBNAME);
		try {
			Log.d("DBHelper", "copying drug db");
			writeToFile(myOutput, R.raw.topdrug01);
			writeToFile(myOutput, R.raw.topdrug02);
			writeToFile(myOutput, R.raw.topdrug03);
			writeToFile(myOutput, R.raw.topdrug04);
			writeToFile(myOutput, R.raw.topdrug05);
			writeToFile(myOutput, R.raw.topdrug06);
			writeToFile(myOutput, R.raw.topdrug07);
			writeToFile(myOutput, R.raw.topdrug08);
			writeToFile(myOutput, R.raw.topdrug09);
			writeToFile(myOutput, R.raw.topdrug10);
			writeToFile(myOutput, R.raw.topdrug11);
			writeToFile(myOutput, R.raw.topdrug12);
			writeToFile(myOutput, R.raw.topdrug13);
			writeToFile(myOutput, R.raw.topdrug14);

			myOutput.flush();
		} finally {
			//Close the streams
			myOutput.close(); 
		}
	}
	
	/**
	 * Opens read-write because setVersion writes user_version into the file.
	 */
	private void setDatabaseVersion(){
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DRUG_DBNAME, null, SQLiteDatabase.OPEN_READWRITE);
		db.setVersion(DB_VERSION);
		db.close();
	} 
	
	private void setFavoriteDatabaseVersion() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(FAVORITE_DBNAME, null, SQLiteDatabase.OPEN_READWRITE);
		db.setVersion(FAVORITE_DB_VERSION);
		db.close();
	}

	/**
	 * The bundled template supplies the favorite file's schema; its version is set afterwards by
	 * setFavoriteDatabaseVersion.
	 */
	private void copyFavoriteDatabase() throws IOException {
		OutputStream myOutput = new FileOutputStream(FAVORITE_DBNAME);
		try {
			Log.d("DBHelper", "copying favorite db");
			writeToFile(myOutput, R.raw.person);

			myOutput.flush();
		} finally {
			//Close the streams
			myOutput.close(); 
		}
	}

	/**
	 * Copies one resource in 1 KB reads until read returns -1 at end of stream; the output stays
	 * open so the caller can append the next resource and close it afterwards.
	 */
	private void writeToFile(OutputStream dbFile, int resId) throws IOException{
		byte[] buffer = new byte[1024];
		int length;
		InputStream myInput = myContext.getResources().openRawResource(resId);
		try {
			while ((length = myInput.read(buffer)) > 0) {
				dbFile.write(buffer, 0, length);
			}
		} finally {
			myInput.close();
		}
	}
	
	/**
	 * SQLite refuses to add a column that already exists; the static wrapper catches that
	 * SQLiteException and logs it, so a repeated call does no harm.
	 */
	private void alterTableReminder() {
		SQLiteDatabase favoriteDb = SQLiteDatabase.openDatabase(FAVORITE_DBNAME, null, SQLiteDatabase.OPEN_READWRITE);
		String alterTableSql = "ALTER TABLE reminder ADD COLUMN refill_date INT";
		favoriteDb.execSQL(alterTableSql);
		favoriteDb.close();
	}
	
	public static void alterTableReminder(Context ctx) {
		try {
			DBHelper db = new DBHelper(ctx);
			db.alterTableReminder();
		} catch (SQLiteException se) {
			Log.w("DBHelper", se);
		}
	}
	
	/**
	 * IF NOT EXISTS makes this a no-op when the table is already present, so createDatabases can
	 * run it every time.
	 */
	private void createTableMedLog() {
		SQLiteDatabase favoriteDb = SQLiteDatabase.openDatabase(FAVORITE_DBNAME, null, SQLiteDatabase.OPEN_READWRITE);
		String createTableSql = "CREATE TABLE IF NOT EXISTS med_log (id INTEGER PRIMARY KEY AUTOINCREMENT, drug_id INTEGER, drug_name TEXT, dosage TEXT, take_time INTEGER)";
		favoriteDb.execSQL(createTableSql);
		favoriteDb.close();
	}
	
	public static void createTableMedLog(Context ctx) {
		DBHelper db = new DBHelper(ctx);
		db.createTableMedLog();
	}
	
	/**
	 * Idempotent for the same reason as createTableMedLog.
	 */
	private void createTableNotificationMessage() {
		SQLiteDatabase favoriteDb = SQLiteDatabase.openDatabase(FAVORITE_DBNAME, null, SQLiteDatabase.OPEN_READWRITE);
		String createTableSql = "CREATE TABLE IF NOT EXISTS notification_msg (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, title TEXT, message TEXT, url TEXT, dt TEXT, flag INTEGER)";
		favoriteDb.execSQL(createTableSql);
		favoriteDb.close();
	}
	
	public static void createTableNotificationMessage(Context ctx) {
		DBHelper db = new DBHelper(ctx);
		db.createTableNotificationMessage();
	}
	
	/**
	 * Same sqlite_master count test as checkFavoriteDatabase, but for notification_msg; any
	 * SQLiteException, such as a missing file, yields false.
	 */
	public boolean checkTableNotificationMessage() {
		boolean DBExists = false;

		SQLiteDatabase checkDB = null;
		Cursor cursor = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(FAVORITE_DBNAME, null, SQLiteDatabase.OPEN_READONLY);
			if (checkDB != null) {
				String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='notification_msg'";
				cursor = checkDB.rawQuery(sql, null);
				int count = 0;
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);	
				}
				
				if (count == 1) {
					DBExists = true;
				}
			}
		} catch (SQLiteException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (checkDB != null) {
				checkDB.close();
			}
		}

		return DBExists;
	}
			
	/**
	 * When the work folder path begins with /mnt/sdcard/, person.db from the internal databases
	 * folder is copied into it, so favorites kept internally move to the external location.
	 */
	private void copyFavoriteDatabaseFromMemory() {
		File file = getWorkDir();
		String workPath = file.getPath();
		
		if (workPath != null && workPath.startsWith("/mnt/sdcard/")) {
			String favroteFile = ROOT_PATH + myContext.getPackageName() + DATABASES + "person.db";
			File fromFile = new File(favroteFile);
			if (fromFile.exists()) {
				File toFile = new File(workPath, "person.db");
				StorageUtility.copyFile(fromFile, toFile, true);
			}
		}
	}
	
	public static void clearDataFolder(Context ctx) {
		// ROOT_PATH carries the data-directory prefix only after a DBHelper has been constructed
		// in this process.
		String dbPath = ROOT_PATH + ctx.getPackageName() + DATABASES;
		String cachePath = ROOT_PATH + ctx.getPackageName() + CACHE;
		
		// with no SD card the databases in use live in this folder, so it stays
		if (!new File(dbPath).equals(dbDir))
			DBHelper.rmDir(dbPath);	
		DBHelper.rmDir(cachePath);
	}
	
	/**
	 * Deletes files and subfolders recursively; it returns false only when the path is not an
	 * existing directory, and true otherwise even if some deletes failed, because their results
	 * are ignored.
	 */
	private static boolean rmDir(String strDir) {
		File rmDir = new File(strDir);
		
		if (rmDir.isDirectory() && rmDir.exists()) {
			String[] fileList = rmDir.list();
			String subFile;
			File tmp;
			int size = fileList.length;
			
			for (int i=0; i<size; i++) {
				subFile = strDir+ File.separator + fileList[i];
				tmp = new File(subFile);
				
				if (tmp.isFile()) {
					tmp.delete();
				}else if (tmp.isDirectory()) {
					rmDir(subFile);
				}else {
					Log.v("DBHelper", "delete error");
				}
			}
			
			// Runs after the contents are removed, because File.delete fails on a directory that
			// is not empty.
			rmDir.delete();
		}else {
			return false;
		}
		
		return true; 
	}
}
