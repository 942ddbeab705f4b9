/*
 * Fetches a user's condition id from php_user_condition.php on the first service host. It extends
 * PhpJsonBase rather than PhpJsonUidBase, sends only user_id, and keeps the condition_id string
 * for getConditionId.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonGetUserCondition extends PhpJsonBase {
	
	int userId = 0;
	String conditionId;
	
	public PhpJsonGetUserCondition(Context ctx, int userId) {
		super(ctx);
		this.userId = userId;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		client.addParam("user_id",  String.valueOf(userId));
	}
	
	@Override
	protected void initParams() {
		mParams.add(userId);
	}

	@Override
	protected String getServiceHost() {
		return Constants.getServiceHost1(ctx);
	}

	@Override
	protected String getServicePath() {
		return Constants.getServicePath1(ctx) + "php_user_condition.php";
	}

	@Override
	protected void handleResponseFromJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		// condition_id is read with getString, so a numeric value in the reply comes back as its
		// text form. userId is not updated from the reply.
		conditionId = jsonObj.getString("condition_id");
	}

	public int getUserId() {
		return userId;
	}

	public String getConditionId() {
		return conditionId;
	}
}
