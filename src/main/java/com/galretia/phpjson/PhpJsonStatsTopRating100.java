/*
 * Fetches rating statistics from the stats_top100_rating.php path on service host 1 and converts
 * each element of the reply's "drugs" array into a TopDrugRating. The request carries only the
 * "uid" from PhpJsonUidBase. The parsed objects accumulate in list, which getDrugs hands out
 * directly.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonStatsTopRating100 extends PhpJsonUidBase {

    /**
     * Populated in the server's order; it stays empty until a reply with a non-empty "drugs" array
     * is handled.
     */
    List<TopDrugRating> list = new ArrayList<TopDrugRating>();

    public PhpJsonStatsTopRating100(Context context) {
        super(context);
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void buildRequestParams(RestHttpClient requestClient) {
    }

    @Override
    protected String getServiceHost() {
        return Constants.getServiceHost1(ctx);
    }

    @Override
    protected String getServicePath() {
        return Constants.getServicePath1(ctx) + "stats_top100_rating.php";
    }

    @Override
    protected void handleResponseFromJson(String jsonString)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.getJSONArray("drugs");
            if (jsonArray.length() > 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject obj = jsonArray.getJSONObject(j);
                    // drug_id and rating_count must be integers or getInt throws JSONException.
                    int drugId = obj.getInt( "drug_id");
                    int ratingCount = obj.getInt("rating_count");
                    // The average is read with getString and stored as text, not parsed into a
                    // number, so callers must convert it themselves before doing arithmetic.
                    String averageRating = obj.getString("average_rating");
                    
                    TopDrugRating ratingObj = new TopDrugRating(drugId, ratingCount, averageRating);
                    // Appending rather than clearing means results from repeated parses on one
                    // instance pile up.
                    list.add(ratingObj);
                }
            }
        }
    }

    public List<TopDrugRating> getDrugs() {
        return list;
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
