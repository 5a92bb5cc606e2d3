/*
 * Stand-in for the Eclipse Hyades (TPTP) library, which no registry reachable here serves:
 * only the members that ExecutionHistoryLog calls, written from its calls.
 */
package org.eclipse.hyades.loaders.util;

/**
 * Loads the XML fragments of one element name.
 */
public interface XMLFragmentLoader {
}
