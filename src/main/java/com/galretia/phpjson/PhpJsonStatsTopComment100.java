/*
 * Fetches per-drug comment statistics from the stats_top100_comment.php path on service host 1 and
 * turns each entry of the reply's "drugs" array into a TopDrugComment. The only request parameter
 * is the "uid" that PhpJsonUidBase adds. The initParams and buildRequestParams hooks are left
 * empty. Parsed entries collect in the list field, which getDrugs and toString expose.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonStatsTopComment100 extends PhpJsonUidBase {

    /**
     * Filled in reply order by handleResponseFromJson and stays empty until a reply has been
     * parsed.
     */
    List<TopDrugComment> list = new ArrayList<TopDrugComment>();

    public PhpJsonStatsTopComment100(Context context) {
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
        return Constants.getServicePath1(ctx) + "stats_top100_comment.php";
    }

    @Override
    protected void handleResponseFromJson(String jsonString)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject != null) {
            // getJSONArray throws JSONException if "drugs" is absent or is not an array, so such a
            // reply fails instead of yielding an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("drugs");
            if (jsonArray.length() > 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject obj = jsonArray.getJSONObject(j);
                    // Each getInt throws JSONException on a missing or non-numeric key, which ends
                    // the loop but keeps the entries already added.
                    int drugId = obj.getInt( "drug_id");
                    int commentCnt = obj.getInt("comment_count");
                    int diggCnt = obj.getInt("digg_count");
                    
                    TopDrugComment comObj = new TopDrugComment(drugId, commentCnt, diggCnt);
                    // Entries are appended, never replaced, so parsing a second reply on the same
                    // instance adds to the earlier results.
                    list.add(comObj);
                }
            }
        }
    }

    public List<TopDrugComment> getDrugs() {
        return list;
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
