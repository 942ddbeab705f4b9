/*
 * Fetches one user's profession, age and gender from professionage.php on the second service host,
 * using the third service path. The request sends user_id together with the fixed action
 * get_profession. The reply supplies both a numeric code and a display string for each of the
 * three attributes, and all of them are copied into fields that the getters read.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonGetProfession extends PhpJsonUidBase {
	
	/**
	 * Sent as the action parameter, then overwritten with the action the server echoes back.
	 */
	String action = "get_profession";
	int userId;
	int profession;
	int age;
	int gender;
	
	String professionValue;
	String ageValue;
	String genderValue;
		
	public PhpJsonGetProfession(Context ctx, int userId) {
		super(ctx);
		this.userId = userId;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		client.addParam("user_id",  String.valueOf(userId));	
		client.addParam("action",  action);	
	}

	@Override
	protected void initParams() {
		mParams.add(userId);
	}

	@Override
	protected String getServiceHost() {
		return Constants.getServiceHost2(ctx);
	}

	@Override
	protected String getServicePath() {
		return Constants.getServicePath3(ctx) + "professionage.php";
	}

	@Override
	protected void handleResponseFromJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		if (jsonObj != null) {
			// Fields are assigned in this order, so if a later key is missing, getInt or getString
			// throws JSONException after the earlier fields already hold reply values.
			action = jsonObj.getString("action");
			userId = jsonObj.getInt("user_id");
			profession = jsonObj.getInt("profession");
			professionValue = jsonObj.getString("profession_value");
			age = jsonObj.getInt("age");
			ageValue = jsonObj.getString("age_value");
			gender = jsonObj.getInt("gender");
			genderValue = jsonObj.getString("gender_value");
		}
	}

	public int getProfession() {
		return profession;
	}

	public String getProfessionValue() {
		return professionValue;
	}

	public String getAgeValue() {
		return ageValue;
	}

	public String getGenderValue() {
		return genderValue;
	}

	public String toString() {
		return "action: " + action + ", userId: " + userId +
				", profession: " + profession;
	}
	
}
