/*
 * Stand-in for the maker's com.pelmerio.commons library, which no registry serves.
 * It holds only the members that com.pelmerio.sql calls.
 */
package com.pelmerio.commons.util;

public class Version {

	public static final Version EMPTY = new Version(0, 0, 0);

	private int major;
	private int minor;
	private int micro;

	public Version(int major, int minor) {
		this(major, minor, 0);
	}

	public Version(int major, int minor, int micro) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}

	/**
	 * Reads dot-separated numbers, the leading digits of each part: "8.0.28-log" gives 8.0.28 and
	 * "10.5" gives 10.5.0.
	 */
	public static Version parse(String s) {
		int[] v = new int[3];
		String[] parts = s.trim().split("\\.");
		for(int i=0; i<parts.length && i<v.length; i++) {
			int end = 0;
			while(end<parts[i].length() && Character.isDigit(parts[i].charAt(end))) {
				end++;
			}
			if(end==0) {
				break;
			}
			v[i] = Integer.parseInt(parts[i].substring(0, end));
			if(end<parts[i].length()) {
				break;
			}
		}
		return new Version(v[0], v[1], v[2]);
	}

	public boolean isAtLeast(int major, int minor) {
		return this.major>major || (this.major==major && this.minor>=minor);
	}

	@Override
	public String toString() {
		return major+"."+minor+"."+micro;
	}
}
