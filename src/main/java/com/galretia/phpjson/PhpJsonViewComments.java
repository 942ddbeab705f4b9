/*
 * Requests the comments for one drug from comment.php, combining service host 1 with service path
 * 2. It sends the inherited "uid" plus "drug_id" and "action" = "view_comments". The reply's
 * top-level action and drug_id overwrite the fields, and each element of its "comments" array
 * becomes a Comment tagged with that returned drug id. initParams also records the drug id in
 * mParams. The results are available through getComments.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonViewComments extends PhpJsonUidBase {

    /**
     * Sent as the "action" parameter; after a reply is parsed, it holds whatever action the server
     * returned.
     */
    String action = "view_comments";
    int drugId;
    List<Comment> comments = new ArrayList<Comment>();

    public PhpJsonViewComments(Context context, int drugId) {
        super(context);
        this.drugId = drugId;
    }

    @Override
    protected void initParams() {
        mParams.add(drugId);
    }

    /**
     * Both parameters are read from fields, so building a request after a parse sends the server's
     * returned values, not the constructor's.
     */
    @Override
    protected void buildRequestParams(RestHttpClient requestClient) {
        requestClient.addParam("drug_id", String.valueOf(drugId));
        requestClient.addParam("action", action);
    }

    @Override
    protected String getServiceHost() {
        return Constants.getServiceHost1(ctx);
    }

    @Override
    protected String getServicePath() {
        return Constants.getServicePath2(ctx) + "comment.php";
    }

    @Override
    protected void handleResponseFromJson(String jsonString)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject != null) {
            // Overwrites both fields; getString and getInt throw JSONException if either key is
            // missing, before any comment is read.
            action= jsonObject.getString("action");
            drugId = jsonObject.getInt("drug_id");
            JSONArray jsonArray = jsonObject.getJSONArray("comments");
            if (jsonArray.length() > 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject obj = jsonArray.getJSONObject(j);
                    // This local copies the top-level drug id, so every comment gets the same id
                    // even if an element carries its own.
                    int drugId = this.drugId;
                    int userId = obj.getInt( "user_id");
                    String userName = obj.getString("username");
                    String comment = obj.getString("comment");
                    String postDate = obj.getString("post_date");
                    int commentId = obj.getInt("comment_id");
                    // as_anony is read as an int, and all fields here use strict getters, so one
                    // malformed comment throws and stops the loop with the earlier comments kept.
                    int asAnony = obj.getInt("as_anony");
                    int diggs = obj.getInt("diggs");
                    int diggsUp = obj.getInt("diggs_up");
                    int diggsDown = obj.getInt("diggs_down");

                    Comment comObj = new Comment(drugId, userId, userName,
                            comment, postDate, commentId, asAnony, diggs,
                            diggsUp, diggsDown);
                    // Comments are appended in reply order; the list is never cleared.
                    comments.add(comObj);
                }
            }
        }
    }

    public List<Comment> getComments() {
        return comments;
    }

    @Override
    public String toString() {
        return comments.toString();
    }
}
