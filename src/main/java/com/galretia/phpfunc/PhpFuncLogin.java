/*
 * Sends a user name, password and encrypted flag to the login function, then copies result,
 * result_text and user_id from the parsed reply into a LoginInfo, which getLoginInfo returns after
 * execute.
 */
package com.galretia.phpfunc;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import java.util.HashMap;

public class PhpFuncLogin extends PhpFuncBase 
{
	String userName = "";
	String pwd = "";
	boolean encrypted = false;
	
	LoginInfo loginInfo;
	
	public PhpFuncLogin(Context ctx, String userName, String pwd, boolean encrypted)
	{
		super(ctx);
		this.userName = userName;
		this.pwd = pwd;
		this.encrypted = encrypted;
	}
	
	public PhpFuncLogin(Context ctx, String userName, String pwd)
	{
		// Defaults encrypted to false.
		this(ctx, userName, pwd, false);
	}
	
	@Override
	protected void buildRequestParams(RestHttpClient client) 
	{
		client.addParam("userName", userName);
		client.addParam("password", pwd);
		client.addParam("encrypted", String.valueOf(encrypted));
	}

	@Override
	protected boolean handleResponse(HashMap<String, Object> hm) 
	{
		boolean result = false;
		// A fresh LoginInfo replaces any earlier one each time a reply is handled; it stays null
		// if execute failed before this point.
		loginInfo = new LoginInfo();
		if(hm!=null)
		{
			if(hm.containsKey("result"))
			{
				// The cast expects result to have come from a boolean element; execute then
				// returns this flag, so a reply with no result member yields false.
				loginInfo.setResultCode((Boolean)hm.get("result"));
				result = loginInfo.getResultCode();
			}
			
			if(hm.containsKey("result_text"))
			{
				loginInfo.setResultMsg((String)hm.get("result_text"));
			}
			
			if(hm.containsKey("user_id"))
			{
				// Going through toString lets user_id arrive as an int or a string element before
				// it is parsed to an int.
				loginInfo.setUserId(Integer.valueOf(hm.get("user_id").toString()));
			}
		}
		
		return result;
	}
	
	@Override
	protected String getFuncName()
	{
		return "login";
	}
	
	public LoginInfo getLoginInfo() 
	{
		return this.loginInfo;
	}
}
