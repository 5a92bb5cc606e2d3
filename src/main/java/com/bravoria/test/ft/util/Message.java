package com.bravoria.test.ft.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the logs, from the messages bundle.
 */
public class Message {
	/**
	 * A missing bundle makes the class fail to initialise.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.bravoria.test.ft.util.messages");

	/** @return the text of the key with its arguments filled in; the key itself when it is missing */
	public static String fmt(String key, Object... args) {
		try {
			// MessageFormat treats a single quote as an escape, so texts need '' for a literal
			// quote.
			return MessageFormat.format(bundle.getString(key), args);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
