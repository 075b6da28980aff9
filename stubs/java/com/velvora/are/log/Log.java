/*
 * Stand-in for the platform (ARE): its log, handed on to java.util.logging.
 */
package com.velvora.are.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
	private final Logger logger;

	public Log(String name) {
		logger = Logger.getLogger(name);
	}

	public void debug(Object message) {
		logger.log(Level.FINE, String.valueOf(message));
	}

	public void debug(String message, Throwable t) {
		logger.log(Level.FINE, message, t);
	}

	public void info(Object message) {
		logger.log(Level.INFO, String.valueOf(message));
	}

	public void warn(Object message) {
		logger.log(Level.WARNING, String.valueOf(message));
	}

	public void error(Object message) {
		logger.log(Level.SEVERE, String.valueOf(message));
	}

	public void error(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}
}
