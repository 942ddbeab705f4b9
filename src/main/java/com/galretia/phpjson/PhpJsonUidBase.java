/*
 * Adds the signed-in user's id to every request as the "uid" parameter and then hands the request
 * to the subclass's buildRequestParams hook. The other hooks are empty defaults, and the host and
 * path are null. Each shown subclass overrides the host, the path and the response handler.
 */
package com.galretia.phpjson;

import android.content.Context;

import com.galretia.topmedfree.TMActivity;
import com.galretia.util.RestHttpClient;

import org.json.JSONException;

public class PhpJsonUidBase extends PhpJsonBase {
    

    public PhpJsonUidBase(Context context) {
        super(context);
    }

    /**
     * "uid" is added before the subclass hook runs, so it precedes any subclass-specific
     * parameters.
     */
    @Override
    protected void buildParams(RestHttpClient requestClient) {
        requestClient.addParam("uid", String.valueOf(getUserId()));
        buildRequestParams(requestClient);
    }

    @Override
    protected String getServiceHost() {
        return null;
    }

    @Override
    protected String getServicePath() {
        return null;
    }


    @Override
    protected void buildRequestParams(RestHttpClient requestClient) {
    }

    @Override
    protected void handleResponseFromJson(String jsonString)
            throws JSONException {
    }

    @Override
    protected void initParams() {
    }


    /**
     * Reads the id through TMActivity using this request's ctx.
     */
    private int getUserId() {
        return TMActivity.getGlobalUserId(ctx);
    }

}
