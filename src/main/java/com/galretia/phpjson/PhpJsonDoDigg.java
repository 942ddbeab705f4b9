/*
 * Records a digg vote on one comment by posting comment, user and drug ids plus the digg value
 * with action do_digg to digg.php under service path 2 on host 1. The signature list holds
 * comment, user, drug and digg in the same order as the POST fields. On success the fields take
 * the echoed response values, and getResult returns the response's result flag.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonDoDigg extends PhpJsonUidBase {

	String action = "do_digg";
	/**
	 * digg starts at 1, but the constructor always replaces it with the caller's value, which is
	 * sent as a decimal string.
	 */
	int commentId, userId, drugId, digg = 1;
	boolean result;
	
	public PhpJsonDoDigg(Context ctx, int commentId, int userId, int drugId, int digg) {
		super(ctx);
		this.commentId = commentId;
		this.userId = userId;
		this.drugId = drugId;
		this.digg = digg;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		
		client.addParam("comment_id", String.valueOf(this.commentId));
		client.addParam("user_id", String.valueOf(this.userId));
		client.addParam("drug_id", String.valueOf(this.drugId));
		client.addParam("digg", String.valueOf(this.digg));
		client.addParam("action", this.action);
	}
	
	@Override
	protected void initParams() {
		this.mParams.add(this.commentId);
		this.mParams.add(this.userId);
		this.mParams.add(this.drugId);
		this.mParams.add(this.digg);
	}
	
	@Override
	protected String getServiceHost() {
		
		return Constants.getServiceHost1(ctx);
	}

	@Override
	protected String getServicePath() {

		return Constants.getServicePath2(ctx) + "digg.php";
	}


	@Override
	protected void handleResponseFromJson(String response) throws JSONException {
		
		JSONObject json = new JSONObject(response);
		
		if(json != null) {
			this.action = json.getString("action");
			this.commentId = json.getInt("comment_id");
			this.userId = json.getInt("user_id");
			this.drugId = json.getInt("drug_id");
			// Every key, digg included, must be present; if one is absent, getInt throws and
			// execute returns false.
			this.digg = json.getInt("digg");
			this.result = json.getBoolean("result");
		}
	}
	
	public boolean getResult() {
		return this.result;
	}
	
	/**
	 * digg is left out of this string.
	 */
	public String toString() {
		return "action: " + this.action +
				", commentId: " + this.commentId +
				", userId: " + this.userId +
				", drugId: " + this.drugId +
				", result: " + this.result;
	}
}
