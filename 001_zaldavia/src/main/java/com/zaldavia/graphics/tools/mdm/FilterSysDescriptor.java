/*
 * Passes a dump whose sysDescr matches the regex NFWidgetUtils.searchRegex builds from contains.
 * The filter is never empty, and a null or empty contains lets every dump pass.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFWidgetUtils;

final class FilterSysDescriptor extends Filter {

	String contains = null;

	public String toString() {
		String res = "Has sysDescr";
		if (null != contains) res += " containing: " + contains;
		return res;
	}

	public boolean isEmpty() {
		return false;
	}

	boolean evaluate(MIBDump dump) {
		if ((null == contains) || (0 == contains.length())) return true;
		String regex = NFWidgetUtils.searchRegex(contains);
		return dump.sysDescr().matches(regex);
	}

	void setContains(String contains) {
		this.contains = contains;
	}

} // end FilterSysDescriptor
