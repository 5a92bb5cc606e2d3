/*
 * Stand-in for the Eclipse Hyades (TPTP) library, which no registry reachable here serves:
 * only the members that ExecutionHistoryLog calls, written from its calls.
 */
package org.eclipse.hyades.execution.harness;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import org.eclipse.hyades.models.common.facades.behavioral.ITestSuite;

/**
 * Writes the XML fragments of an execution to the file &lt;logDirectory&gt;/&lt;logName&gt;.execution.
 */
public class XMLExecutionDataProcessor implements IDataProcessorObservable {
	private final ArrayList<Observer> observers = new ArrayList<Observer>();
	private String logName;
	private String logDirectory;
	private OutputStream out;

	public void addObserver(Observer observer) {
		observers.add(observer);
	}

	public void removeObserver(Observer observer) {
		observers.remove(observer);
	}

	/**
	 * @param testSuite the test suite executed
	 * @param host the host it runs on
	 * @param logName the name of the execution file, without its suffix
	 * @param logDirectory the folder of the execution file
	 * @param notifyObservers not used here: observers are always told
	 * @param deploymentName not used here
	 * @param executionName not used here
	 */
	public void setInitData(ITestSuite testSuite, String host, String logName, String logDirectory,
			boolean notifyObservers, String deploymentName, String executionName) {
		this.logName = logName;
		this.logDirectory = logDirectory;
	}

	/** Opens the execution file and tells the observers the processor started. */
	public void init() {
		try {
			out = new FileOutputStream(new File(logDirectory, logName + ".execution"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Observer observer : new ArrayList<Observer>(observers))
			observer.start(this);
	}

	/** Appends an XML fragment to the execution file. */
	public void loadEvent(byte[] data, int length) {
		try {
			out.write(data, 0, length);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Closes the execution file and tells the observers it is clean. */
	public void dataServerExited() {
		try {
			out.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Observer observer : new ArrayList<Observer>(observers))
			observer.clean(this);
	}
}
