package com.ibm.rational.test.ft.visualscript;

import com.ibm.rational.test.ft.visualscript.common.TestElementGroup;

/**
 * A simplified script: the group of all its elements, named after the script.
 */
public interface RFTScript extends TestElementGroup {
	/** Sets the script name, which is its group name. */
	void setName(String name);
}
