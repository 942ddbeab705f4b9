/*
 * Looks up the consolidate_to id for one drug at php_drug_consolidate_to.php under service path 1
 * on host 1, posting and signing only drug_id.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonGetDrugConsolidateTo extends PhpJsonUidBase {

	int drugId = 0, consolidateTo;
	
	public PhpJsonGetDrugConsolidateTo(Context ctx, int drugId) {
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

		return Constants.getServicePath1(ctx) + "php_drug_consolidate_to.php";
	}


	@Override
	protected void handleResponseFromJson(String response) throws JSONException {
		
		JSONObject json = new JSONObject(response);
		
		// Only this key is read; consolidateTo stays 0 if execute fails.
		this.consolidateTo = json.getInt("consolidate_to");
	}
	
	public int getConsolidateTo() {
		
		return this.consolidateTo;
	}
}
