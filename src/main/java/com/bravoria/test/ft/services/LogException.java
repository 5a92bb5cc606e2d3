package com.bravoria.test.ft.services;

/**
 * Thrown by a log extension that cannot open or write its log.
 * Unchecked, so it may leave methods that declare no exceptions.
 */
public class LogException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes only a message. No cause is kept.
	 */
	public LogException(String message) {
		super(message);
	}
}
