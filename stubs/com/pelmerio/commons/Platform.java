/*
 * Stand-in for the maker's com.pelmerio.commons library, which no registry serves.
 * It holds only the members that com.pelmerio.sql calls.
 */
package com.pelmerio.commons;

import com.pelmerio.commons.log.Logger;

import java.util.logging.Level;

public class Platform {

	private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("com.pelmerio.commons");

	public static Logger logManager(String name) {
		return new Logger(name);
	}

	public static void log(String msg) {
		LOG.info(msg);
	}

	public static void log(Throwable ex) {
		LOG.log(Level.WARNING, ex.getMessage(), ex);
	}
}
