/*
 * Models one node of a MIB feature tree: each feature holds a name, an optional object identifier,
 * a description, a vendor and the set of dumps it appears in. setParent links both ways, so the
 * parent's lazily created children list and the child's parent field stay in step, and fullName
 * walks those parent links. A feature with no OID is abstract and can take on a vendor shared by
 * all its children. Features sort by name, ignoring case.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.AsnObjectId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

final class MIBFeature implements Serializable, Comparable<MIBFeature> {
	private static final long serialVersionUID = 1L;
	String name;                   // "sysDescr"
	AsnObjectId oid;               // "1.3.6.1.2.1.1.1"
	String description;
	MIBFeature parent;
	ArrayList<MIBFeature> children;
	MIBFeature sortedParent;
	MIBFeature sortedChild;
	Vendor vendor;
	HashSet<MIBDump> dumpsWeExistIn;

	/**
	 * A null oidStr leaves oid null, which is what makes the feature abstract.
	 */
	MIBFeature(String name, String oidStr, String description) {
		dumpsWeExistIn = new HashSet<>();
		this.name = name;
		if (oidStr != null) {
			oid = new AsnObjectId(oidStr);
		}
		this.description = description;
	}

	public String toString() {
		return name;
	}

	String name() {
		return name;
	}

	/**
	 * Recurses up to the root and joins with dots, e.g. root "system" with child "sysDescr" gives
	 * "system.sysDescr".
	 */
	String fullName() {
		if (parent != null) {
			return parent.fullName() + "." + name;
		}
		return name;
	}

	public int compareTo(MIBFeature f) {
		return name().compareToIgnoreCase(f.name());
	}

	void setParent(MIBFeature p) {
		parent = p;
		if (p != null) {
			p.addChild(this);
		}
	}

	MIBFeature parent() {
		return parent;
	}

	boolean hasParent() {
		if (parent != null) {
			return true;
		}
		return false;
	}

	void addChild(MIBFeature c) {
		if (c == null) {
			return;
		}
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(c);
	}

	boolean hasChildren() {
		if (children != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null, not an empty iterator, when no child was ever added, so callers check
	 * hasChildren first.
	 */
	Iterator<MIBFeature> children() {
		if (!hasChildren()) {
			return null;
		}
		return children.iterator();
	}

	boolean isAbstract() {
		if (oid == null) {
			return true;
		}
		return false;
	}

	String oidString() {
		if (oid == null) {
			return "";
		}
		return oid.toString();
	}

	// an abstract feature takes the vendor its children all share, if any
	void setVendorToChildren() {
		if (oid != null) {
			return;
		}
		if (!hasChildren()) {
			return;
		}
		Vendor commonVendor = null;
		MIBFeature child;
		// A child without a vendor, or a second distinct vendor, clears the result: children with
		// vendors A, A, B end with null, while A, A give A.
		for (Iterator<MIBFeature> i = children(); i.hasNext(); ) {
			child = i.next();
			if (child.vendor == null) {
				commonVendor = null;
				break;
			}
			if (commonVendor == null) {
				commonVendor = child.vendor;
				continue;
			}
			// Vendors are compared by identity, so two distinct but equal Vendor objects count as
			// different.
			if (commonVendor != child.vendor) {
				commonVendor = null;
				break;
			}
		}
		vendor = commonVendor;
	}
}
