/*
 * Reports this device's push registration id to the app's server and records the outcome with
 * GCMRegistrar. register and unregister build the endpoint from string resources, and both send
 * through post, which attaches device, app, user and time-zone identifiers. register retries with
 * a growing randomized delay and blocks the calling thread while it waits. unregister makes a
 * single attempt.
 */
package com.galretia.topmedfree;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.galretia.util.AppInfoExt;
import com.galretia.util.AppSettings;
import com.galretia.util.RestHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class GCMServerUtility {
    /**
     * Upper bound on POST attempts in register, which allows at most four sleeps.
     */
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    private static String TAG = "";

    /**
     * Register this account/device pair within the server.
     *
     * @return whether the registration succeeded or not.
     */
    public static boolean register(final Context context, final String regId) {
        Log.i(TAG, "registering device (regId = " + regId + ")");
        String baseUrl = context.getString(R.string.GCM_SERVER_URL);
        String registerPath = context.getString(R.string.GCM_REGIGSTER_PATH);
        String serverUrl = baseUrl + registerPath;

        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        // The starting delay falls between 2000 and 2999 ms. Doubling after each failure gives,
        // from 2500, waits of 2500, 5000, 10000 and 20000 ms, 37.5 seconds in total.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
            try {
                post(context, serverUrl, regId);
                // The server flag is set only after post returns without an IOException.
                GCMRegistrar.setRegisteredOnServer(context, true);
                return true;
            } catch (IOException e) {
                // Retry on any error.
                Log.e(TAG, "Failed to register on attempt " + i, e);
                // No sleep after the last failed attempt; the loop ends and false is returned.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted - exit.
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt status so callers up the stack can still see it.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
 
        return false;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, final String regId) {
        Log.i(TAG, "unregistering device (regId = " + regId + ")");
        String baseUrl = context.getString(R.string.GCM_SERVER_URL);
        String registerPath = context.getString(R.string.GCM_UNREGIGSTER_PATH);
        String serverUrl = baseUrl + registerPath;
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        try {
        	// On failure only a warning is logged, and the registered-on-server flag keeps its old
        	// value.
        	post(context, serverUrl, regId);
            GCMRegistrar.setRegisteredOnServer(context, false);
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Issue a POST request to the server.
     *
     * @param context context used to read device and user settings.
     * @param endpoint POST address.
     * @param regId GCM registration id.
     *
     * @throws IOException propagated from POST.
     */
    private static void post(Context context, String endpoint, String regId)
            throws IOException {
    	// Every request carries these five parameters; userId and timezoneId come from TMActivity
    	// as ints.
    	int appId = AppInfoExt.getAppId();
    	String deviceId = AppSettings.getDeviceId_(context);
    	
    	RestHttpClient client = new RestHttpClient(endpoint);
    	client.addParam("deviceId", deviceId);
    	client.addParam("regId", regId);
    	client.addParam("appId", Integer.toString(appId));
    	client.addParam("userId", Integer.toString(getUserId(context)));
    	client.addParam("timezoneId", Integer.toString(TMActivity.getTimeZone(context)));
    	// Any IOException from the request propagates to the caller, which drives register's
    	// retries.
    	client.execute(RestHttpClient.RequestMethod.POST);
    	client.getResponse();
    }
    
    private static int getUserId(Context ctx) {
    	return TMActivity.getGlobalUserId(ctx);
    }
}
