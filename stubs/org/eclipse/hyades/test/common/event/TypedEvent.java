/*
 * Stand-in for the Eclipse Hyades (TPTP) library, which no registry reachable here serves:
 * only the members that ExecutionHistoryLog calls, written from its calls.
 */
package org.eclipse.hyades.test.common.event;

/**
 * An event of a kind given by its type, such as the start or stop of an execution.
 */
public class TypedEvent extends ExecutionEvent {
	private int type;

	public void setType(int type) {
		this.type = type;
	}

	protected String getElementName() {
		return "typedEvent";
	}

	protected void appendAttributes(StringBuilder sb) {
		appendAttribute(sb, "type", Integer.toString(type));
	}
}
