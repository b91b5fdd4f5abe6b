/*
 * Passes a dump whose name matches the regex NFWidgetUtils.searchRegex builds from contains.
 * Folders never pass, and isEmpty is always false, so dumpPasses reaches evaluate for every
 * non-null dump.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFWidgetUtils;

final class FilterFileName extends Filter {

	String contains = null;

	public String toString() {
		String res = "File name contains:";
		if (null != contains) res += contains;
		return res;
	}

	public boolean isEmpty() {
		return false;
	}

	void setContains(String contains) {
		this.contains = contains;
	}

	boolean evaluate(MIBDump dump) {
		if (null == dump) return false;
		String regex = NFWidgetUtils.searchRegex(contains);
		return dump.name().matches(regex);
	}

	boolean evaluate(MIBFolder folder) {
		return false;
	}

} // end FilterFileName
