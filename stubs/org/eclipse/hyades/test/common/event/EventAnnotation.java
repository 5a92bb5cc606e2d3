/*
 * Stand-in for the Eclipse Hyades (TPTP) library, which no registry reachable here serves:
 * only the members that ExecutionHistoryLog calls, written from its calls.
 */
package org.eclipse.hyades.test.common.event;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * A file attached to an event, such as a screen snapshot.
 */
public class EventAnnotation {
	private File file;
	private byte[] contents;
	private String type;

	public void setFile(File file) {
		this.file = file;
	}

	/** @return the bytes of the file */
	public byte[] getContents() throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public void setContents(byte[] contents) {
		this.contents = contents;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** @return the annotation as an XML element holding its contents in base64 */
	public String toString() {
		StringBuilder sb = new StringBuilder("<annotation");
		ExecutionEvent.appendAttribute(sb, "type", type);
		ExecutionEvent.appendAttribute(sb, "fileName", file != null ? file.getName() : null);
		sb.append('>');
		if (contents != null)
			sb.append(Base64.getEncoder().encodeToString(contents));
		return sb.append("</annotation>").toString();
	}
}
