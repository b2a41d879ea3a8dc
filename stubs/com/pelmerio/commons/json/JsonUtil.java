/*
 * Stand-in for the maker's com.pelmerio.commons library, which no registry serves.
 * It holds only the members that com.pelmerio.sql calls.
 */
package com.pelmerio.commons.json;

public class JsonUtil {

	/**
	 * Null stays null; any other value gives its text.
	 */
	public static String asString(Object v) {
		return (v!=null) ? v.toString() : null;
	}

	/**
	 * A Boolean as is, a String "true" in any case, a Number not zero; anything else is false.
	 */
	public static boolean asBoolean(Object v) {
		if(v instanceof Boolean) {
			return (Boolean)v;
		}
		if(v instanceof String) {
			return ((String)v).equalsIgnoreCase("true");
		}
		if(v instanceof Number) {
			return ((Number)v).doubleValue()!=0;
		}
		return false;
	}
}
