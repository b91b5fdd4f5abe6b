/*
 * Passes a dump or folder that has notes and, when contains is set, for which
 * notes.contains(contains) returns true.
 */
package com.zaldavia.graphics.tools.mdm;

final class FilterNotes extends Filter {

	String contains = null;

	public String toString() {
		String res = "Has notes";

		if (!(null == contains)) {
			res += " containing: " + contains;
		}

		return res;
	}

	public boolean isEmpty() {
		return false;
	}

	void setContains(String contains) {
		this.contains = contains;
	}

	/**
	 * The unused flag keeps this signature apart; without it, evaluate(dump) inside
	 * evaluate(MIBDump) would pick itself and recurse.
	 */
	private boolean evaluate(MIBContainer c, boolean nothing) {
		if (false == c.hasNotes()) return false;
		if (null == contains) return true;
		return c.notes.contains(contains);
	}

	boolean evaluate(MIBDump dump) {
		return evaluate(dump, true);
	}

	boolean evaluate(MIBFolder folder) {
		return evaluate(folder, true);
	}

} // end FilterNotes
