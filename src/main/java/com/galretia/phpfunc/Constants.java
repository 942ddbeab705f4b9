/*
 * Supplies the service host and path strings, read from app resources, that request URLs are built
 * from, using a separate test host when test mode is on.
 */
package com.galretia.phpfunc;

import android.content.Context;

import com.galretia.topmedfree.R;
import com.galretia.util.Utility;

public class Constants 
{
	protected static String getServiceHost(Context ctx)
	{
		return Utility.isTestMode(ctx)?ctx.getString(R.string.TEST_PHP_FUNC_SERVICE_HOST):
			ctx.getString(R.string.PHP_FUNC_SERVICE_HOST);
	}
	
	protected static String getServicePath(Context ctx)
	{
		return ctx.getString(R.string.PHP_FUNC_SERVICE_PATH);
	}
}
