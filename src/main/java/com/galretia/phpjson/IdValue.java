package com.galretia.phpjson;

/**
 * Id and label pair from a list service.
 */
public class IdValue {
	int id;
	String value;

	public IdValue(int id, String value) {
		this.id = id;
		this.value = value;
	}

	/**
	 * Debug text such as "id: 3, value: Oral".
	 */
	public String toString() {
		return "id: " + this.id + ", value: " + this.value;
	}
}
