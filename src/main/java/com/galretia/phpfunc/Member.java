package com.galretia.phpfunc;

/**
 * One &lt;member&gt; of a response struct: its name, its value type ("int", "string", "boolean",
 * "base64" or "array") and its value. An array value is an ArrayList of the element values.
 */
class Member 
{
	/**
	 * The flags are set separately; nothing here keeps key, hasValue, type, value and isArray
	 * consistent.
	 */
	private String key;
	private boolean hasValue;
	private String type;
	private Object value;
	private boolean isArray;
	
	public void setKey(String key)
	{
		this.key = key;
	}
	
	public String getKey()
	{
		return this.key;
	}
	
	public void setHasValue(boolean hasValue)
	{
		this.hasValue = hasValue;
	}
	
	public boolean HasValue()
	{
		return this.hasValue;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	public void setValue(Object value)
	{
		// Kept as given, null included.
		this.value = value;
	}
	
	public Object getValue()
	{
		return this.value;
	}
	
	public void setIsArray(boolean isArray)
	{
		this.isArray = isArray;
	}
	
	public boolean IsArray()
	{
		return this.isArray;
	}
}
