/*
 * Stand-in for the Eclipse Hyades (TPTP) library, which no registry reachable here serves:
 * only the members that ExecutionHistoryLog calls, written from its calls.
 */
package org.eclipse.hyades.models.common.facades.behavioral;

/**
 * A test suite, known by its id.
 */
public interface ITestSuite {
	String getId();
}
