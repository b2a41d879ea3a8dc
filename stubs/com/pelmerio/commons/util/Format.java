/*
 * Stand-in for the maker's com.pelmerio.commons library, which no registry serves.
 * It holds only the members that com.pelmerio.sql calls.
 */
package com.pelmerio.commons.util;

public class Format {

	/**
	 * Replaces each {N}, N a decimal index below params.length, by String.valueOf(params[N]).
	 * Everything else, other braces and quotes included, is copied unchanged, and the
	 * substituted text is not scanned again.
	 */
	public static String format(String msg, Object... params) {
		if(msg==null) {
			return null;
		}
		int count = (params!=null) ? params.length : 0;
		StringBuilder b = new StringBuilder(msg.length()+16);
		int length = msg.length();
		for(int i=0; i<length; i++) {
			char c = msg.charAt(i);
			if(c=='{') {
				int end = i+1;
				while(end<length && Character.isDigit(msg.charAt(end))) {
					end++;
				}
				if(end>i+1 && end<length && msg.charAt(end)=='}' && end-i<=10) {
					int index = Integer.parseInt(msg.substring(i+1, end));
					if(index<count) {
						b.append(String.valueOf(params[index]));
						i = end;
						continue;
					}
				}
			}
			b.append(c);
		}
		return b.toString();
	}
}
