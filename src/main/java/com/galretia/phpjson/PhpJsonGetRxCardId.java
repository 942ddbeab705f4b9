/*
 * Asks rxcard_id.php on the first service host for the card id that belongs to a device. The
 * device id goes out as device_id with os_id fixed at 2, and it is the only entry in mParams. The
 * reply's card_id is stored for getCardId.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonGetRxCardId extends PhpJsonUidBase {
	
	int cardId;
	/**
	 * Sent as device_id; the reply does not change it.
	 */
	int deviceId = 0;
	
	public PhpJsonGetRxCardId(Context ctx, int deviceId) {
		super(ctx);
		this.deviceId = deviceId;
	}

	@Override
	protected void buildRequestParams(RestHttpClient client) {
		client.addParam("device_id",  String.valueOf(deviceId));
		client.addParam("os_id",  "2");	// android=2
	}

	@Override
	protected void initParams() {
		mParams.add(deviceId);
	}

	@Override
	protected String getServiceHost() {
		return Constants.getServiceHost1(ctx);
	}

	@Override
	protected String getServicePath() {
		return Constants.getServicePath1(ctx) + "rxcard_id.php";
	}

	@Override
	protected void handleResponseFromJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		// Only card_id is read. A reply without it throws JSONException, and cardId keeps its
		// previous value, 0 on a fresh object.
		cardId = jsonObj.getInt("card_id");
	}

	/**
	 * Returns the card id from the response, not the device id that was sent.
	 */
	public int getCardId() {
		return cardId;
	}
}
