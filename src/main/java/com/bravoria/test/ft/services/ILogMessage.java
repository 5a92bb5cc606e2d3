package com.bravoria.test.ft.services;

import java.util.Vector;

/**
 * A message of a script run, handed to the log extensions by the playback engine.
 */
public interface ILogMessage {
	/** @return 0 fail, 1 warning, 2 pass, 3 info */
	int getResult();

	/** @return the event code, an index into XmlLogConstants.eventTypes */
	int getEvent();

	/**
	 * May be null. Messages read by PlaybackExample never carry one.
	 */
	String getEventSubType();

	/**
	 * May be null, as for a message line with only event and result.
	 */
	String getHeadline();

	/** @return the message properties, a Vector of LogMessageProperty, or null */
	Vector getProperties();

	/** @return the value of the named property, or null */
	Object getPropertyValue(String name);
}
