/*
 * Stand-in for the maker's com.pelmerio.commons library, which no registry serves.
 * It holds only the members that com.pelmerio.sql calls.
 */
package com.pelmerio.commons.util.io;

import java.io.InputStream;

/**
 * A stream with no bytes.
 */
public class NullInputStream extends InputStream {

	@Override
	public int read() {
		return -1;
	}
}
