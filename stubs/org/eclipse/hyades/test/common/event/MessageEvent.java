/*
 * Stand-in for the Eclipse Hyades (TPTP) library, which no registry reachable here serves:
 * only the members that ExecutionHistoryLog calls, written from its calls.
 */
package org.eclipse.hyades.test.common.event;

/**
 * A message of a given severity.
 */
public class MessageEvent extends ExecutionEvent {
	private int severity;

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	protected String getElementName() {
		return "messageEvent";
	}

	protected void appendAttributes(StringBuilder sb) {
		appendAttribute(sb, "severity", Integer.toString(severity));
	}
}
