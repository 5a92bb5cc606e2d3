/*
 * Builds the in-memory tree of a simplified script from three EMF object kinds: plain steps, named
 * groups, and the script itself. The script is a group whose name is set through setName. Each
 * group keeps its children in an EObjectContainmentEList, so adding a step or group to one makes
 * that group its container. Every created object extends MinimalEObjectImpl.Container, which
 * supplies the container slot that the list fills.
 */
package com.ibm.rational.test.ft.visualscript;

import com.ibm.rational.test.ft.visualscript.common.TestElementGroup;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

/**
 * Creates the elements of a simplified script.
 */
public class VisualscriptFactory {
	/**
	 * The factory has no fields, so this one shared instance serves every caller.
	 */
	public static final VisualscriptFactory eINSTANCE = new VisualscriptFactory();

	public RFTScript createRFTScript() {
		return new RFTScriptImpl();
	}

	public TestElementGroup createTestElementGroup() {
		return new TestElementGroupImpl();
	}

	public TestElement createTestElement() {
		return new TestElementImpl();
	}

	private static class TestElementImpl extends MinimalEObjectImpl.Container implements TestElement {
	}

	/**
	 * A group is itself a step, so a group can be placed in another group's element list and nest
	 * to any depth.
	 */
	private static class TestElementGroupImpl extends TestElementImpl implements TestElementGroup {
		private String groupName;
		// a containment list: an element added to it has this group as its container
		private final EList<TestElement> elements = new EObjectContainmentEList<TestElement>(TestElement.class, this, 0);

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public EList<TestElement> getElements() {
			return elements;
		}
	}

	/**
	 * setName only forwards to setGroupName, so getGroupName returns the script name.
	 */
	private static class RFTScriptImpl extends TestElementGroupImpl implements RFTScript {
		public void setName(String name) {
			setGroupName(name);
		}
	}
}
