/*
 * Stand-in for the Eclipse Hyades (TPTP) library, which no registry reachable here serves:
 * only the members that ExecutionHistoryLog calls, written from its calls.
 */
package org.eclipse.hyades.loaders.common;

import org.eclipse.hyades.loaders.util.XMLFragmentLoader;

/**
 * The loader of verdictEvent fragments.
 */
public class XMLverdictEventLoader implements XMLFragmentLoader {
}
