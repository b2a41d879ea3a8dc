/*
 * Stand-in for the maker's com.pelmerio.commons library, which no registry serves.
 * It holds only the members that com.pelmerio.sql calls.
 */
package com.pelmerio.commons.log;

import com.pelmerio.commons.util.Format;

import java.util.logging.Level;

/**
 * Hands on to the java.util.logging logger of the same name; debug is level FINE.
 */
public class Logger {

	private java.util.logging.Logger logger;

	public Logger(String name) {
		this.logger = java.util.logging.Logger.getLogger(name);
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public void d(String msg, Object... params) {
		if(isDebugEnabled()) {
			logger.log(Level.FINE, Format.format(msg, params));
		}
	}
}
