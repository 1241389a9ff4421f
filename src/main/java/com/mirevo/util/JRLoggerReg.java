package com.mirevo.util;

/**
 * Records whether a log output has been set up, so resource lookups know whether to report
 * missing entries through the log.
 */
public class JRLoggerReg {
	private static boolean registered = false;

	/**
	 * Synchronized, so a flag set in one thread is seen by hasReg in another.
	 */
	public static synchronized void register() {
		registered = true;
	}

	public static synchronized boolean hasReg() {
		return registered;
	}
}
