// Stand-in for the maker's shared library (com.ralletor.afw.log.Logger), which can't be had.
// Called members only; it hands on to java.util.logging under the caller's class name.
package com.ralletor.afw.log;

import java.util.logging.Level;

public class Logger {

	private final java.util.logging.Logger delegate;

	private Logger(String name) {
		delegate = java.util.logging.Logger.getLogger(name);
	}

	/** The caller passes itself, its Class or getClass(); the logger is named after that class. */
	public static Logger getInstanceFor(Object caller) {
		Class<?> type = caller instanceof Class ? (Class<?>) caller : caller.getClass();
		return new Logger(type.getName());
	}

	public void debug(String message) {
		delegate.log(Level.FINE, message);
	}

	public void error(String message) {
		delegate.log(Level.SEVERE, message);
	}

	public void error(String message, Throwable t) {
		delegate.log(Level.SEVERE, message, t);
	}
}
