/*
 * Posts a user's comment on a drug to comment.php on the first service host, under the second
 * service path. The drug id, user id, comment text, the fixed action post_comment and an as_anony
 * flag are sent, and mParams receives the same values except action. The reply echoes action,
 * drug_id, user_id and as_anony, which overwrite the fields, and adds the boolean result that
 * getResult reads.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhpJsonPostComment extends PhpJsonUidBase {

	int drugId;
	int userId;
	String comment = "";
	String action = "post_comment";
	/**
	 * Sent as the number given; nothing here limits it to particular values.
	 */
	int asAnony;
	boolean result;

	public PhpJsonPostComment(Context ctx, int drugId, int userId, String comment, int asAnony) {
		super(ctx);
		this.drugId = drugId;
		this.userId = userId;
		this.comment = comment;
		this.asAnony = asAnony;
	}

	protected void buildRequestParams(RestHttpClient client) {
		client.addParam("drug_id", String.valueOf(drugId));
		client.addParam("user_id", String.valueOf(userId));
		client.addParam("comment", comment);
		client.addParam("action", action);
		client.addParam("as_anony", String.valueOf(asAnony));
	}
	
	protected void initParams() {
		mParams.add(drugId);
		mParams.add(userId);
		mParams.add(comment);
		mParams.add(asAnony);
	}

	protected String getServiceHost() {
		return Constants.getServiceHost1(ctx);
	}

	protected String getServicePath() {
		return Constants.getServicePath2(ctx) + "comment.php";
	}

	protected void handleResponseFromJson(String jsonStr) throws JSONException {

		JSONObject jsonObj = new JSONObject(jsonStr);
		if (jsonObj != null) {
			// Echoed values replace the ones sent, so after parsing toString shows what the server
			// returned.
			action = jsonObj.getString("action");
			drugId = jsonObj.getInt("drug_id");
			userId = jsonObj.getInt("user_id");
			asAnony =  jsonObj.getInt("as_anony");
			// getBoolean also accepts the strings "true" and "false". Any other value throws
			// JSONException after the fields above were already overwritten, leaving result
			// unchanged.
			result = jsonObj.getBoolean("result");
		}
	}

	public boolean getResult() {
		return result;
	}

	public String toString() {
		return "action: " + action + ", drugid: " + drugId + ", userId: "
				+ userId + ", asAnony: " + asAnony + ", result: " + result;
	}
}
