/*
 * Fetches the image names for one drug from php_drugimages_search.php under service path 1 on host
 * 1. It sends only drugId, with a camelCase key unlike the other calls, and signs [drugId]. The
 * response's matchedCount sizes the result array, and each object in its drugId array supplies one
 * imageName.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonDrugImagesSearch extends PhpJsonUidBase {

	int drugId = 0, matchedCount = 0;
	String[] drugImages = null;
	
	public PhpJsonDrugImagesSearch(Context ctx, int drugId) {
		super(ctx);
		this.drugId = drugId;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		
		client.addParam("drugId", String.valueOf(this.drugId));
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

		return Constants.getServicePath1(ctx) + "php_drugimages_search.php";
	}


	@Override
	protected void handleResponseFromJson(String response) throws JSONException {
		
		JSONObject json = new JSONObject(response);
		
		this.matchedCount = json.getInt("matchedCount");
		// The array length comes from matchedCount, not from the JSON array, and the loop below
		// fills slot i from element i.
		this.drugImages = new String[this.matchedCount];
		
		JSONArray jsonDrugImages = json.getJSONArray("drugId");
		
		if (jsonDrugImages != null && jsonDrugImages.length() > 0) {
			String drugImageName = "";
			
			for (int i = 0; i < jsonDrugImages.length(); i++) {
				JSONObject drugImageObj = jsonDrugImages.getJSONObject(i);
				drugImageName = drugImageObj.getString("imageName");
				drugImages[i] = drugImageName;
			}
		}
	}
	
	public String[] getDrugImages() {
		
		// Returns an empty array, never null, when no response has been parsed.
		return (this.drugImages != null)? this.drugImages : new String[0];
	}
	
	public int getMatchedCount() {
		return this.matchedCount;
	}
}
