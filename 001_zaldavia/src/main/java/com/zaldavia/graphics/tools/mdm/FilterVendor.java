/*
 * Matches dumps either against one Vendor or against the dump's not-translated state. Each setter
 * clears the other mode, so only one is active, and with neither set the filter is empty.
 */
package com.zaldavia.graphics.tools.mdm;

final class FilterVendor extends Filter {

	private Vendor vendor = null;
	private boolean notTranslated = false;

	public String toString() {
		String res = "Vendor: ";
		if (isEmpty()) return res;
		if (isNOT()) res += "is not: ";
		if (notTranslated) res += "not translated";
		else res += vendor.name;
		return res;
	} // end toString

	public boolean isEmpty() {
		if ((null == vendor) && (!notTranslated)) return true;
		return false;
	}

	void setVendor(Vendor v) {
		vendor = v;
		notTranslated = false;
	}

	void setNotTranslated() {
		notTranslated = true;
		vendor = null;
	}

	boolean evaluate(MIBDump dump) {
		if (notTranslated && dump.vendorNotTranslated()) return true;
		// Identity test: an equal but separate Vendor object does not match.
		if ((null != vendor) && (vendor == dump.vendor)) return true;
		return false;
	}

} // end FilterVendor
