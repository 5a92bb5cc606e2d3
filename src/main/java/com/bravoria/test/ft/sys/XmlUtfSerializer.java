package com.bravoria.test.ft.sys;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Writes an XML document in UTF-8. The open elements are tracked, so that ending an element
 * also ends the elements still open inside it, and the document stays well-formed.
 */
public class XmlUtfSerializer {
	private final Writer out;
	private final boolean indent;
	private final ArrayDeque<String> openElements = new ArrayDeque<String>();
	/**
	 * Tabs written per new line. Only the increment and decrement calls change it.
	 */
	private int nestingLevel = 0;
	// true after text, so the end tag that follows stays on the text's line
	private boolean afterText = false;

	public XmlUtfSerializer(OutputStream output, boolean indent) {
		this.out = new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
		this.indent = indent;
	}

	public void startDocument() throws IOException {
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	}

	/**
	 * @param attributes name/value pairs, or null
	 * @param open true leaves the element open, false writes an empty element
	 */
	public void startElement(String name, String[] attributes, boolean open) throws IOException {
		newLine();
		out.write('<');
		out.write(name);
		// Pairs are read two at a time. An odd trailing name is dropped.
		for (int i = 0; attributes != null && i + 1 < attributes.length; i += 2) {
			out.write(' ');
			out.write(attributes[i]);
			out.write("=\"");
			out.write(escape(attributes[i + 1], true));
			out.write('"');
		}
		out.write(open ? ">" : "/>");
		// Only open elements are tracked. An empty element needs no end tag.
		if (open)
			openElements.push(name);
		afterText = false;
	}

	/** Ends the named element and any still open inside it; does nothing when it is not open. */
	public void endElement(String name) throws IOException {
		// A repeated endElement writes nothing.
		if (!openElements.contains(name))
			return;
		String top;
		// Pops through the innermost match: with a, b, c open, endElement("b") writes </c></b> and
		// leaves a open.
		do {
			top = openElements.pop();
			// Only the first pop can follow text.
			if (!afterText)
				newLine();
			out.write("</" + top + ">");
			afterText = false;
		} while (!top.equals(name));
	}

	/** Writes escaped text; null writes nothing. */
	public void writeUTF(String text) throws IOException {
		if (text == null)
			return;
		out.write(escape(text, false));
		afterText = true;
	}

	/** Ends the elements still open and flushes the document. */
	public void endDocument() throws IOException {
		if (!openElements.isEmpty())
			endElement(openElements.getLast());
		out.write(System.lineSeparator());
		out.flush();
	}

	public void incrementNestingLevel() {
		nestingLevel++;
	}

	public void decrementNestingLevel() {
		if (nestingLevel > 0)
			nestingLevel--;
	}

	private void newLine() throws IOException {
		// Without indent, no line breaks are added until the one endDocument writes.
		if (!indent)
			return;
		out.write(System.lineSeparator());
		for (int i = 0; i < nestingLevel; i++)
			out.write('\t');
	}

	private static String escape(String s, boolean attribute) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				// Attributes also escape quotes, newlines and tabs, so parsers do not normalise
				// them to spaces.
				case '"': sb.append(attribute ? "&quot;" : "\""); break;
				case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
				// CR is escaped everywhere, since parsers turn a raw CR into LF.
				case '\r': sb.append("&#13;"); break;
				case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
				default:
					// characters XML does not allow are left out
					if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF)
						sb.append(c);
			}
		}
		return sb.toString();
	}
}
