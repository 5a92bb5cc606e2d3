package com.ibm.rational.test.ft.visualscript;

import org.eclipse.emf.ecore.EObject;

/**
 * A step of a simplified script.
 */
public interface TestElement extends EObject {
}
