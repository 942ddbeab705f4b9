/*
 * Runs one remote function over an HTTP POST and turns its XML reply into a key/value map for a
 * subclass to read. execute builds the URL from the configured host and path, a server script
 * chosen by function name, and a methodName query. It then lets the subclass add form fields,
 * sends the request, strips the XML header and unescapes characters. Next it parses each member's
 * name and typed value into a HashMap that the subclass's handleResponse turns into a result. Any
 * failure is logged, a localized message is kept for getErrorMsg, and execute returns false.
 */
package com.galretia.phpfunc;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.galretia.topmedfree.R;
import com.galretia.util.Base64Coder;
import com.galretia.util.RestHttpClient;
import com.galretia.util.XmlUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class PhpFuncBase 
{
	private String errorMessage;
	protected Context ctx;
	
	public PhpFuncBase(Context ctx)
	{
		this.ctx = ctx;
	}
	
	/**
	 * Returns the subclass's verdict from handleResponse, or false when any step throws; callers
	 * should check getErrorMsg only after a false result.
	 */
	public boolean execute()
	{
		boolean result = false;
		// The outer catch swallows throwables that the inner handlers do not catch, so execute
		// still returns false, and errorMessage keeps whatever it held before.
		try
		{
			try 
			{
				String requestUrl = getRequestUrl();
				RestHttpClient client = new RestHttpClient(requestUrl);
				// The subclass must add its form fields here, after the client exists and before
				// the POST is sent.
				buildRequestParams(client);
				client.execute(RestHttpClient.RequestMethod.POST);
				String response = client.getResponse();
				response = XmlUtility.removeHeader(response);
				InputStream is = getInputStream(response);
				HashMap<String, Object> hm = parseResponse(is);
				result = handleResponse(hm);
			}
			catch(ClientProtocolException e)
			{
				// ClientProtocolException is a subclass of IOException, so it must be caught
				// first; both map to the unable_connect message.
				Log.e("PHP_FUNC_ERROR", e.toString());
				errorMessage = ctx.getString(R.string.unable_connect);
			}
			catch(IOException e)
			{
				Log.e("PHP_FUNC_ERROR", e.toString());
				errorMessage = ctx.getString(R.string.unable_connect);
			}
			catch(XmlPullParserException e)
			{
				Log.e("PHP_FUNC_ERROR", e.toString());
				errorMessage = ctx.getString(R.string.unparse_response);
			}
			catch(Exception e)
			{
				Log.e("PHP_FUNC_ERROR", e.toString());
				errorMessage = ctx.getString(R.string.unknown_error);
			}
		}
		catch(Throwable e)
		{}
		
		return result;
	}
	
	private String getServicePath() 
	{
		return new StringBuilder(String.valueOf(Constants.getServiceHost(ctx))).
			append(Constants.getServicePath(ctx)).toString();
	}
	
	/**
	 * With host H and path P, the login function gives HP + http_call_func.php +
	 * ?methodName=login.
	 */
	private String getRequestUrl() 
	{
		return new StringBuilder(getServicePath()).
			append(getServerFile(getFuncName())).
			append("?").append("methodName").append("=").append(getFuncName()).toString();
	}
	
	protected abstract String getFuncName();
	
	/**
	 * Null until a call fails; a later successful call does not clear it.
	 */
	public String getErrorMsg() 
	{
		return errorMessage;
	}
	
	// Collects the name/value pairs of each <member> in the XML response into a map
	private HashMap<String, Object> parseResponse(InputStream is) throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int type = parser.getEventType();
		Member member = null;
		ArrayList<Object> array = null;
		HashMap<String, Object> hm = new HashMap<String, Object>();
		while(type!=XmlPullParser.END_DOCUMENT)
		{
			switch(type)
			{
				case XmlPullParser.START_TAG:
					{
						// A member tag starts a fresh entry; tags before the first member are
						// skipped while member is still null.
						if("member".equals(parser.getName()))
							member = new Member();
						
						if(member !=null)
						{
							if("name".equals(parser.getName()))
								member.setKey(parser.nextText());
							else if("value".equals(parser.getName()))
								member.setHasValue(true);
							
							if(member.HasValue())
							{
								if("array".equals(parser.getName()))
								{
									// An array tag switches the member to list mode, so later int,
									// string, boolean and base64 tags append to this list instead
									// of replacing the value.
									array = new ArrayList<Object>();
									member.setType("array");
									member.setValue(array);
									member.setIsArray(true);
								
								}
								
								if(member.IsArray())
								{
									if(array!=null)
									{
										if("data".equals(parser.getName()))
										{}
										
										else if("value".equals(parser.getName()))
											member.setHasValue(true);
										
										if(member.HasValue())
										{
												if("int".equals(parser.getName()))
													array.add(Integer.valueOf(parser.nextText()));
												else if("string".equals(parser.getName()))
													array.add(parser.nextText());
												else if("boolean".equals(parser.getName()))
												{
													// Any text other than "0" counts as true, for
													// example "1".
													boolean value = parser.nextText().equals("0")?
															false:true;
													array.add(value);
												}
												else if("base64".equals(parser.getName()))
												{
													String value = Base64Coder.decodeString(parser.nextText());
													array.add(value);
												}
										}
										
									}
								}
								else
								{
									// Outside array mode, the last typed tag sets both the type
									// name and the converted value, such as the Integer 5 from
									// <int>5</int>.
									if("int".equals(parser.getName()))
									{
										member.setType("int");
										member.setValue(Integer.valueOf(parser.nextText()));
									}
	
                                    else if("string".equals(parser.getName()))
									{
										member.setType("string");
										member.setValue(parser.nextText());
									}
	
                                    else if("boolean".equals(parser.getName()))
									{
										boolean value = parser.nextText().equals("0")?
												false:true;
										member.setType("boolean");
										member.setValue(value);
									}
	
                                    else if("base64".equals(parser.getName()))
									{
                                        member.setType("base64");
                                        String value = Base64Coder.decodeString(parser.nextText());
                                        member.setValue(value);
									}
								}
							}
						}
						break;
					}
				case XmlPullParser.END_TAG:
					// Runs on every closing tag, so the current member's entry is rewritten as
					// each of its tags closes; a later member with the same name replaces the
					// earlier entry.
					hm.put(member.getKey(), member.getValue());
				
			}
			type = parser.next();
	   }
        
		is.close();
        return hm;
	}
	
	private InputStream getInputStream(String response) 
	{
		// Unescapes characters in the reply before it is wrapped as a byte stream for the pull
		// parser.
		String reponseXml = XmlUtility.decodeEscapingChar(response);
        InputStream is = new ByteArrayInputStream(reponseXml.getBytes());
        return is;
	}
	
	protected abstract void buildRequestParams(RestHttpClient client);
	
	protected abstract boolean handleResponse(HashMap<String, Object> hm);
	
	private String getServerFile(String methodName)
	{
		// Only the register function goes to its own script; every other name, such as login or
		// get_config, shares one script.
		return methodName.equals("register")?"http_call_register.php":
			"http_call_func.php";
	}
}
