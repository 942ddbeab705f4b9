/*
 * Searches pills by shape, color, scoring and imprint, one page of results per request, through
 * php_pill_id_search.php on the first service host. The five criteria are sent as request
 * parameters and listed in mParams in the same order. The reply gives a matchedCount and a pillId
 * array, and each entry becomes a Pill whose public fields are set directly.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonPillId extends PhpJsonUidBase {

	/**
	 * Criteria are passed through as given; empty strings are still sent as parameters.
	 */
	String shapeId = "";
	String colorId = "";
	String scoringId = "";
	String imprint = "";
	/**
	 * The page number is sent with each request and is fixed at construction, so asking for
	 * another page takes a new instance.
	 */
	int page = 1;
	int matchedCount = 0;
	/**
	 * Null until a reply is parsed. Each parse replaces it with a new list rather than appending.
	 */
	List<Pill> list;
	
	public PhpJsonPillId(Context ctx, String shapeId, String colorId,
			String scoringId, String imprint, int page) {
		super(ctx);
		this.shapeId = shapeId;
		this.colorId = colorId;
		this.scoringId = scoringId;
		this.imprint = imprint;
		this.page = page;
	}
	
	@Override
	protected void buildRequestParams(RestHttpClient client) {
		client.addParam("shapeId",  shapeId);
		client.addParam("colorId",  colorId);
		client.addParam("scoringId",  scoringId);
		client.addParam("imprint",  imprint);
		client.addParam("page",  String.valueOf(page));
	}
	
	@Override
	protected void initParams() {
		mParams.add(shapeId);
		mParams.add(colorId);
		mParams.add(scoringId);
		mParams.add(imprint);
		mParams.add(page);
	}
	
	@Override
	protected String getServiceHost() {
		return Constants.getServiceHost1(ctx);
	}

	@Override
	protected String getServicePath() {
		return Constants.getServicePath1(ctx) + "php_pill_id_search.php";
	}

	@Override
	protected void handleResponseFromJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		matchedCount = jsonObj.getInt("matchedCount");
		JSONArray pillArr = jsonObj.getJSONArray("pillId");
		list = new ArrayList<Pill>();
		
		if (pillArr!=null && pillArr.length()>0) {
			for (int i=0;i<pillArr.length();i++) {
				JSONObject pillObj = pillArr.getJSONObject(i);			
				Pill pill = new Pill();
				// The ids come back as ints, while the search sends its criteria as strings.
				pill.drugId = pillObj.getInt("drugId");
				pill.shapeId = pillObj.getInt("shapeId");
				pill.colorId = pillObj.getInt("colorId");
				pill.scoringId = pillObj.getInt("scoringId");
				pill.imprintLocationId = pillObj.getInt("imprintLocationId");
				pill.codeType = pillObj.getString("codeType");
				pill.formattedCode = pillObj.getString("formattedCode");
				pill.pkgCode = pillObj.getString("pkgCode");
				// The reply key imprintText fills the imprint field, not a field of the same name.
				pill.imprint = pillObj.getString("imprintText");
				pill.imageName = pillObj.getString("imageName");
				list.add(pill);
			}
		}
	}

	/**
	 * Returns null if no reply has been parsed yet.
	 */
	public List<Pill> getPillList() {
		return list;
	}

	/**
	 * matchedCount is read separately from the pillId array, so it need not equal the size of
	 * getPillList().
	 */
	public int getMatchedCount() {
		return matchedCount;
	}

}
