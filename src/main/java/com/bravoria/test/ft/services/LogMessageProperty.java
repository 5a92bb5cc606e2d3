package com.bravoria.test.ft.services;

/**
 * A named value of a log message. Masked properties are left out of the logs;
 * custom properties are user-defined maps.
 */
public class LogMessageProperty {
	private final String name;
	/**
	 * The only mutable field. saveSnapshots swaps an image for its ImageMetadata.
	 */
	private Object value;
	/**
	 * Set by a leading '-' on the name in a messages file. A leading '+' sets custom.
	 */
	private final boolean masked;
	private final boolean custom;

	public LogMessageProperty(String name, Object value, boolean masked, boolean custom) {
		this.name = name;
		this.value = value;
		this.masked = masked;
		this.custom = custom;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isMasked() {
		return masked;
	}

	public boolean isCustom() {
		return custom;
	}
}
