/*
 * Stand-in for the Eclipse Hyades (TPTP) library, which no registry reachable here serves:
 * only the members that ExecutionHistoryLog calls, written from its calls.
 */
package org.eclipse.hyades.loaders.util;

import java.util.HashMap;

/**
 * The registry of fragment loaders, by element name.
 */
public class LoaderExtensions extends HashMap<String, XMLFragmentLoader> {
	private static final long serialVersionUID = 1L;
	private static final LoaderExtensions instance = new LoaderExtensions();

	public static LoaderExtensions getInstance() {
		return instance;
	}
}
