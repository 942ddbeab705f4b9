/*
 * Finds the user id registered for a device by calling php_user_id.php on the first service host
 * with device_id and os_id 2. Like the condition lookup it extends PhpJsonBase. The reply's
 * user_id is the only value kept, and getUserId returns it.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonGetUserId extends PhpJsonBase {
	
	int deviceId = 0;
	int userId;
	
	public PhpJsonGetUserId(Context ctx, int deviceId) {
		super(ctx);
		this.deviceId = deviceId;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		client.addParam("device_id",  String.valueOf(deviceId));
		client.addParam("os_id",  "2");	// android=2
	}
	
	@Override
	protected void initParams() {
		mParams.add(deviceId);
	}
	
	@Override
	protected String getServiceHost() {
		return Constants.getServiceHost1(ctx);
	}

	@Override
	protected String getServicePath() {
		return Constants.getServicePath1(ctx) + "php_user_id.php";
	}

	@Override
	protected void handleResponseFromJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		// Only user_id is read. Before a reply is parsed, or if the key is missing and
		// JSONException is thrown, userId stays at its previous value, 0 on a fresh object.
		userId = jsonObj.getInt("user_id");
	}

	public int getUserId() {
		return userId;
	}
}
