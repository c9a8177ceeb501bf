/*
 * Holds no state or behaviour; its only member is a no-argument constructor.
 */
package com.daldedor.foodiisoft.utils;

public class JSONParser {

	// constructor
	public JSONParser() {}

}
