/*
 * Stand-in for the maker's com.pelmerio.commons library, which no registry serves.
 * It holds only the members that com.pelmerio.sql calls.
 */
package com.pelmerio.commons.json;

import com.pelmerio.commons.util.Format;

public class JsonException extends Exception {

	private static final long serialVersionUID = 1L;

	public JsonException(Throwable cause, String msg, Object... params) {
		super(Format.format(msg, params), cause);
	}
}
