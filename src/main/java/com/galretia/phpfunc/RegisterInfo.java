/*
 * Holds what a registration reply reported: user id, name, group and message on success, and an
 * ErrorInfo with code, count and message list when the server returned error_code.
 */
package com.galretia.phpfunc;

import java.util.ArrayList;

public class RegisterInfo 
{
	/**
	 * Carries the server's error code, error count and list of messages for a failed registration.
	 */
	public class ErrorInfo
	{
		int errorCode;
		int errorCount;
		/**
		 * Items are the parsed array values, each an Integer, String or Boolean, with base64 items
		 * already decoded to Strings.
		 */
		ArrayList<Object> errorMsg;
		
		public void setErrorCode(int errorCode)
		{
			this.errorCode = errorCode;
		}
		
		public void setErrorCount(int errorCount)
		{
			this.errorCount = errorCount;
		}
		
		public void setErrorMsg(ArrayList<Object> errorMsg)
		{
			this.errorMsg = errorMsg;
		}
		
		public ArrayList<Object> getErrorMsg()
		{
			return errorMsg;
		}
	}
	
	private int userId;
	private String userName;
	private int userGroup;
	private String mes;
	
	/**
	 * Null unless the reply carried error_code.
	 */
	private ErrorInfo errorInfo;
	
	public void setUserId(int userId)
	{
		this.userId = userId;
	}
	
	public void setUserName(String userName)
	{
		this.userName = userName; 
	}
	
	public void setUserGroup(int userGroup)
	{
		this.userGroup = userGroup;
	}
	
	public void setMessage(String mes)
	{
		this.mes = mes;
	}
	
	public void setErrorInfo(ErrorInfo errorInfo)
	{
		this.errorInfo = errorInfo;
	} 
	
	public int getUserId()
	{
		return this.userId;
	}
	
	public String getUserName()
	{
		return this.userName;
	}
	
	public int getUserGroup()
	{
		return this.userGroup;
	}
	
	public String getMessage()
	{
		return this.mes;
	}
	
	public ErrorInfo getErrorInfo()
	{
		return this.errorInfo;
	}
}
