/*
 * Maps an NDC code to matching drug ids through php_ndc2drugid_search.php on the first service
 * host. The code is sent as ndcCode and stored in mParams. The reply gives a matchedCount and a
 * drugId array of objects, whose ids are copied into an int array.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonNdcSearch extends PhpJsonUidBase {

	String ndcCode = "";
	int matchedCount = 0;
	/**
	 * Stays null until a reply is parsed; getDrugIdList covers that case.
	 */
	int[] drugIdList = null;
	
	public PhpJsonNdcSearch(Context ctx, String ndcCode) {
		super(ctx);
		this.ndcCode = ndcCode;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		client.addParam("ndcCode",  ndcCode);
	}
	
	@Override
	protected void initParams() {
		mParams.add(ndcCode);
	}
	
	@Override
	protected String getServiceHost() {
		return Constants.getServiceHost1(ctx);
	}

	@Override
	protected String getServicePath() {
		return Constants.getServicePath1(ctx) + "php_ndc2drugid_search.php";
	}

	@Override
	protected void handleResponseFromJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		matchedCount = jsonObj.getInt("matchedCount");
		// The array is sized from matchedCount, not from the drugId array. With matchedCount 3 and
		// two entries holding 7 and 9, the result is [7, 9, 0].
		drugIdList = new int[matchedCount];
		JSONArray drugIdArr = jsonObj.getJSONArray("drugId");
		if (drugIdArr!=null && drugIdArr.length()>0) {
			for (int i=0;i<drugIdArr.length();i++) {
				JSONObject drugId = drugIdArr.getJSONObject(i);			
				int id = drugId.getInt("drugId");
				drugIdList[i] = id;
			}
		}
	}

	public int[] getDrugIdList() {
		// Returns an empty array instead of null before a reply is parsed, so callers always get
		// an array.
		return drugIdList!=null?drugIdList:new int[0];
	}

	public int getMatchedCount() {
		return matchedCount;
	}
	
}
