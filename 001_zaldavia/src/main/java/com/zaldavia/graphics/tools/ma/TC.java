package com.zaldavia.graphics.tools.ma;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

// TC = Textual Conventions, 
// Defined via the TEXTUAL-CONVENTION macro
final class TC implements Comparable<TC>, Serializable {

	private static final long serialVersionUID = 1L;
	public static final String PARENT_NOT_FOUND		= "NO PARENT";
	public static final String PARENT_ROOT_NAME		= "ROOT";

	/**
	 * Null until generateBaseTCs runs, and classBase reads it. Each call replaces the set, so it
	 * holds only the TCs from the latest call. TC does not override equals, so membership is by
	 * object identity.
	 */
	private static HashSet<TC> commonTCs;

	public String name 			= "UNKNOWN";
	// Base syntax
	public String syntax 		= "";
	public String description 	= "";
	public String status 		= "";
	// Filename in which we're defined
	public String fileName 		= "";

	// parent name and children
	private String parentName 	= "";
	private TC parent;
	/**
	 * Ordered by compareTo, which ignores case. A second child whose name differs only in case is
	 * treated as a duplicate and not added.
	 */
	private TreeSet<TC> children;




	TC(String name, String syntax, String description, String status) {

		if (name != null)
			this.name = name;

		if (syntax != null)
			this.syntax = syntax;

		if (description != null)
			this.description = description;

		if (status != null)
			this.status = status;
	}


	// Generates the base set of Textual Conventions and adds them to the database.
	// Returns the root of the hierarchy.
	static TC generateBaseTCs(MIBDB db) {
		commonTCs	= new HashSet<TC>();
		
		// ROOT - where all hierarchies lead
		TC root		= new TC(TC.PARENT_ROOT_NAME, "", "Root of the hierarchy", "current");
		db.addTC(root);
		
		// INTEGER - base type
		TC snmpInt	= new TC("INTEGER", "", "Base SNMP type", "current");
		snmpInt.setParent(root);
		db.addTC(snmpInt);
		
		// OCTET STRING
		TC snmpString	= new TC("OCTET STRING", "", "Base SNMP type", "current");
		snmpString.setParent(root);
		db.addTC(snmpString);

		
		// DisplayString
		TC displayString	= new TC("DisplayString", "OCTET STRING (SIZE(0..255))", "Base SNMP type", "current");
		commonTCs.add(displayString);
		displayString.setParent(snmpString);
		db.addTC(displayString);

		// BITS
		TC bits		= new TC("BITS", "", "Base SNMP type", "current");
		commonTCs.add(bits);
		bits.setParent(snmpString);
		db.addTC(bits);

		// OBJECT IDENTIFIER
		TC oid		= new TC("OBJECT IDENTIFIER", "", "Base SNMP type", "current");
		oid.setParent(root);
		db.addTC(oid);

		// Integer32
		TC c		= new TC("Integer32", "INTEGER (-2147483648..2147483647)", "never needs more than\r\n-- 32-bits for a two's complement representation", "current");
		commonTCs.add(c);
		c.setParent(snmpInt);
		db.addTC(c);

		// IpAddress
		c			= new TC("IpAddress", "OCTET STRING (SIZE (4))", "IP address - in network-byte order", "current");
		commonTCs.add(c);
		c.setParent(snmpString);
		db.addTC(c);

		// Opaque
		c			= new TC("Opaque", "OCTET STRING", "for backward-compatibility only", "obsolete");
		commonTCs.add(c);
		c.setParent(snmpString);
		db.addTC(c);

		// Counter32
		c			= new TC("Counter32", "INTEGER (0..4294967295)", "32-bit counter - this wraps", "current");
		commonTCs.add(c);
		c.setParent(snmpInt);
		db.addTC(c);

		// Gauge32
		c			= new TC("Gauge32", "INTEGER (0..4294967295)", "32-bit integer - this does not wrap", "current");
		commonTCs.add(c);
		c.setParent(snmpInt);
		db.addTC(c);

		// Unsigned32 == Guage32
		c			= new TC("Unsigned32", "INTEGER (0..4294967295)", "32-bit integer - same as Guage32", "current");
		commonTCs.add(c);
		c.setParent(snmpInt);
		db.addTC(c);

		// TimeTicks
		c			= new TC("TimeTicks", "INTEGER (0..4294967295)", "hundredths of seconds since an epoch", "current");
		commonTCs.add(c);
		c.setParent(snmpInt);
		db.addTC(c);

		// Counter64
		c			= new TC("Counter64", "INTEGER (0..18446744073709551615)", "64-bit counter - this wraps", "current");
		commonTCs.add(c);
		c.setParent(snmpInt);
		db.addTC(c);
		
		// NO PARENT
		c			= new TC("NO PARENT", "", "Root for TCs with parent we could not find", "current");
		c.setParent(root);
		db.addTC(c);

		return root;
	}


	public int compareTo(TC inTC) {
		return name.compareToIgnoreCase(inTC.name);
	}


	void setParentName(String name) {
		parentName = name;
	}


	String getParentName() {
		return parentName;
	}


	/**
	 * An empty name counts as present. Only setParentName(null) makes this false.
	 */
	boolean hasParentName() {
		if (parentName != null)
			return true;
		else
			return false;
	}


	// Also adds ourselves to the parent list
	void setParent(TC parent) {

		// A null parent leaves the current parent unchanged. Reparenting does not remove this TC
		// from an earlier parent's children.
		if (parent == null)
			return;

		this.parent = parent;
		if (parent.children == null)
			parent.children = new TreeSet<TC>();

		parent.children.add(this);
	}


	protected void merge(TC toMerge) {

		// If they don't have children, nothing to do
		if (toMerge.hasChildren() == false)
			return;

		// If we don't have children, then they do, so we want theirs
		if (hasChildren() == false) {
			// Both TCs now share one set, and those children's parent still points to toMerge.
			children  = toMerge.children;
			return;
		}

		// Merge their children into ours
		Iterator<TC> toMergeList = toMerge.children().iterator();
		while (toMergeList.hasNext() == true) {
			// Get their child
			TC toMergeChild = toMergeList.next();
			// Look and see if we have a child w/that name
			TC ourChild = childWithName(toMergeChild.name);
			if (ourChild == null)
				toMergeChild.setParent(this);
			else
				ourChild.merge(toMergeChild);
		}
	}


	public TC childWithName(String n) {

		if (children == null || n == null)
			return null;

		TC child;
		Iterator<TC> list = children().iterator();
		// Linear search with exact, case-sensitive matching, while the set itself is ordered
		// case-insensitively.
		do {
			if (list.hasNext() == false)
				return null;
			child = list.next();
		} while (!child.name.equals(n));

		return child;
	}


	TC parent() {
		return parent;
	}


	boolean hasParent() {
		if (parent != null)
			return true;
		else
			return false;
	}


	TreeSet<TC> children() {
		return children;
	}


	boolean hasChildren() {
		if (children != null)
			return true;
		else
			return false;
	}


	public String toString() {
		return "TC: " + name;
	}


	String classHierarchy() {
		String res = name;
		// Stops before ROOT. For example, DisplayString gives "DisplayString -> OCTET STRING".
		if (hasParent() && !parent.name.equals(PARENT_ROOT_NAME)) {
			res += " -> " + parent().classHierarchy();
		}
		return res;
	}


	// What base class are we derived from?
	// For instance, derived from DisplayString
	String classBase() {
		TC current = this;
		// Walks up toward ROOT and returns the first common TC met, including this one. A TC under
		// DisplayString returns "DisplayString". A TC directly under INTEGER returns "INTEGER",
		// and INTEGER itself returns "".
		while (current.hasParent() && !current.parent.name.equals(PARENT_ROOT_NAME)) {
			if (commonTCs.contains(current)) {
				return current.name;
			}
			current = current.parent;
		}
		// A TC directly below the root has no base class
		if (current == this)
			return "";
		else
			return current.name;
	}
}
