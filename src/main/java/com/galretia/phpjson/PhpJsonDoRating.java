/*
 * Submits one user's rating for a drug by posting drug, user and rating with action do_rating to
 * rating.php under service path 2 on host 1. The signature list holds drug, user and rating in
 * that order. On success the fields take the echoed values, and getResult returns the response's
 * result flag.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonDoRating extends PhpJsonUidBase {

	String action = "do_rating";
	int drugId, userId;
	float rating = 3;
	boolean result;
	
	public PhpJsonDoRating(Context ctx, int drugId, int userId, float rating) {
		super(ctx);
		this.drugId = drugId;
		this.userId = userId;
		this.rating = rating;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		
		client.addParam("drug_id", String.valueOf(this.drugId));
		client.addParam("user_id", String.valueOf(this.userId));
		// String.valueOf(float) and the boxed Float in mParams print the same way, so a rating of
		// 4 is both sent and signed as 4.0.
		client.addParam("rating", String.valueOf(this.rating));
		client.addParam("action", this.action);
	}
	
	@Override
	protected void initParams() {
		this.mParams.add(this.drugId);
		this.mParams.add(this.userId);
		this.mParams.add(this.rating);
	}
	
	@Override
	protected String getServiceHost() {
		
		return Constants.getServiceHost1(ctx);
	}

	@Override
	protected String getServicePath() {

		return Constants.getServicePath2(ctx) + "rating.php";
	}


	@Override
	protected void handleResponseFromJson(String response) throws JSONException {
		
		JSONObject json = new JSONObject(response);
		
		if(json != null) {
			this.action = json.getString("action");
			this.drugId = json.getInt("drug_id");
			this.userId = json.getInt("user_id");
			// getDouble returns a double, which is narrowed to float to fit the field.
			this.rating = (float) json.getDouble("rating");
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
				", rating: " + this.rating +
				", result: " + this.result;
	}
}
