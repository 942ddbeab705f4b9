/*
 * Fetches the goodrx string for one drug from php_get_goodrx.php under service path 1 on host 1,
 * posting and signing only drug_id.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonGetGoodRx extends PhpJsonUidBase {

	int drugId = 0;
	String goodrx;
	
	public PhpJsonGetGoodRx(Context ctx, int drugId) {
		super(ctx);
		this.drugId = drugId;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		
		client.addParam("drug_id", String.valueOf(this.drugId));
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
		return Constants.getServicePath1(ctx) + "php_get_goodrx.php";
	}


	@Override
	protected void handleResponseFromJson(String response) throws JSONException {
		
		JSONObject json = new JSONObject(response);
		
		// goodrx stays null until this line runs, so getGoodRx returns null after a failed
		// execute.
		this.goodrx = json.getString("goodrx");
	}
	
	public String getGoodRx() {
		
		return this.goodrx;
	}
}
