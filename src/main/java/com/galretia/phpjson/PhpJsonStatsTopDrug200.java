/*
 * Fetches the top-drug ranking from the stats_top200_drug.php path on service host 1 and builds
 * one TopDrug per element of the reply's "drugs" array. Apart from the inherited "uid", the
 * request carries no parameters. The results stay in topDrugs for getDrugs and toString.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonStatsTopDrug200 extends PhpJsonUidBase {

    /**
     * Holds the parsed rankings in the order the server sent them; it is empty before a reply
     * arrives or when "drugs" is an empty array.
     */
    List<TopDrug> topDrugs = new ArrayList<TopDrug>();

    public PhpJsonStatsTopDrug200(Context context) {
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
        return Constants.getServicePath1(ctx) + "stats_top200_drug.php";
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
                    // The row "id" is read separately from "drug_id"; both are passed to TopDrug
                    // together with rank and total_rxs, in the constructor's order.
                    int id= obj.getInt( "id");
                    int drugId = obj.getInt( "drug_id");
                    int rank = obj.getInt("rank");
                    // A missing or non-integer field throws JSONException here, so topDrugs can
                    // end up holding only the entries that came before the bad one.
                    int totalRxs = obj.getInt("total_rxs");
                    
                    TopDrug td = new TopDrug(id, drugId, rank, totalRxs);
                    // The list only grows, so reusing an instance for a second reply mixes two
                    // result sets.
                    topDrugs.add(td);
                }
            }
        }
    }

    public List<TopDrug> getDrugs() {
        return topDrugs;
    }

    @Override
    public String toString() {
        return topDrugs.toString();
    }
}
