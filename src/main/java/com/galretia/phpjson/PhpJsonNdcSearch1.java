/*
 * Maps an NDC split into labeler and product parts to drug ids through php_ndc2drugid_search1.php
 * on the first service host. Both parts are sent as labelCode and prodCode and added to mParams in
 * that order. The reply is read the same way as in the single-code search, into matchedCount and
 * an int array of drug ids.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonNdcSearch1 extends PhpJsonUidBase {

	String labelCode = "";
	String prodCode = "";
	int matchedCount = 0;
	int[] drugIdList = null;
	
	public PhpJsonNdcSearch1(Context ctx, String labelCode, String productCode) {
		super(ctx);
		this.labelCode = labelCode;
		this.prodCode = productCode;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		// Both codes are sent even when empty, since the defaults and constructor values are
		// passed through unchanged.
		client.addParam("labelCode",  labelCode);
		client.addParam("prodCode",  prodCode);
	}
	
	@Override
	protected void initParams() {
		mParams.add(labelCode);
		mParams.add(prodCode);
	}
	
	@Override
	protected String getServiceHost() {
		return Constants.getServiceHost1(ctx);
	}

	@Override
	protected String getServicePath() {
		return Constants.getServicePath1(ctx) + "php_ndc2drugid_search1.php";
	}

	@Override
	protected void handleResponseFromJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		matchedCount = jsonObj.getInt("matchedCount");
		// Slots the drugId array does not fill stay 0. For example, matchedCount 2 with one entry
		// of 5 gives [5, 0].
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
		// Returns an empty array until a reply has been parsed, so callers do not need a null
		// check.
		return drugIdList!=null?drugIdList:new int[0];
	}

	public int getMatchedCount() {
		return matchedCount;
	}
	
}
