/*
 * Calls the get_config function with no form fields; its handler ignores the parsed reply and
 * returns false, so execute reports false even when the exchange succeeds.
 */
package com.galretia.phpfunc;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import java.util.HashMap;

public class PhpFuncGetConfig extends PhpFuncBase 
{
	public PhpFuncGetConfig(Context ctx)
	{
		super(ctx);
	}
	
	@Override
	protected void buildRequestParams(RestHttpClient client) 
	{}

	@Override
	protected boolean handleResponse(HashMap<String, Object> hm) 
	{
		return false;
	}
	
	@Override
	protected String getFuncName()
	{
		return "get_config";
	}
}
