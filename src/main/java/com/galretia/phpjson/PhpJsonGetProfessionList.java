/*
 * Downloads the list of professions from profession.php on the second service host and keeps each
 * entry as an IdValue pair of numeric id and text. Only the action get_profession_list is sent,
 * and nothing is put in mParams. handleResponseFromJson appends the parsed pairs, in reply order,
 * to the list that getProfessions returns.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonGetProfessionList extends PhpJsonUidBase {

	String action = "get_profession_list";
	
	List<IdValue> professions = new ArrayList<IdValue>();
	
	public PhpJsonGetProfessionList(Context ctx) {
		super(ctx);
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		client.addParam("action",  action);
	}

	@Override
	protected void initParams() {
		// nothing to init
	}

	@Override
	protected String getServiceHost() {
		return Constants.getServiceHost2(ctx);
	}

	@Override
	protected String getServicePath() {
		return Constants.getServicePath3(ctx) + "profession.php";
	}

	@Override
	protected void handleResponseFromJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		if (jsonObj != null) {
			action = jsonObj.getString("action");
			// A reply without profession_list throws JSONException; an empty array leaves the list
			// empty.
			JSONArray professionArr = jsonObj.getJSONArray("profession_list");
			
			if (professionArr.length()>0) {
				for (int i=0; i<professionArr.length();i++) {
					JSONObject prof = professionArr.getJSONObject(i);
					int id = prof.getInt("id");
					String value = prof.getString("value");
					// Each entry keeps the server's id with its text. For example,
					// {"id":3,"value":"x"} becomes IdValue(3, "x").
					IdValue professionObj = new IdValue(id, value);
					professions.add(professionObj);
				}
			}		
		}
	}

	public List<IdValue> getProfessions() {
		return professions;
	}

	public String toString() {
		return professions.toString();
	}
	
}
