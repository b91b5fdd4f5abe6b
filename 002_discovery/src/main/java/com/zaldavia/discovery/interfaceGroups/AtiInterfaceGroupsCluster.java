package com.zaldavia.discovery.interfaceGroups;

import java.io.Serializable;
import java.util.Vector;

/**
 * Groups of several devices that are analysed together.
 */
public class AtiInterfaceGroupsCluster implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public Vector<AtiInterfaceGroupsGroup> groups = new Vector<AtiInterfaceGroupsGroup>();

	public AtiInterfaceGroupsCluster(int id) {
		this.id = id;
	}

	/** Adds the group to the cluster, which becomes its cluster. */
	public void addGroup(AtiInterfaceGroupsGroup group) {
		groups.add(group);
		group.cluster = this;
	}
}
