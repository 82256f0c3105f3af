// Stand-in for the maker's shared library (com.ralletor.afw.test.FrameworkEnabler), which can't be had.
// Called in stand-alone mode only: switches the logging on so that debug lines reach stderr.
package com.ralletor.afw.test;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FrameworkEnabler {

	private static final Logger projectLogger = Logger.getLogger("com.ralletor");

	public static void enableFramework() {
		// Kept in a static field: java.util.logging holds its loggers weakly.
		projectLogger.setLevel(Level.FINE);
		for (Handler handler : Logger.getLogger("").getHandlers()) {
			if (handler instanceof ConsoleHandler) {
				handler.setLevel(Level.FINE);
			}
		}
	}
}
