package com.bravoria.test.ft.services;

/**		
 *		A log that writes nothing and only tracks the top result.
 */
public class NullLog extends LogExtensionAdapter 
{
	private String script = null;
	private String logName = null;

	/**
	 *		Starts defining the log by recording the script and log name
	 */
	public void initLog() throws LogException {
		// Recorded but never written; this log produces no output.
		script = getScriptName();
		logName = getLogName();
	} // end initLog

	/**
	 *		Does nothing
	 */
	public void closeLog() {
	} // end closeLog
		
	/**
	 *		Records the message result as the top result; nothing is written
	 */
	public void writeLog(ILogMessage message) {
		// Only the result is kept; the message itself is discarded.
		int result = message.getResult();
		setTopResult(result);
	} // end writeLog

	/**
	 *		no compare
 	 */
	public boolean viewerKnowsHowToBringUpComparator() {
		return false;
	} // end viewerKnowsHowToBringUpComparator

} // end NullLog
