/*
 * Reads the digg totals for one comment by posting comment_id with action get_diggs to digg.php
 * under service path 2 on host 1, and signs [commentId]. A successful execute fills diggs, ups and
 * downs from the response. Each stays 0 until then.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonGetDiggs extends PhpJsonUidBase {

	String action = "get_diggs";
	int commentId, diggs, ups, downs;
	
	public PhpJsonGetDiggs(Context ctx, int commentId) {
		super(ctx);
		this.commentId = commentId;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		
		client.addParam("comment_id", String.valueOf(this.commentId));
		client.addParam("action", this.action);
	}
	
	@Override
	protected void initParams() {
		this.mParams.add(this.commentId);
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
			// All five keys must be present; if any is missing, the getter throws JSONException
			// and execute returns false.
			this.commentId = json.getInt("comment_id");  
			this.diggs = json.getInt("diggs");
			this.ups = json.getInt("ups");
			this.downs = json.getInt("downs");
		}
	}
	
	public int getDiggs() {
		return this.diggs;
	}
	
	public int getUps() {
		return this.ups;
	}
	
	public int getDowns() {
		return this.downs;
	}
	
	public String toString() {
		return "action: " + this.action +
				", commentId: " + this.commentId +
				", diggs: " + this.diggs +
				", ups: " + this.ups +
				", downs: " + this.downs;
	}
}
