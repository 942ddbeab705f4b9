/*
 * Holds one static table of eleven profession values.
 */
package com.galretia.topmedfree;

public class UserRegistrationData {
	public static long profession[] = {9,0,1,2,3,4,5,6,7,10,8};
}
