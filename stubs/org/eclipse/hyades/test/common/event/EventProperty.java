/*
 * Stand-in for the Eclipse Hyades (TPTP) library, which no registry reachable here serves:
 * only the members that ExecutionHistoryLog calls, written from its calls.
 */
package org.eclipse.hyades.test.common.event;

/**
 * A named value of an event.
 */
public class EventProperty {
	private String name;
	private String value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** @return the property as an XML element */
	public String toString() {
		StringBuilder sb = new StringBuilder("<property");
		ExecutionEvent.appendAttribute(sb, "name", name);
		ExecutionEvent.appendAttribute(sb, "value", value);
		return sb.append("/>").toString();
	}
}
