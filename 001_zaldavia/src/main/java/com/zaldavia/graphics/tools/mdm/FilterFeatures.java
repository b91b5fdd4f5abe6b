package com.zaldavia.graphics.tools.mdm;

import java.util.ArrayList;
import java.util.Iterator;

final class FilterFeatures extends Filter {

	private ArrayList<MIBFeature> features = new ArrayList<MIBFeature>();

	/**
	 * Shows the count but only the first feature's name.
	 */
	public String toString() {
		String res = "Features(" + features.size() + ") ";
		if (isEmpty()) return res;

		if (isNOT()) { res += "Does not have: "; }
		MIBFeature f = features.get(0);
		res += f.fullName();

		return res;
	} // end toString

	boolean isFeaturesFilter() { return true; }

	ArrayList<MIBFeature> features() { return features; }

	boolean isEmpty() {
		return features.isEmpty();
	}

	void featureAdd(MIBFeature f) {
		features.add(f);
	}

	void featureAddAll(ArrayList<MIBFeature> list) {
		features.addAll(list);
	}

	void featureRemove(MIBFeature f) {
		features.remove(f);
	}

	boolean evaluate(MIBDump dump) {
		// A dump with no features fails outright. Under NOT it goes on to evaluation and is
		// negated there.
		if (!dump.hasFeatures() && (!isNOT())) return false;

		boolean match = primEvaluate(dump);
		if (isNOT()) return !match;
		return match;
	} // end evaluate

	/**
	 * AND: every feature must be present, and the first missing one gives false. OR: the first
	 * present one gives true. Otherwise the result is false.
	 */
	private boolean primEvaluate(MIBDump dump) {
		Iterator<MIBFeature> list = features.iterator();
		boolean match = false;

		while (list.hasNext()) {
			MIBFeature test = list.next();
			boolean hasFeature = primEvaluateFeature(dump, test);

			// OR case
			if (hasFeature) {
				if (!isOR()) match = true;
				else {
					match = true;
					break;
				}
			} // end if we have it

			// AND case
			else {
				if (!isAND()) continue;
				else {
					match = false;
					break;
				}
			} // end f we don't have it
		} // end for all features

		return match;
	} // end primEvaluate

	/**
	 * An abstract feature counts as present only if it has children and every child is present,
	 * checking abstract children recursively.
	 */
	private boolean primEvaluateFeature(MIBDump dump, MIBFeature test) {
		if (false == test.isAbstract()) return dump.hasFeature(test);
		if (false == test.hasChildren()) return false;

		// for an abstract feature, we have it if we have all non-abstract children
		else {
			Iterator<MIBFeature> children = test.children();
			while (children.hasNext()) {
				MIBFeature child = children.next();
				if (true == child.isAbstract()) {
					if (false == primEvaluateFeature(dump, child)) return false;
				} else {
					if (false == dump.hasFeature(child)) return false;
				}
			}
			return true;
		} // end check each non-abstract child
	} // end primEvaluateFeature

} // end FilterFeatures
