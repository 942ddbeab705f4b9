/*
 * Looks up pharmacies by ZIP code through the same php_lbs_store.php endpoint on the first service
 * host and builds Pharm objects from the reply. The ZIP is stored at construction, sent as the zip
 * parameter with an optional limit, and recorded in mParams. handleResponseFromJson then fills the
 * pharms list that getPharms reads.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonGetPharmsByZip extends PhpJsonUidBase {

	String zip = "";
	/**
	 * Zero means no limit is sent; only positive values reach the request.
	 */
	int limit = 0;
	
	List<Pharm> pharms = new ArrayList<Pharm>();
	
	public PhpJsonGetPharmsByZip(Context ctx, String zip) {
		super(ctx);
		this.zip = zip;
	}

	public PhpJsonGetPharmsByZip(Context ctx, String zip, int limit) {
		this(ctx,zip);
		this.limit = limit;
	}

	protected void buildRequestParams(RestHttpClient client) {
		client.addParam("zip",  String.valueOf(zip));
		if (limit > 0) client.addParam("limit",  String.valueOf(limit));
	}
	
	protected void initParams() {
		mParams.add(zip);
	}

	protected String getServiceHost() {
		return Constants.getServiceHost1(ctx);
	}

	protected String getServicePath() {
		return Constants.getServicePath1(ctx) + "php_lbs_store.php";
	}

	protected void handleResponseFromJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		if (jsonObj != null) {
			// Replaces the caller's ZIP with the one the server returns, so after parsing zip
			// reflects the reply.
			zip = jsonObj.getString("zip");
			
			JSONArray pharmArr = jsonObj.getJSONArray("stores");
			if (pharmArr.length()>0) {
				for (int i=0;i<pharmArr.length();i++) {
					JSONObject pharmObj = pharmArr.getJSONObject(i);
					int storeid = pharmObj.getInt("storeid");
					int chainid = pharmObj.getInt("chainid");
					String name = pharmObj.getString("name");
					String address1 = pharmObj.getString("address");
					String city = pharmObj.getString("city");
					String state = pharmObj.getString("state");
					// A local named zip would shadow the field just set above, so the store's own
					// ZIP goes into _zip.
					String _zip = pharmObj.getString("zip");
					String phone = pharmObj.getString("phone");
					String fax = pharmObj.getString("fax");
					double _lat = pharmObj.getDouble("latitude");
					double _lon = pharmObj.getDouble("longitude");
					// No distance is read for a ZIP search, so every Pharm built here gets 0,
					// unlike the nearby search, which reads it from each store.
					double distance = 0;
					Pharm pharm = new Pharm(storeid, chainid, name, address1,
							city, state, _zip, phone, fax, _lat, _lon, distance);
					pharms.add(pharm);
				}
			}
		}
	}
	
	public List<Pharm> getPharms() {
		return pharms;
	}
	
	public String toString() {
		return pharms.toString();
	}
}
