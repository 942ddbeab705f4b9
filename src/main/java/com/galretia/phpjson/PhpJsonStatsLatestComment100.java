/*
 * Downloads a list of comments from stats_latest100_comment.php on the first service host and
 * builds a Comment for each one. No parameters are sent, and mParams stays empty.
 * handleResponseFromJson reads the comments array and appends one Comment per entry, in reply
 * order, to the list returned by getComments.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonStatsLatestComment100 extends PhpJsonUidBase {

	List<Comment> list = new ArrayList<Comment>();
	
	public PhpJsonStatsLatestComment100(Context ctx) {
		super(ctx);
	}

	/**
	 * The endpoint is called with no request parameters.
	 */
	@Override
	protected void buildRequestParams(RestHttpClient client) {
	}
	
	@Override
	protected void initParams() {
		//nothing
	}

	@Override
	protected String getServiceHost() {
		return Constants.getServiceHost1(ctx);
	}

	@Override
	protected String getServicePath() {
		return Constants.getServicePath1(ctx) + "stats_latest100_comment.php";
	}

	@Override
	protected void handleResponseFromJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		if (jsonObj!=null) {
			// Each entry must carry all ten keys. A missing one throws JSONException after the
			// earlier comments have already been added.
			JSONArray commentArr = jsonObj.getJSONArray("comments");
			if (commentArr.length()>0) {
				for (int i=0;i<commentArr.length();i++) {
					JSONObject comObj = commentArr.getJSONObject(i);
					int drugId = comObj.getInt("drug_id");
					int userId = comObj.getInt("user_id");
					String userName = comObj.getString("username");
					String comment = comObj.getString("comment");
					String postDate = comObj.getString("post_date");
					int commentId = comObj.getInt("comment_id");
					int asAnony = comObj.getInt("as_anony");
					int diggCount = comObj.getInt("digg_count");
					int diggUp = comObj.getInt("digg_up");
					int diggDown = comObj.getInt("digg_down");
					// Argument order matters: drugId, userId, userName, comment, postDate,
					// commentId, asAnony, then the three digg counts. Swapping two of the int
					// arguments would still compile.
					Comment com = new Comment(drugId, userId, userName, comment, postDate,
							commentId, asAnony, diggCount, diggUp, diggDown);
					list.add(com);
				}
			}
		}
	}

	public List<Comment> getComments() {
		return list;
	}
	
	/**
	 * Each element is printed with Comment's own toString.
	 */
	public String toString() {
		return list.toString();
	}
}
