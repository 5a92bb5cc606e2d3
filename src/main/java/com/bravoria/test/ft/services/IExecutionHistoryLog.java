package com.bravoria.test.ft.services;

import org.eclipse.hyades.test.common.event.ExecutionEvent;

/**
 * Persists the execution events written by an ExecutionHistoryLog.
 */
public interface IExecutionHistoryLog {
	void startLogging();

	void stopLogging();

	void writeExecutionEvent(ExecutionEvent event);

	void setParentId(String id);

	String getLogDirectory();

	String getScriptName();
}
