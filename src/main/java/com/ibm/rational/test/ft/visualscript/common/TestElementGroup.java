package com.ibm.rational.test.ft.visualscript.common;

import com.ibm.rational.test.ft.visualscript.TestElement;

import org.eclipse.emf.common.util.EList;

/**
 * A named group of simplified script elements; each element's container is its group.
 */
public interface TestElementGroup extends TestElement {
	String getGroupName();

	void setGroupName(String groupName);

	/**
	 * Nested groups appear in this list as elements, in script order.
	 */
	EList<TestElement> getElements();
}
