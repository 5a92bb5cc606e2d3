package com.bravoria.test.ft.util;

/**
 * Debug output of a subsystem, to System.err. Debug and warning text is printed only when
 * system property ft.debug is true; errors always.
 */
public class FtDebug {
	/**
	 * Read once at class load. It is not final, so it can be switched at run time.
	 */
	public static boolean DEBUG = Boolean.getBoolean("ft.debug");

	private final String subsystem;

	public FtDebug(String subsystem) {
		this.subsystem = subsystem;
	}

	public void debug(String message) {
		if (DEBUG)
			print("DEBUG", message);
	}

	public void warning(String message) {
		if (DEBUG)
			print("WARNING", message);
	}

	public void error(String message) {
		print("ERROR", message);
	}

	/** Level 0 is always printed, higher levels only when debugging. */
	public void stackTrace(String message, Throwable t, int level) {
		if (level == 0 || DEBUG) {
			print("ERROR", message);
			// The trace goes to System.err after the message line.
			t.printStackTrace();
		}
	}

	private void print(String kind, String message) {
		System.err.println("[" + subsystem + "] " + kind + ": " + message);
	}
}
