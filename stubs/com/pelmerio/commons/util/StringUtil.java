/*
 * Stand-in for the maker's com.pelmerio.commons library, which no registry serves.
 * It holds only the members that com.pelmerio.sql calls.
 */
package com.pelmerio.commons.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s==null || s.length()==0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * True for null, empty or white space only.
	 */
	public static boolean isSpace(String s) {
		return s==null || s.isBlank();
	}

	public static boolean equals(String s1, String s2) {
		return (s1==null) ? s2==null : s1.equals(s2);
	}

	public static boolean equalsIgnoreCase(String s1, String s2) {
		return (s1==null) ? s2==null : s1.equalsIgnoreCase(s2);
	}

	public static String format(String msg, Object... params) {
		return Format.format(msg, params);
	}
}
