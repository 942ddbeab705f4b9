package com.galretia.ads;

import android.content.Context;

import java.util.List;

/**
 * Describes the ad a MedAdView should show: its parameters, size, debug mode and script URL.
 */
public interface AdSpec {

	/**
	 * One name/value parameter of an ad request. The value may be null (an unset object id or
	 * type is still listed).
	 */
	public static class Parameter {
		final String name;
		final String value;

		/**
		 * Neither argument is checked; a null value is stored as given.
		 */
		public Parameter(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * Returns the parameters as a query string, "?" included, to append to the ad page URL.
	 */
	public String generateParameters();

	/**
	 * The same parameters as a list of name/value pairs. Values may be null, as Parameter allows.
	 */
	public List<Parameter> generateParameters(Context context);

	public boolean getDebugMode();

	/** Width of the ad in dips. */
	public int getWidth();

	/** Height of the ad in dips. */
	public int getHeight();

	public String getAdUrl();
}
