/*
 * Template for one signed POST call to a JSON web service. execute builds the URL, lets the
 * subclass add POST fields, sends the request and hands the raw body to the subclass parser. The
 * URL is host plus path plus a hash query parameter, computed from the path and the subclass's
 * signature list. Any exception is caught and logged, its text plus a localized hint goes into
 * message, and execute returns false instead of throwing.
 */
package com.galretia.phpjson;

import android.content.Context;
import android.util.Log;

import com.galretia.topmedfree.R;
import com.galretia.util.RestHttpClient;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public abstract class PhpJsonBase {

	String TAG = "PHP_JSON_ERROR";
	protected Context ctx;
	String message = "";
	/**
	 * Values for the request signature, filled by initParams; the list's string form, such as [12,
	 * 34], is hashed, so the order of the added values matters.
	 */
	ArrayList<Object> mParams = new ArrayList<Object>();
	
	public PhpJsonBase(Context context) {
		ctx = context;
	}
	
	protected abstract String getServiceHost();
	protected abstract String getServicePath();
	protected abstract void initParams();

	protected abstract void buildRequestParams(RestHttpClient client);
	protected abstract void handleResponseFromJson(String response) throws JSONException;
	
	protected void buildParams(RestHttpClient client) {
		buildRequestParams(client);
	}
	
	public boolean execute() {
		boolean result = false;
		try {
			
			String url = this.getRequestUrl();
			RestHttpClient client = new RestHttpClient(url);
			
			this.buildParams(client);
			client.execute(RestHttpClient.RequestMethod.POST);

			String response = client.getResponse();

			// If parsing throws, result stays false, so a true return means the subclass parsed
			// the whole response.
			this.handleResponseFromJson(response);
			
			result = true;
		} catch(ClientProtocolException cpe) { 
			Log.e(TAG, cpe.toString());
			message = cpe.toString() + ctx.getString(R.string.try_or_report);
		} catch(IOException ioe) {
			Log.e(TAG, ioe.toString());
			message = ioe.toString() + ctx.getString(R.string.try_or_report);
		} catch (JSONException je) {
			Log.e(TAG, je.toString());
			message = je.toString() + ctx.getString(R.string.try_or_report);
		} catch (Exception ee) {
			Log.e(TAG, ee.toString());
			message = ee.toString() + ctx.getString(R.string.try_or_report);
		}
		
		return result;
	}

	private String getRequestUrl() {
		return this.getServiceUrl() + "?hash=" + this.getServiceHash();
	}

	// Request signature: MD5 of secret key + service path + parameter list
	private String getServiceHash() {
		
		// initParams must run before the list is read; for path "p/comment.php" and params [5, 7,
		// 9], the hashed text is the key followed by "p/comment.php[5, 7, 9]".
		this.initParams();
		
		String secretKey = "YOUR_SECRET_KEY";
		String serviceParams = this.getServicePath() + this.mParams.toString();
		return Md5HashGenerator.md5(secretKey + serviceParams);
	}

	private String getServiceUrl() {

		return this.getServiceHost() + this.getServicePath();
	}
}
