/*
 * Fetches the user's condition id from a web service off the main thread and, when one comes back,
 * stores it together with the time of storing. doInBackground does the fetch and leaves the result
 * in conditionId. onPostExecute, which AsyncTask runs on the UI thread afterwards, writes it to
 * UserSettings. The static updatedNeeded lets callers decide whether to start the task, based on
 * the stored timestamp.
 */
package com.galretia.topmedfree;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.galretia.phpjson.PhpJsonGetUserCondition;

public class UpdateUserConditionTask extends AsyncTask<Void, Void, Void> {
	private Activity act;
	private int userId;
	private String conditionId;
	
	public UpdateUserConditionTask(Activity act, int userId) {
		this.act = act;
		this.userId = userId;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		conditionId = getConditionIdByService();		
		return null;
	}
	
	private String getConditionIdByService() {
		PhpJsonGetUserCondition phpJson = new PhpJsonGetUserCondition(act,userId);
		boolean ret = phpJson.execute();
		// A failed call yields an empty string, which onPostExecute treats as "nothing to store".
		return (ret)? phpJson.getConditionId() : "";		
	}
	
	@Override
	protected void onPostExecute(Void v) {
		if (conditionId!=null && conditionId.length()>0) {
			updateCondition();
		}
	}
	
	/**
	 * Both the id and the timestamp are written, so updatedNeeded will see a positive time and
	 * wait a week before asking again.
	 */
	private void updateCondition() {
		long updateTime = System.currentTimeMillis();
		UserSettings.storeConditionId(act, conditionId);
		UserSettings.storeConditionLastUpdateTime(act, updateTime);
	}
	
	/**
	 * A stored time of 0 forces an update. A positive time older than seven whole days also forces
	 * one: a time stored 8 days ago gives 8 >= 7. A negative time, or a time in the future
	 * (negative diff), returns false.
	 */
	public static boolean updatedNeeded(Activity act) {
		boolean needed = false;
		
		long lastUpdateTime = UserSettings.retrieveConditionLastUpdateTime(act);
		if (lastUpdateTime == 0L) {
			needed = true;
		} else if (lastUpdateTime > 0L) {
			long currentTime = System.currentTimeMillis();
			long diff = currentTime - lastUpdateTime;
			// Integer division means 6.9 days counts as 6.
			if ((diff/DateUtils.DAY_IN_MILLIS) >= 7L) {
				needed = true;
			}
		} 
		return needed;
	}
}
