/*
 * Saves and reads per-user values in one private SharedPreferences file named by PREFS_NAME. The
 * helpers for user id, condition id and condition update time each hand off to a generic int, long
 * or string pair, using their key as the preference name. A key must therefore always be written
 * and read with the same type, because SharedPreferences throws ClassCastException on a type
 * mismatch.
 */
package com.galretia.topmedfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class UserSettings {
    /**
     * These strings are the preference names on disk; renaming one leaves any value already saved
     * under the old name unreachable.
     */
    static String USER_ID = "USER_ID";
    static String CONDITION_ID = "CONDITION_ID";
    static String CONDITION_LAST_UPDATE_TIME = "CONDITION_LAST_UPDATE_TIME";
    static String PREFS_NAME = "UserSettings";

    public static void storeUserId(Activity act, int userId) {
    	storeInt(act, USER_ID, userId);
    }
    
    public static int retrieveUserId(Activity act) {
    	return retrieveInt(act, USER_ID);
    }
    
    public static void storeConditionId(Activity act, String conditionId) {
    	storeString(act, CONDITION_ID, conditionId);
    }
    
    public static String retrieveConditionId(Activity act) {
    	return retrieveString(act, CONDITION_ID);
    }
    
    public static void storeConditionLastUpdateTime(Activity act, long lastUpdateTime) {
    	storeLong(act, CONDITION_LAST_UPDATE_TIME, lastUpdateTime);
    }
    
    public static long retrieveConditionLastUpdateTime(Activity act) {
    	return retrieveLong(act, CONDITION_LAST_UPDATE_TIME);
    }
    
    public static void storeInt(Activity act, String type, int id) {
    	// commit() writes synchronously, so the value is on disk when this returns.
    	SharedPreferences settings = act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt(type, id);
    	editor.commit();
    }
    
    public static int retrieveInt(Activity act, String type) {
    	SharedPreferences settings = act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return settings.getInt(type, 0);
    }
    
    public static void storeLong(Activity act, String type, long id) {
    	SharedPreferences settings = act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putLong(type, id);
    	editor.commit();
    }
    
    public static long retrieveLong(Activity act, String type) {
    	SharedPreferences settings = act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0L, just as in retrieveInt.
        return settings.getLong(type, 0);
    }
    
    public static void storeString(Activity act, String type, String string) {
    	SharedPreferences settings = act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString(type, string);
    	editor.commit();
    }
    
    public static String retrieveString(Activity act, String type) {
    	SharedPreferences settings = act.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	// A missing key yields an empty string rather than null.
    	return settings.getString(type, "");
    }
}
