/*
 * Base for the dump and folder filters. A subclass says when it is empty and how it judges a dump;
 * dumpPasses and folderPasses turn away an empty filter or a null target before evaluate runs.
 */
package com.zaldavia.graphics.tools.mdm;

abstract class Filter {

	private boolean isAND = true;
	private boolean isNOT = false;

	public abstract String toString();
	abstract boolean isEmpty();
	abstract boolean evaluate(MIBDump dump);

	/**
	 * Folders fail unless a subclass overrides this.
	 */
	boolean evaluate(MIBFolder f) {
		return false;
	}

	void setAND() { isAND = true; }
	void setNOT() { isNOT = true; }

	boolean isOR() {
		if (isAND) return false;
		return true;
	}

	boolean isAND() {
		return isAND;
	}

	boolean isNOT() {
		return isNOT;
	}

	boolean dumpPasses(MIBDump dump) {
		if (isEmpty()) return false;
		if (null == dump) return false;
		return evaluate(dump);
	}

	boolean folderPasses(MIBFolder folder) {
		if (isEmpty()) return false;
		if (null == folder) return false;
		return evaluate(folder);
	}

	boolean isFeaturesFilter() {
		return false;
	}

} // end Filter
