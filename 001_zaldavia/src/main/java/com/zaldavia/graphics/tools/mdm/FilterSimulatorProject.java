/*
 * Passes a dump when the project's hasDump reports it. With no project the filter is empty, every
 * dump fails and toString marks it UNDEFINED.
 */
package com.zaldavia.graphics.tools.mdm;

final class FilterSimulatorProject extends Filter {

	private SimulatorProject project;

	FilterSimulatorProject(SimulatorProject p) {
		project = p;
	}

	public String toString() {
		String res = "Simulator Project: ";
		if (isEmpty()) res += "UNDEFINED!!";
		else res += project.name();
		return res;
	}

	public boolean isEmpty() {
		if (null == project) return true;
		return false;
	}

	boolean evaluate(MIBDump dump) {
		if (null == project) return false;
		return project.hasDump(dump);
	}

} // end FilterSimulatorProject
