package com.bravoria.test.ft.util;

/**
 * Integer options, read from system properties of the same name.
 */
public class OptionManager {
	/** the value of an option that is not set and has no default */
	public static final int UNSET = -1;

	/** default port of the local web server */
	public static final int DEFAULT_WEBSERVER_PORT = 8150;

	/** @return the system property of that name, else the option's default */
	public static int getInteger(String name) {
		// Only rt.webserverport has a default.
		int defaultValue = "rt.webserverport".equals(name) ? DEFAULT_WEBSERVER_PORT : UNSET;
		// A value that is not an integer falls back to the default, as a missing one does.
		return Integer.getInteger(name, defaultValue);
	}
}
