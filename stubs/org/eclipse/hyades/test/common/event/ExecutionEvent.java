/*
 * Stand-in for the Eclipse Hyades (TPTP) library, which no registry reachable here serves:
 * only the members that ExecutionHistoryLog calls, written from its calls.
 */
package org.eclipse.hyades.test.common.event;

import java.util.ArrayList;

/**
 * An event of a test execution, written as one XML element.
 */
public abstract class ExecutionEvent {
	private String id;
	private String parentId;
	private String ownerId;
	private String name;
	private String text;
	private String eventType;
	private long timestamp;
	private final ArrayList properties = new ArrayList();
	private final ArrayList annotations = new ArrayList();

	public void setId(String id) {
		this.id = id;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/** @return the EventProperty list */
	public ArrayList getProperties() {
		return properties;
	}

	/** @return the EventAnnotation list */
	public ArrayList getAnnotations() {
		return annotations;
	}

	/** @return the XML element name of the event */
	protected abstract String getElementName();

	/** Appends the attributes of the event kind. */
	protected abstract void appendAttributes(StringBuilder sb);

	/** @return the event as one XML element, its properties and annotations as children */
	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(getElementName());
		appendAttribute(sb, "id", id);
		appendAttribute(sb, "parentId", parentId);
		appendAttribute(sb, "ownerId", ownerId);
		appendAttribute(sb, "name", name);
		appendAttribute(sb, "text", text);
		appendAttribute(sb, "eventType", eventType);
		appendAttribute(sb, "timestamp", Long.toString(timestamp));
		appendAttributes(sb);
		sb.append('>');
		for (Object property : properties)
			sb.append(property);
		for (Object annotation : annotations)
			sb.append(annotation);
		return sb.append("</").append(getElementName()).append('>').toString();
	}

	static void appendAttribute(StringBuilder sb, String name, String value) {
		if (value == null)
			return;
		sb.append(' ').append(name).append("=\"");
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\n': sb.append("&#10;"); break;
				case '\r': sb.append("&#13;"); break;
				case '\t': sb.append("&#9;"); break;
				default:
					if (c >= 0x20)
						sb.append(c);
			}
		}
		sb.append('"');
	}
}
