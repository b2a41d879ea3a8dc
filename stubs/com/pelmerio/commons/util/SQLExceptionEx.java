/*
 * Stand-in for the maker's com.pelmerio.commons library, which no registry serves.
 * It holds only the members that com.pelmerio.sql calls.
 */
package com.pelmerio.commons.util;

import java.sql.SQLException;

public class SQLExceptionEx extends SQLException {

	private static final long serialVersionUID = 1L;

	public SQLExceptionEx(Throwable cause, String msg, Object... params) {
		super(Format.format(msg, params), cause);
	}
}
