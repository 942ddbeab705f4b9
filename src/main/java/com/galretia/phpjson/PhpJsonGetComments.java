/*
 * Reads the comment count for one drug by posting drug_id with action get_comments to comment.php
 * under service path 2 on host 1, and signs [drugId]. getComments returns comments_count from the
 * response, or 0 before a successful execute.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonGetComments extends PhpJsonUidBase {

	String action = "get_comments";
	/**
	 * comments is a count, not comment data.
	 */
	int drugId, comments = 0;
	
	public PhpJsonGetComments(Context ctx, int drugId) {
		super(ctx);
		this.drugId = drugId;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		
		client.addParam("drug_id", String.valueOf(this.drugId));
		client.addParam("action", this.action);
	}
	
	@Override
	protected void initParams() {
		this.mParams.add(this.drugId);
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
		
		JSONObject json = new JSONObject(response);
		
		if(json != null) {
			this.action = json.getString("action");
			this.drugId = json.getInt("drug_id");  
			this.comments = json.getInt("comments_count");
		}
	}
	
	public int getComments() {
		return this.comments;
	}
	
	public String toString() {
		return "action: " + this.action +
				", drugid: " + this.drugId +
				", comments: " + this.comments;
	}
}
