/*
 * Holds one Entity MIB row as a tree node: addChild links a parent and a child both ways, and the
 * accessors read that tree. compareTo orders siblings by position, with the index breaking ties.
 */
package com.zaldavia.discovery.utils.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One row of a device's Entity MIB (entPhysicalTable): its index, class, position in its
 * container, names and the rows it contains. Records sort by position, then index.
 */
public class AtiEntityMIBRecord implements Serializable, Comparable<AtiEntityMIBRecord> {
	private static final long serialVersionUID = 1L;

	public static final int CLASS_CHASSIS = 3;

	int id;
	int classID;
	boolean wasChassis;
	int position;
	public int ifIndex;
	String serial;
	String physicalName;
	String description;
	AtiEntityMIBRecord parent;
	ArrayList<AtiEntityMIBRecord> children = new ArrayList<AtiEntityMIBRecord>();

	public AtiEntityMIBRecord(int id, int classID, int position, String physicalName, String description,
			String serial, int ifIndex) {
		this.id = id;
		this.classID = classID;
		// Captured once here, while isChassis reads classID at each call, so the two differ only
		// if classID is changed after construction.
		this.wasChassis = classID == CLASS_CHASSIS;
		this.position = position;
		this.physicalName = physicalName;
		this.description = description;
		this.serial = serial;
		this.ifIndex = ifIndex;
	}

	/** The record contains the child (entPhysicalContainedIn). */
	public void addChild(AtiEntityMIBRecord child) {
		children.add(child);
		// Adding the same child twice lists it twice. Adding it to a second parent repoints its
		// parent but leaves it in the first parent's list.
		child.parent = this;
	}

	public int classID() {
		return classID;
	}

	public int id() {
		return id;
	}

	public int position() {
		return position;
	}

	public String serial() {
		return serial;
	}

	public String physicalName() {
		return physicalName;
	}

	public String description() {
		return description;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public List<AtiEntityMIBRecord> childrenRaw() {
		// Returns the live list, so a caller's changes alter this record's children.
		return children;
	}

	public Iterator<AtiEntityMIBRecord> children() {
		return children.iterator();
	}

	public boolean hasParent() {
		return parent != null;
	}

	public boolean isChassis() {
		return classID == CLASS_CHASSIS;
	}

	/** The record was read as a chassis. */
	public boolean wasChassis() {
		return wasChassis;
	}

	@Override
	public int compareTo(AtiEntityMIBRecord o) {
		// Records at positions 2 and 1 sort position 1 first; at equal position 1, ids 7 and 4
		// sort id 4 first.
		if (position != o.position)
			return Integer.compare(position, o.position);
		return Integer.compare(id, o.id);
	}
}
