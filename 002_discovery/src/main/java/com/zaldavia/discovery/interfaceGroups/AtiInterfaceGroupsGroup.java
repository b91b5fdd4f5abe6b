package com.zaldavia.discovery.interfaceGroups;

import java.io.Serializable;
import java.util.Vector;

/**
 * Interfaces of one device that are polled and compared together. An LR group's interfaces
 * are matched against those of other devices by their traffic counters.
 */
public class AtiInterfaceGroupsGroup implements Serializable, Comparable<AtiInterfaceGroupsGroup> {
	private static final long serialVersionUID = 1L;

	int id;
	boolean lrGroup;
	public String ipAddress;
	/** Below 0 for logical interfaces. */
	public long speed;
	public AtiInterfaceGroupsCluster cluster;
	/** The group this one was matched to, or null. */
	public Object match;
	public boolean matchedInWireModel;
	public boolean usingHighSpeed;
	public boolean hasConnectors;
	public boolean tooLittleData;
	public boolean notPollable;
	public Vector<AtiInterfaceGroupsInterface> interfaces = new Vector<AtiInterfaceGroupsInterface>();

	public AtiInterfaceGroupsGroup(int id, String ipAddress, boolean lrGroup, long speed) {
		this.id = id;
		this.ipAddress = ipAddress;
		this.lrGroup = lrGroup;
		this.speed = speed;
	}

	/** Adds the interface to the group, which becomes its group. */
	public void addInterface(AtiInterfaceGroupsInterface i) {
		interfaces.add(i);
		i.group = this;
	}

	public String address() {
		return ipAddress;
	}

	public int id() {
		return id;
	}

	public boolean isLRGroup() {
		return lrGroup;
	}

	public int numInterfaces() {
		return interfaces.size();
	}

	@Override
	public int compareTo(AtiInterfaceGroupsGroup o) {
		return Integer.compare(id, o.id);
	}

	@Override
	public String toString() {
		return ipAddress + ":" + id;
	}
}
