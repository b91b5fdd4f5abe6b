/*
 * Passes only dumps in the set given at construction. The set is kept by reference, so later
 * changes to it count; a null or empty set fails every dump.
 */
package com.zaldavia.graphics.tools.mdm;

import java.util.HashSet;

final class FilterNewStuff extends Filter {

	HashSet<MIBDump> list;

	FilterNewStuff(HashSet<MIBDump> list) {
		this.list = list;
	}

	public String toString() {
		return "New dumps from scan";
	}

	public boolean isEmpty() {
		if ((null == list) || (0 == list.size())) return true;
		return false;
	}

	boolean evaluate(MIBDump dump) {
		if (isEmpty()) return false;
		return list.contains(dump);
	}

} // end FilterNewStuff
