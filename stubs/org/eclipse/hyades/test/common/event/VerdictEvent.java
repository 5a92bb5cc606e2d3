/*
 * Stand-in for the Eclipse Hyades (TPTP) library, which no registry reachable here serves:
 * only the members that ExecutionHistoryLog calls, written from its calls.
 */
package org.eclipse.hyades.test.common.event;

/**
 * A verdict and the reason for it.
 */
public class VerdictEvent extends ExecutionEvent {
	private int verdict;
	private int reason;

	public void setVerdict(int verdict) {
		this.verdict = verdict;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	protected String getElementName() {
		return "verdictEvent";
	}

	protected void appendAttributes(StringBuilder sb) {
		appendAttribute(sb, "verdict", Integer.toString(verdict));
		appendAttribute(sb, "reason", Integer.toString(reason));
	}
}
