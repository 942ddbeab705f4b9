/*
 * Fetches rating and comment figures for one drug and user from all_info.php under service path 2
 * on host 1, posting and signing drug_id then user_id. On success it stores the drug's average
 * rating, its rating count, this user's rating and the comment count. All four come from the
 * response as strings.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonGetDrugDiggInfo extends PhpJsonUidBase {

	int drugId, userId;
	/**
	 * All four stay null until a response has been parsed.
	 */
	String drugRating, drugRatingCount, userDrugRating, commentsCount;
	
	public PhpJsonGetDrugDiggInfo(Context ctx, int drugId, int userId) {
		super(ctx);
		this.drugId = drugId;
		this.userId = userId;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		
		client.addParam("drug_id", String.valueOf(this.drugId));
		client.addParam("user_id", String.valueOf(this.userId));
	}
	
	@Override
	protected void initParams() {
		this.mParams.add(this.drugId);
		this.mParams.add(this.userId);
	}
	
	@Override
	protected String getServiceHost() {
		
		return Constants.getServiceHost1(ctx);
	}

	@Override
	protected String getServicePath() {

		return Constants.getServicePath2(ctx) + "all_info.php";
	}


	@Override
	protected void handleResponseFromJson(String response) throws JSONException {
		
		JSONObject json = new JSONObject(response);
		
		if(json != null) {
			this.drugId = json.getInt("drug_id");
			this.userId = json.getInt("user_id");
			// getString also turns a JSON number into text, so a rating of 4.5 comes back as
			// "4.5"; callers must parse these strings themselves.
			this.drugRating = json.getString("drug_rating");
			this.drugRatingCount = json.getString("drug_rating_count");
			this.userDrugRating = json.getString("user_drug_rating");
			this.commentsCount = json.getString("comments_count");
		}
	}
	
	public String getDrugRating() {
		return this.drugRating;
	}
	
	public String getDrugRatingCount() {
		return this.drugRatingCount;
	}
	
	public String getUserDrugRating() {
		return this.userDrugRating;
	}
	
	public String getCommentsCount() {
		return this.commentsCount;
	}
	
	public String toString() {
		return "drugId: " + this.drugId +
				", userId: " + this.userId +
				", drugRating: " + this.drugRating +
				", drugRatingCount: " + this.drugRatingCount +
				", userDrugRating: " + this.userDrugRating +
				", commentsCount: " + this.commentsCount;
	}
}
