package com.bravoria.test.ft.services;

import com.ibm.rational.test.ft.visualscript.RFTScript;

/**
 * The playback parameters that the playback engine hands to a log extension.
 */
public interface IScriptPlaybackParams {
	/**
	 * PlaybackExample passes the log folder's parent, the same value it gives rational_ft_impl.
	 */
	String getDatastore();

	String getScriptName();

	/** @return the launcher mode, e.g. "rqm" or "vs", or null */
	String getLauncher_mode();

	/** @return a history that receives the events of an ExecutionHistoryLog, or null */
	IExecutionHistoryLog getRemoteExecutionHistoryLog();

	/** @return the simplified script of the played script, or null */
	RFTScript getSimplifiedScript();
}
