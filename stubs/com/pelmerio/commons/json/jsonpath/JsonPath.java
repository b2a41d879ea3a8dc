/*
 * Stand-in for the maker's com.pelmerio.commons library, which no registry serves.
 * It holds only the members that com.pelmerio.sql calls.
 */
package com.pelmerio.commons.json.jsonpath;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON path, such as "$.address.city" or "a.b[2]".
 */
public class JsonPath {

	private static final Object[] NOT_SIMPLE = new Object[0];

	private String path;

	public JsonPath(String path) {
		this.path = path;
	}

	/**
	 * The path as given.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * The path starting with $.
	 */
	public String getAbsolutePath() {
		if(path.startsWith("$")) {
			return path;
		}
		return path.startsWith("[") ? "$"+path : "$."+path;
	}

	/**
	 * The member names (String) and array indexes (Integer) of a path made only of those, or an
	 * empty array for any other path.
	 */
	public Object[] getSimpleParts() {
		List<Object> parts = new ArrayList<Object>();
		String p = path.startsWith("$") ? path.substring(1) : (path.startsWith("[") ? path : "."+path);
		int i = 0;
		while(i<p.length()) {
			char c = p.charAt(i);
			int end = i+1;
			if(c=='.') {
				while(end<p.length() && isNameCharacter(p.charAt(end))) {
					end++;
				}
				if(end==i+1) {
					return NOT_SIMPLE;
				}
				parts.add(p.substring(i+1, end));
			} else if(c=='[') {
				while(end<p.length() && Character.isDigit(p.charAt(end))) {
					end++;
				}
				if(end==i+1 || end==p.length() || p.charAt(end)!=']') {
					return NOT_SIMPLE;
				}
				parts.add(Integer.valueOf(p.substring(i+1, end)));
				end++;
			} else {
				return NOT_SIMPLE;
			}
			i = end;
		}
		return parts.toArray();
	}

	private static boolean isNameCharacter(char c) {
		return Character.isLetterOrDigit(c) || c=='_' || c=='-';
	}
}
