/*
 * Stand-in for the Eclipse Hyades (TPTP) library, which no registry reachable here serves:
 * only the members that ExecutionHistoryLog calls, written from its calls.
 */
package org.eclipse.hyades.execution.harness;

/**
 * A data processor whose observers are told when it starts, stops and is cleaned up.
 */
public interface IDataProcessorObservable {
	void addObserver(Observer observer);

	void removeObserver(Observer observer);

	interface Observer {
		void start(IDataProcessorObservable observable);

		void stop(IDataProcessorObservable observable);

		void clean(IDataProcessorObservable observable);
	}
}
