/*
 * Builds or checks the drug database, then hands off to UserLoadingForm. If the database already
 * exists, it adds the extra tables and leaves at once. Otherwise it takes one of two paths. The
 * download path waits for a button press, then WorkThread1 fetches a zip, unzips it and deletes
 * it. The create path runs WorkThread2 straight away; it calls DBHelper.createDB while a timer
 * thread fakes progress. Worker threads post numbered Messages to handler or handler2, which
 * update the bars on the UI thread from the shared fields fileLength and downedFileLength. The
 * volatile exit flag stops the read loop and the timer.
 */
package com.galretia.topmedfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galretia.util.StorageUtility;
import com.galretia.util.Unzip;
import com.galretia.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class InitApp extends Activity {
	private ProgressBar progressBar1;
	private TextView textView1;
	private ProgressBar progressBar2;
	private TextView textView2;
	private TextView textView;
	private Button button1;
	private Button button2;
	/**
	 * The download thread started by button1; each press of the start button makes a new one.
	 */
	private WorkThread1 wt;

	private static final int BUFFER = 1024;
	private String fileName = "topdrug.zip";
	private static final String TAG = "InitApp";
	/**
	 * As initialized it is false, so onCreate takes the create path (initFields2/initValue2).
	 */
	private boolean DOWNLOAD_DB = false;
	private String DOWNLOAD_PATH = "";
	/**
	 * downloadPath, downloadFile and unzipPath stay empty until initValue1 fills them; the
	 * download path needs all three.
	 */
	private String downloadPath = "";
	private String downloadFile = "";
	private String unzipPath = "";
	private URLConnection connection;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Holds Content-Length (-1 when unknown) while downloading, or the fixed 100 in the create
	 * path; both fields are written by worker threads and read later by the handlers.
	 */
	private int fileLength;
	private int downedFileLength = 0;
	/**
	 * volatile so a write from one thread (UI cancel, or the end of createDB) is seen by a loop
	 * spinning on another.
	 */
	public volatile boolean exit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must come before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_app);
		// With the drug database present, only the auxiliary tables are created or altered before
		// moving on; nothing is shown.
		if (DBHelper.checkDrugDB(this)) {
			DBHelper.createFavoriteDB(this);
			DBHelper.createTableNotificationMessage(this);
			DBHelper.alterTableReminder(this);
			DBHelper.createTableMedLog(this);
			startApp();
		} else {
			if (DOWNLOAD_DB) {
				initFields1();
				initValue1();
			} else {
				initFields2();
				initValue2();
			}
		}
	}

	private void endDownload() {
		// Setting exit first ends the read loop after its current chunk; the file deletes that
		// follow use unzipPath, so they act only on the download path.
		exit = true;
		Log.v(TAG, "exit thread");
		File zipfile = new File(unzipPath + "topdrug.zip");
		File dbfile = new File(unzipPath + "topdrug.db");
		if (zipfile.exists()) {
			zipfile.delete();
		}
		if (dbfile.exists()) {
			dbfile.delete();
		}
	}

	private void startApp() {
		Intent loginIntent = new Intent(InitApp.this, UserLoadingForm.class);
		startActivity(loginIntent);
		// Finishing keeps Back from returning to this screen.
		finish();
	}

	private void initFields1() {

		progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
		textView1 = (TextView) this.findViewById(R.id.textView1);

		progressBar2 = (ProgressBar) this.findViewById(R.id.progressBar2);
		textView2 = (TextView) this.findViewById(R.id.textView2);
		progressBar2.setVisibility(View.GONE);
		textView2.setVisibility(View.GONE);

		button1 = (Button) this.findViewById(R.id.button1);
		button2 = (Button) this.findViewById(R.id.button2);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (Utility.isInternetConnected(InitApp.this)) {
					if (StorageUtility.enoughSize()) {
						// The byte counter is reset so that a fresh start counts from zero.
						downedFileLength = 0;
						wt = new WorkThread1();
						wt.start();
						// The start button is swapped for the cancel button, which opens the
						// confirm dialog below.
						button1.setVisibility(View.GONE);
						button2.setVisibility(View.VISIBLE);
					} else {
						Utility.raiseAlertDialog(InitApp.this,
								R.string.db_space_warn);
					}
				} else {
					Utility.raiseAlertDialog(InitApp.this,
							"No internet connection!");
				}
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						InitApp.this).create();
				String message = "Want to end up download?";
				alertDialog.setMessage(message);
				alertDialog.setButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// setButton registers the positive button, so only "Yes" cancels,
								// deletes the partial files and closes the screen.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									endDownload();
									InitApp.this.finish();
								}
							}
						});

				alertDialog.setButton2("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alertDialog.show();
			}
		});

	}

	private void initValue1() {
		DOWNLOAD_PATH = this.getString(R.string.DB_FILE);
		DBHelper dbh = new DBHelper(this);
		File workDir = dbh.getWorkDir();
		// For a work dir /w this gives downloadFile /w/topdrug.zip and unzipPath /w/, the folder
		// the archive extracts into.
		downloadPath = workDir.getPath();
		downloadFile = downloadPath + "/" + fileName;
		unzipPath = workDir.getPath() + "/";
	}

	private void initFields2() {
		textView = (TextView) this.findViewById(R.id.textView);
		textView.setText(R.string.db_welcome2);

		progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
		textView1 = (TextView) this.findViewById(R.id.textView1);
		textView1.setText(R.string.db_create);

		progressBar2 = (ProgressBar) this.findViewById(R.id.progressBar2);
		textView2 = (TextView) this.findViewById(R.id.textView2);
		progressBar2.setVisibility(View.GONE);
		textView2.setVisibility(View.GONE);

		button1 = (Button) this.findViewById(R.id.button1);
		button2 = (Button) this.findViewById(R.id.button2);
		button1.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
	}

	private void initValue2() {
		// If the space check fails, only an alert appears; no thread starts and the screen stays
		// as built by initFields2.
		if (StorageUtility.enoughSize()) {
			// initFields2 must already have run, since handler2 touches progressBar1 and textView1
			// as soon as messages arrive.
			WorkThread2 wt = new WorkThread2();
			wt.start();
		} else {
			Utility.raiseAlertDialog(InitApp.this, R.string.db_space_warn);
		}
	}

	// download specified file from a URL

	private void downloadDBFile(String path) {
		try {
			URL mUrl;
			mUrl = new URL(path);
			connection = mUrl.openConnection();
			if (connection.getReadTimeout() == 5) {
				Log.i("---------->", "Connection is bad.");
			}
			inputStream = connection.getInputStream();
		} catch (MalformedURLException e1) {
			throw new RuntimeException(e1);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// set the path of the saved file
		String savePAth = downloadPath;
		File file1 = new File(savePAth);
		if (!file1.exists()) {
			// mkdir creates only the last directory level.
			file1.mkdir();
		}
		String savePathString = downloadFile;
		File file = new File(savePathString);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.w(TAG, e);
			}
		}
		Message message = new Message();
		try {
			outputStream = new FileOutputStream(file);
			byte buffer[] = new byte[BUFFER];
			int readCount = 0;
			// Message 0 sets the first bar's maximum to this length before any chunk arrives.
			fileLength = connection.getContentLength();
			message.what = 0;
			handler.sendMessage(message);
			// exit is tested before each read, so a cancel stops the loop within one read of at
			// most BUFFER bytes; every chunk posts message 1.
			while ((exit == false) && ((readCount = inputStream.read(buffer)) != -1)) {
				downedFileLength += readCount;
				outputStream.write(buffer, 0, readCount);
				// log the downloaded length so far
				Log.i("-------->", downedFileLength + "");
				Message message1 = new Message();
				message1.what = 1;
				handler.sendMessage(message1);
			}
			// Message 2 is sent whether the loop ended at end of stream or through exit, revealing
			// the unzip bar.
			outputStream.flush();
			Message message2 = new Message();
			message2.what = 2;
			handler.sendMessage(message2);
		} catch (FileNotFoundException e) {
			Log.w(TAG, e);
		} catch (IOException e) {
			Log.w(TAG, e);
		} finally {
			try {
				// inputStream is non-null here because a failed connect already threw before the
				// try.
				inputStream.close();
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				Log.w(TAG, e);
			}
		}
	}

	private void unzipDBFile() {
		// The second bar goes to 30% before any work, 50% after the favorite database step and
		// 100% after extraction; the numbers are fixed, not measured.
		Message message3 = new Message();
		message3.what = 3;
		handler.sendMessage(message3);

		Message message4 = new Message();
		message4.what = 4;
		this.unzipFavoriteDB();
		handler.sendMessage(message4);

		Message message5 = new Message();
		message5.what = 5;
		this.unzipDrugDBFile();
		handler.sendMessage(message5);
	}

	private void unzipDrugDBFile() {
		String unzipFile = downloadFile;
		String unzipFolder = unzipPath;
		Unzip d = new Unzip(unzipFile, unzipFolder);
		d.unzip();
	}

	private void unzipFavoriteDB() {
		DBHelper.createFavoriteDB(this);
	}

	private void deleteZipDBFile() {
		// isFile is false for a missing path, so a zip that is already gone is skipped.
		File zipFile = new File(downloadFile);
		if ((zipFile != null) && zipFile.isFile()) {
			if (zipFile.exists()) {
				zipFile.delete();
			}
		}
	}

	// UI handler

	private Handler handler = new Handler() {
		// This handler runs on the UI thread, so it reads downedFileLength when the message is
		// handled, not when it was sent.
		@Override
		public void handleMessage(Message msg) {
			// the handler stops working if the thread is interrupted
			if (!Thread.currentThread().isInterrupted()) {

				switch (msg.what) {
				case 0:
					progressBar1.setMax(fileLength);
					Log.i("File length----------->", progressBar1.getMax() + "");
					break;
				case 1:
					progressBar1.setProgress(downedFileLength);
					// Integer math in long: 512 of 2048 bytes gives 512*100/2048 = 25. With no
					// length (-1) or a zero one no percentage is shown.
					if (fileLength > 0) {
						int x = (int) (downedFileLength * 100L / fileLength);
						textView1.setText("Download database file: " + x + "%");
					}
					break;
				case 2:
					textView2.setVisibility(View.VISIBLE);
					progressBar2.setVisibility(View.VISIBLE);
					break;
				case 3:
					int y = 30;
					progressBar2.setProgress(y);
					textView2.setText("Unzip database file: " + y + "%");
					break;
				case 4:
					int w = 50;
					progressBar2.setProgress(w);
					textView2.setText("Unzip database file: " + w + "%");
					break;
				case 5:
					int z = 100;
					progressBar2.setProgress(z);
					textView2.setText("Unzip database file: " + z + "%");
					break;
				}
			}
		}
	};

	// thread class to download DB file

	class WorkThread1 extends Thread {
		@Override
		public void run() {
			try {
				downloadDBFile(DOWNLOAD_PATH);
				// a cancelled download has had its files removed and its screen finished
				if (exit)
					return;
				unzipDBFile();
			} catch (Exception e) {
				Log.w(TAG, e);
			}
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				Log.w(TAG, e);
			}

			boolean dbAvailable = DBHelper.checkDrugDB(InitApp.this);
			if (dbAvailable) {
				deleteZipDBFile();
				startApp();
			} else {
				Utility.raiseAlertDialog(InitApp.this,
						"Error to download database file. Please exit and run the app again!");
			}
		}
	}

	/**
	 * Runs on WorkThread2 and blocks in createDB. The bar maximum is set to 100 so that
	 * downedFileLength reads as a percentage. For example, a 7-second createDB shows about 35%
	 * before message 2 forces 100%.
	 */
	private void copyDBFile() {
		Message message = new Message();
		message.what = 0;
		fileLength = 100;
		handler2.sendMessage(message);
		new Thread() {
			public void run() {
				try {
					// Ticker adds 5% per second, capped at 100, until createDB returns and sets
					// exit; it is not tied to real progress. A tick due after exit is dropped, so
					// the final 100% stays.
					while ((exit == false)) {
						sleep(1000);
						if (exit)
							break;
						if (downedFileLength < 100) {
							downedFileLength += 5;
						}
						Message message1 = new Message();
						message1.what = 1;
						handler2.sendMessage(message1);
					}
				} catch (InterruptedException e) {
					Log.w(TAG, e);
				}
			}
		}.start();

		DBHelper.createDB(this);
		// Setting exit only after createDB and clearDataFolder return keeps the ticker running for
		// the whole build.
		DBHelper.clearDataFolder(this);
		exit = true;
		Message message2 = new Message();
		message2.what = 2;
		handler2.sendMessage(message2);
	}

	private void setTmpUserId() {
		// A result of 0 is treated as no user, and the application's stored id is left unchanged.
		int userid = TMActivity.getUserIdByService(this);
		if (userid != 0) {
			TMApplication tmApp = (TMApplication) getApplication();
			tmApp.setUserId(userid);
		}
	}

	class WorkThread2 extends Thread {
		@Override
		public void run() {
			try {
				copyDBFile();
				setTmpUserId();
			} catch (Exception e) {
				Log.w(TAG, e);
			}
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				Log.w(TAG, e);
			}
			// This path checks with checkDB, not checkDrugDB as the download path does.
			boolean dbAvailable = DBHelper.checkDB(InitApp.this);
			if (dbAvailable) {
				startApp();
			} else {
				Utility.raiseAlertDialog(InitApp.this,
						"Error to create database file. Please exit and run the app again!");
			}
		}
	}

	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// the handler stops working if the thread is interrupted
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					progressBar1.setMax(fileLength);
					Log.i("File length----------->", progressBar1.getMax() + "");
					break;
				case 1:
					progressBar1.setProgress(downedFileLength);
					// With fileLength fixed at 100, x equals downedFileLength; for example, 35
					// shows "35%".
					int x = downedFileLength * 100 / fileLength;
					textView1.setText("Create database file: " + x + "%");
					break;
				case 2:
					int z = 100;
					progressBar1.setProgress(z);
					textView1.setText("Create database file: " + z + "%");
					break;
				}
			}
		}
	};
}
