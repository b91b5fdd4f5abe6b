/*
 * Passes only dumps in the set given at construction. The oid only labels the filter in toString,
 * where a null oid shows as three question marks; a null or empty set fails every dump.
 */
package com.zaldavia.graphics.tools.mdm;

import java.util.HashSet;

final class FilterRandomOID extends Filter {

	HashSet<MIBDump> list;
	String oid;

	FilterRandomOID(String oid, HashSet<MIBDump> list) {
		this.oid = oid;
		if (null == this.oid) this.oid = "???";
		this.list = list;
	}

	public String toString() {
		return "Random OID: " + oid;
	}

	public boolean isEmpty() {
		if ((null == list) || (0 == list.size())) return true;
		return false;
	}

	boolean evaluate(MIBDump dump) {
		if (isEmpty()) return false;
		return list.contains(dump);
	}

} // end FilterRandomOID
