/*
 * Sends a registration form to the register function and turns the reply into a RegisterInfo. The
 * base class routes that function to its own server script. Profile, app and platform values come
 * from the constructor, while the language and submit fields keep their field defaults. The reply
 * counts as success only when it holds user_id and no error_code. An error_code builds an
 * ErrorInfo and forces false even after user_id was seen.
 */
package com.galretia.phpfunc;

import android.content.Context;

import com.galretia.util.RestHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

public class PhpFuncRegister extends PhpFuncBase 
{
	/**
	 * Defaults for the values the constructor sets are replaced there; changeLang, userLang and
	 * submit are set by no constructor, so their defaults are what the form sends.
	 */
	String userName = "";
	String pwd = "";
	String email = "";
	String profession = "0";
	String notification = "";
	String age = "1";
	String gender = "1";
	String changeLang = "0";
	String userLang = "en";
	String tz = "-8";
	String submit = "true";
	
	int platform;
	String version;
	String appId;
	String appVersionCode;
	String appVersionName;
	
	boolean encrypted = false;
	
	RegisterInfo registerInfo;
	
	public PhpFuncRegister(Context ctx, String userName, String email, String pwd, 
			String profession, String age, String gender, String notifyUser, 
			int platform, String version, String appId, String appVersionCode, String appVersionName, boolean encrypted)
	{
		super(ctx);
		this.userName = userName;
		this.email = email;
		this.pwd = pwd;
		this.profession = profession;
		notification = notifyUser;
		this.age = age;
		this.gender = gender;
		this.platform = platform;
		this.version = version;
		this.appId = appId;
		this.appVersionCode = appVersionCode;
		this.appVersionName = appVersionName;
		this.encrypted = encrypted;
	}
	
	public PhpFuncRegister(Context ctx, String userName, String email, String pwd, 
			String profession, String age, String gender, String notifyUser, 
			int platform, String version, String appId, String appVersionCode, String appVersionName)
	{
		// Defaults encrypted to false.
		this(ctx, userName, email, pwd, profession, age, gender, notifyUser, 
				platform, version, appId, appVersionCode, appVersionName, false);
	}
	
	@Override
	protected void buildRequestParams(RestHttpClient client) 
	{
		// coppa goes out empty and agreed as "true" on every request.
		client.addParam("coppa", "");
		client.addParam("agreed", "true");
		client.addParam("username", userName);
		client.addParam("new_password", pwd);
		// The confirm fields repeat the single values given, so the form always carries matching
		// password and email pairs.
		client.addParam("password_confirm", pwd);
		client.addParam("email", email);
		client.addParam("email_confirm", email);
		client.addParam("change_lang", changeLang);
		client.addParam("lang", userLang);
		client.addParam("pf_profession", profession);
		client.addParam("pf_notification", notification);
		client.addParam("pf_age", age);
		client.addParam("pf_gender", gender);
		client.addParam("submit", submit);
		client.addParam("platform", String.valueOf(platform));
		client.addParam("version", version);
		client.addParam("app_id", appId);
		client.addParam("app_version_code", appVersionCode);
        client.addParam("app_version_name", appVersionName);
        client.addParam("encrypted", String.valueOf(encrypted));
	}

	@Override
	protected boolean handleResponse(HashMap<String, Object> hm) 
	{
		boolean result = false;
		// A fresh RegisterInfo replaces any earlier one each time a reply is handled; it stays
		// null if execute failed before this point.
		registerInfo = new RegisterInfo();
		if(hm!=null)
		{
			if(hm.containsKey("user_id"))
			{
				// The casts expect user_id and group_id to have come from int elements and
				// username and message from string or base64 elements.
				registerInfo.setUserId((Integer)hm.get("user_id"));
				if(hm.containsKey("username"))
				{
					registerInfo.setUserName((String)hm.get("username"));
				}
				
				if(hm.containsKey("group_id"))
				{
					registerInfo.setUserGroup((Integer)hm.get("group_id"));
				}
				
				if(hm.containsKey("message"))
				{
					registerInfo.setMessage((String)hm.get("message"));
				}
				
				result = true;
			}
			// Checked after the success branch so that an error_code overrides result, even when
			// user_id was also present.
			if(hm.containsKey("error_code"))
			{
				// ErrorInfo is a non-static inner class, so it has to be created through an
				// existing RegisterInfo.
				RegisterInfo.ErrorInfo errorInfo = registerInfo.new ErrorInfo();
				errorInfo.setErrorCode((Integer)hm.get("error_code"));
				if(hm.containsKey("error_count"))
				{
					errorInfo.setErrorCount((Integer)hm.get("error_count"));
				}
				
				if(hm.containsKey("error_message"))
				{
					// error_message is expected to have been an array element; the parser's list
					// is handed over as it is.
					errorInfo.setErrorMsg((ArrayList<Object>)hm.get("error_message"));
				}
				
				registerInfo.setErrorInfo(errorInfo);
				result = false;
			}
		}
		
		return result;
	}
	
	@Override
	protected String getFuncName()
	{
		return "register";
	}
	
	public RegisterInfo getRegisterInfo() 
	{
		return this.registerInfo;
	}
}
