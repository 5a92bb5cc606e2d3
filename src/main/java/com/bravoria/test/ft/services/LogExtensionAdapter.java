package com.bravoria.test.ft.services;

import com.ibm.rational.test.ft.visualscript.RFTScript;
import com.ibm.rational.test.ft.visualscript.TestElement;
import com.ibm.rational.test.ft.visualscript.common.TestElementGroup;
import com.bravoria.test.ft.util.OptionManager;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The base of every log extension. The playback engine creates the log, hands it the
 * playback parameters and a log folder, calls initLog(), writeLog() for each message and
 * closeLog(), and then reads the top result.
 */
public abstract class LogExtensionAdapter {
	/**
	 * Null with the no-argument constructor, which createLog uses.
	 */
	private String logName = null;
	private String logDirectory = null;
	private IScriptPlaybackParams scriptPlaybackParams = null;
	// most severe result seen: fail 0, warning 1, pass 2, info 3
	private int topResult = 3;
	/**
	 * Starts at 0, so the first name is rational_ft_user1.jpg.
	 */
	private int userSnapshotCount = 0;
	/**
	 * Setting a key again replaces its message.
	 */
	private final HashMap<String, ILogMessage> summaryEvents = new HashMap<String, ILogMessage>();

	public LogExtensionAdapter() {
	}

	public LogExtensionAdapter(String logName) {
		this.logName = logName;
	}

	public abstract void initLog() throws LogException;

	public abstract void writeLog(ILogMessage message);

	public abstract void closeLog();

	public boolean openLogViewer() {
		return false;
	}

	public boolean viewerKnowsHowToBringUpComparator() {
		return false;
	}

	public void setPrintDateTime(boolean print) {
	}

	public void setLogDirectory(String logDirectory) {
		this.logDirectory = logDirectory;
	}

	public String getLogDirectory() {
		return logDirectory;
	}

	/** Creates the log folder when it is missing. @return its path */
	public String ensureLogDirectory() {
		// setLogDirectory must come first: with a null path, new File throws NullPointerException.
		new File(logDirectory).mkdirs();
		return logDirectory;
	}

	/** @return the name given to the constructor, else the script name */
	public String getLogName() {
		// Null when there is neither a name nor params.
		return logName != null ? logName : getScriptName();
	}

	public void setScriptPlaybackParams(IScriptPlaybackParams params) {
		scriptPlaybackParams = params;
	}

	public IScriptPlaybackParams getScriptPlaybackParams() {
		return scriptPlaybackParams;
	}

	public String getScriptName() {
		return scriptPlaybackParams != null ? scriptPlaybackParams.getScriptName() : null;
	}

	/** Keeps the most severe of the results seen. */
	public void setTopResult(int result) {
		// A lower code is more severe. A fail (0) after a pass leaves 0, and later passes keep it.
		// Negative codes are ignored.
		if (result >= 0 && result < topResult)
			topResult = result;
	}

	public int getTopResult() {
		return topResult;
	}

	/**
	 * Script start and end are always logged; any other message when no filter level is set,
	 * or when its result code is no greater than the level of option rt.log_filter_level.
	 */
	public boolean isLoggingEnabled(int result, int event) {
		// Codes 0 and 1 are script start and end in the event order of
		// ExecutionHistoryLogConstants.
		if (event == 0 || event == 1)
			return true;
		int level = OptionManager.getInteger("rt.log_filter_level");
		// With level 1, fail and warning are logged, pass and info are not. A set value of -1 also
		// counts as unset.
		return level == OptionManager.UNSET || result <= level;
	}

	public String getTimestamp() {
		// Medium date and time in the default locale, taken at each call.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date());
	}

	/** @return a new file name for a user snapshot on each call */
	public String getNextUserSnapshotName() {
		// Numbering belongs to each log object, so a new log starts again at 1.
		return "rational_ft_user" + (++userSnapshotCount) + ".jpg";
	}

	public void setSummaryEvent(String key, ILogMessage message) {
		summaryEvents.put(key, message);
	}

	public ILogMessage getSummaryEvent(String key) {
		return summaryEvents.get(key);
	}

	/**
	 * @param line a 1-based line of the simplified script, counting its elements depth-first
	 * @return the element at that line, or null when there is no script or no such line
	 */
	public TestElement getSimplifiedScriptElement(int line) {
		RFTScript script = scriptPlaybackParams != null ? scriptPlaybackParams.getSimplifiedScript() : null;
		if (script == null || line < 1)
			return null;
		// An array, so the recursion counts down one shared counter.
		int[] remaining = { line };
		return findElement(script.getElements(), remaining);
	}

	private static TestElement findElement(List<TestElement> elements, int[] remaining) {
		for (TestElement element : elements) {
			if (--remaining[0] == 0)
				return element;
			if (element instanceof TestElementGroup) {
				TestElement found = findElement(((TestElementGroup) element).getElements(), remaining);
				if (found != null)
					return found;
			}
		}
		// The counter stays lowered, so the search goes on after this subtree.
		return null;
	}

	public boolean isVisualStudioPlayback() {
		String mode = scriptPlaybackParams != null ? scriptPlaybackParams.getLauncher_mode() : null;
		// Case-insensitive. A null mode is false.
		return "vs".equalsIgnoreCase(mode);
	}
}
