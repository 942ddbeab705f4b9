package com.galretia.topmedfree;

import android.os.AsyncTask;

import com.galretia.phpjson.PhpJsonBase;

/**
 * Runs a server request off the UI thread; the caller's onPostExecute gets whether it succeeded,
 * on the UI thread.
 */
public abstract class PhpJsonTask extends AsyncTask<Void, Void, Boolean> {
	private PhpJsonBase phpJson;

	public PhpJsonTask(PhpJsonBase phpJson) {
		this.phpJson = phpJson;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// This is the only part that runs off the UI thread; its result is passed to
		// onPostExecute.
		return phpJson.execute();
	}
}
