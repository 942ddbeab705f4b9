/*
 * Requests pharmacies around a latitude and longitude from php_lbs_store.php on the first service
 * host and turns the reply into Pharm objects. The constructors only store the query.
 * buildRequestParams turns it into request parameters, initParams lists lat and lon in mParams,
 * and handleResponseFromJson parses the reply into the pharms list that getPharms returns. Request
 * and reply share lat and lon, because parsing replaces them with the values the server sends
 * back.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up pharmacies near a location.
 * "scope" and "limit" are optional; each is sent only when it is positive.
 */
public class PhpJsonGetNearbyPharms extends PhpJsonUidBase {

	/**
	 * These coordinates are sent as query parameters. Once a reply is parsed they hold the
	 * server's lat and lon instead of the caller's.
	 */
	double lat;
	double lon;
	/**
	 * The zero defaults mean "not set". buildRequestParams skips any value that is not above zero,
	 * so a negative scope or limit is also left out.
	 */
	double scope = 0;
	int limit = 0;
	
	List<Pharm> pharms = new ArrayList<Pharm>();
	
	// only serviceHost1 is used
	public PhpJsonGetNearbyPharms(Context ctx, double lat, double lon) {
		super(ctx);
		this.lat = lat;
		this.lon = lon;
	}
	
	public PhpJsonGetNearbyPharms(Context ctx, double lat, double lon,
			double scope) {
		this(ctx,lat,lon);
		this.scope = scope;
	}

	/**
	 * With an int argument such as 5, Java picks this limit overload over the double scope one.
	 * Pass 5.0 to set the scope instead.
	 */
	public PhpJsonGetNearbyPharms(Context ctx, double lat, double lon,
			int limit) {
		this(ctx,lat,lon);
		this.limit = limit;
	}

	public PhpJsonGetNearbyPharms(Context ctx, double lat, double lon,
			double scope, int limit) {
		this(ctx,lat,lon);
		this.scope = scope;
		this.limit = limit;
	}

	protected void buildRequestParams(RestHttpClient client) {
		client.addParam("lat",  String.valueOf(lat));
		client.addParam("lon",  String.valueOf(lon));
		if (scope > 0) client.addParam("scope",  String.valueOf(scope));
		if (limit > 0) client.addParam("limit",  String.valueOf(limit));
	}
	
	protected void initParams() {
		mParams.add(lat);
		mParams.add(lon);
	}

	protected String getServiceHost() {
		return Constants.getServiceHost1(ctx);
	}

	protected String getServicePath() {
		return Constants.getServicePath1(ctx) + "php_lbs_store.php";
	}

	/**
	 * A missing key in the reply or in a store entry makes the org.json getters throw
	 * JSONException, which this method passes on. One bad store therefore ends parsing, with the
	 * earlier stores already added.
	 */
	protected void handleResponseFromJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		if (jsonObj != null) {
			lat = jsonObj.getDouble("lat");
			lon = jsonObj.getDouble("lon");
			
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
					String zip = pharmObj.getString("zip");
					String phone = pharmObj.getString("phone");
					String fax = pharmObj.getString("fax");
					double _lat = pharmObj.getDouble("latitude");
					double _lon = pharmObj.getDouble("longitude");
					double distance = pharmObj.getDouble("distance");
					Pharm pharm = new Pharm(storeid, chainid, name, address1,
							city, state, zip, phone, fax, _lat, _lon, distance);
					// Stores are appended in reply order to the list, which starts empty when the
					// object is built.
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
