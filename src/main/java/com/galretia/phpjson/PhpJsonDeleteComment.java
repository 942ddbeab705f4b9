/*
 * Asks the server to delete one comment by posting drug, user and comment ids with action
 * delete_comment to comment.php under service path 2 on host 1. The ids are signed in the order
 * drug, user, comment. After a successful execute, the fields hold the values echoed in the
 * response, and getResult reports its result flag.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonDeleteComment extends PhpJsonUidBase {

	String action = "delete_comment";
	int drugId, userId, commentId;
	/**
	 * Stays false until a response has been parsed.
	 */
	boolean result;
	
	public PhpJsonDeleteComment(Context ctx, int drugId, int userId, int commentId) {
		super(ctx);
		this.drugId = drugId;
		this.userId = userId;
		this.commentId = commentId;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		
		client.addParam("drug_id", String.valueOf(this.drugId));
		client.addParam("user_id", String.valueOf(this.userId));
		client.addParam("comment_id", String.valueOf(this.commentId));
		client.addParam("action", this.action);
	}
	
	@Override
	protected void initParams() {
		this.mParams.add(this.drugId);
		this.mParams.add(this.userId);
		this.mParams.add(this.commentId);
	}
	
	@Override
	protected String getServiceHost() {
		
		return Constants.getServiceHost1(ctx);
	}

	@Override
	protected String getServicePath() {

		return Constants.getServicePath2(ctx) + "comment.php";
	}

	@Override
	protected void handleResponseFromJson(String response) throws JSONException {
		
		// A missing key or a wrong type makes the getter throw JSONException, so execute returns
		// false, and fields read before that point are already overwritten.
		JSONObject json = new JSONObject(response);
		
		if(json != null) {
			this.action = json.getString("action");
			this.drugId = json.getInt("drug_id");
			this.userId = json.getInt("user_id");
			this.commentId = json.getInt("comment_id");
			this.result = json.getBoolean("result");
		}
	}
	
	public boolean getResult() {
		return this.result;
	}
	
	public String toString() {
		return "action: " + this.action +
				", drugid: " + this.drugId +
				", userId: " + this.userId +
				", commentId: " + this.commentId +
				", result: " + this.result;
	}
}
