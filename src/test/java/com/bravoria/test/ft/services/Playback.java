/*
 * Acts as the playback parameters a log reads, and replays messages through the log's lifecycle in
 * order: parameters, folder, initLog, each writeLog, then closeLog. Public fields let each test
 * set the datastore, launcher mode, remote history and simplified script. The static msg builds
 * messages from name/value pairs, and read and parse load the files a log writes.
 */
package com.bravoria.test.ft.services;

import com.ibm.rational.test.ft.visualscript.RFTScript;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Plays messages into a log as the playback engine does, for the tests.
 */
public class Playback implements IScriptPlaybackParams {
	public String datastore;
	/**
	 * The script name defaults to "Main", which matches the script_name properties used across the
	 * tests.
	 */
	public String script = "Main";
	public String launcherMode;
	public IExecutionHistoryLog remote;
	public RFTScript simplifiedScript;

	public String getDatastore() { return datastore; }
	public String getScriptName() { return script; }
	public String getLauncher_mode() { return launcherMode; }
	public IExecutionHistoryLog getRemoteExecutionHistoryLog() { return remote; }
	public RFTScript getSimplifiedScript() { return simplifiedScript; }

	/** Hands the log these parameters and the folder, and plays the messages through it. */
	public void run(LogExtensionAdapter log, File folder, ILogMessage... messages) {
		// Creates the folder and any missing parents first. Both setters run before initLog so
		// initLog sees them.
		folder.mkdirs();
		log.setScriptPlaybackParams(this);
		log.setLogDirectory(folder.getPath());
		log.initLog();
		for (ILogMessage message : messages)
			log.writeLog(message);
		log.closeLog();
	}

	/** @param properties name/value pairs; a name starting "-" is masked, "+" custom */
	public static Msg msg(int event, int result, String headline, Object... properties) {
		Msg msg = new Msg(event, result, headline);
		// Stepping by two while i + 1 is in range drops a trailing name that has no value. For
		// example, ("a", 1, "b") adds only a.
		for (int i = 0; i + 1 < properties.length; i += 2) {
			// Every name must be a String, or this cast throws ClassCastException.
			String name = (String) properties[i];
			boolean masked = name.startsWith("-"), custom = name.startsWith("+");
			// The prefix is stripped from the stored name. For example, "-pw" becomes a masked
			// property pw, and "+map" becomes a custom property map.
			msg.properties.add(new LogMessageProperty(masked || custom ? name.substring(1) : name, properties[i + 1], masked, custom));
		}
		return msg;
	}

	public static String read(File file) throws Exception {
		// Decodes the whole file as UTF-8.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Parses the file, failing on XML that is not well-formed. */
	public static Document parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * Properties stay in insertion order in a Vector, and getEventSubType is always null.
	 */
	public static class Msg implements ILogMessage {
		final int event, result;
		final String headline;
		final Vector<LogMessageProperty> properties = new Vector<LogMessageProperty>();

		Msg(int event, int result, String headline) {
			this.event = event;
			this.result = result;
			this.headline = headline;
		}

		public int getResult() { return result; }
		public int getEvent() { return event; }
		public String getEventSubType() { return null; }
		public String getHeadline() { return headline; }
		public Vector getProperties() { return properties; }

		/**
		 * Returns the first property with the name. The null returned when none matches cannot be
		 * told apart from a property whose value is null.
		 */
		public Object getPropertyValue(String name) {
			for (LogMessageProperty p : properties)
				if (p.getName().equals(name))
					return p.getValue();
			return null;
		}
	}
}
