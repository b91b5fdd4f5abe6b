package com.zaldavia.discovery.interfaceGroups;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The interface groups of one polling round. A file ifPolling_N.dat holds one Java-serialized
 * snapshot: rounds 1 to 49, and the final results as 100.
 */
public class AtiInterfaceGroupsSnapshot implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	/** Every group, by id. */
	public Hashtable<Integer, AtiInterfaceGroupsGroup> groupsId = new Hashtable<Integer, AtiInterfaceGroupsGroup>();
	/**
	 * The groups by size key: below 0 logical, 0 or above 99 physical, and 1 to 30 by the number
	 * of interfaces.
	 */
	public Hashtable<Long, Vector<AtiInterfaceGroupsGroup>> groups = new Hashtable<Long, Vector<AtiInterfaceGroupsGroup>>();

	public AtiInterfaceGroupsSnapshot(String name) {
		this.name = name;
	}

	/** Adds the group under its id and under the size key. */
	public void addGroup(Long size, AtiInterfaceGroupsGroup group) {
		groupsId.put(group.id(), group);
		groups.computeIfAbsent(size, k -> new Vector<AtiInterfaceGroupsGroup>()).add(group);
	}
}
