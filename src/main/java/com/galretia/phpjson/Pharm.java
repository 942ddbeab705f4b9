/*
 * Holds one pharmacy store as sent by the lookup service. The constructor sets every field once
 * and getters read them back. toString gives every field, each labelled, on one comma-separated
 * line.
 */
package com.galretia.phpjson;

/**
 * One pharmacy store as sent by the store lookup service. Distance is 0 when the search was by
 * ZIP code.
 */
public class Pharm {
	/**
	 * The fields are package-private, so code in this package can read them directly. This
	 * includes chainId and fax, which have no getters.
	 */
	int storeId;
	int chainId;
	String name;
	String address;
	String city;
	String state;
	String zip;
	String phone;
	String fax;
	double lat;
	double lon;
	double distance;

	public Pharm(int storeId, int chainId, String name, String address,
			String city, String state, String zip, String phone, String fax,
			double lat, double lon, double distance) {
		this.storeId = storeId;
		this.chainId = chainId;
		this.name = name;
		this.address = address;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.phone = phone;
		this.fax = fax;
		this.lat = lat;
		this.lon = lon;
		this.distance = distance;
	}

	public String toString() {
		return "storeId: " + this.storeId +
			   ", chainId: " + this.chainId +
			   ", name: " + this.name +
			   ", address: " + this.address +
			   ", city: " + this.city +
			   ", state: " + this.state +
			   ", zip: " + this.zip +
			   ", phone: " + this.phone +
			   ", fax: " + this.fax +
			   ", lat: " + this.lat +
			   ", lon: " + this.lon +
			   ", distance: " + this.distance;
	}

	/**
	 * Returns the store id, not the chain id; chainId can only be read through the field.
	 */
	public int getId() {
		return storeId;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public String getPhone() {
		return phone;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * The value is returned as given to the constructor; this class does no unit conversion.
	 */
	public double getDistance() {
		return distance;
	}
}
