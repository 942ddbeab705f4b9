/*
 * Holds the outcome of a login call: a success flag, a server message and a user id, filled in by
 * PhpFuncLogin after the reply is parsed.
 */
package com.galretia.phpfunc;

public class LoginInfo 
{
	private boolean result;
	private String resultMsg;
	/**
	 * Stays 0 when the reply carries no user_id member.
	 */
	private int userId;
	
	public void setResultCode(boolean result)
	{
		this.result = result; 
	}
	
	public void setResultMsg(String resultMsg)
	{
		this.resultMsg = resultMsg;
	}
	
	public void setUserId(int userId)
	{
		this.userId = userId;
	}
	
	public boolean getResultCode()
	{
		return this.result;
	}
	
	public String getResultMsg()
	{
		return this.resultMsg;
	}
	
	public int getUserId()
	{
		return this.userId;
	}
}
