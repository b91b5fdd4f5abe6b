/*
 * Passes a dump whose sysOID matches the regex NFWidgetUtils.searchRegex builds from contains. A
 * null or empty contains passes every dump, and the filter is never empty.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFWidgetUtils;

final class FilterSysOID extends Filter {

	String contains = null;

	public String toString() {
		String res = "Has sysOID";
		if (null != contains) res += " containing: " + contains;
		return res;
	}

	public boolean isEmpty() {
		return false;
	}

	boolean evaluate(MIBDump dump) {
		if ((null == contains) || (0 == contains.length())) return true;
		String regex = NFWidgetUtils.searchRegex(contains);
		return dump.sysOID().matches(regex);
	}

	void setContains(String contains) {
		this.contains = contains;
	}

} // end FilterSysOID
