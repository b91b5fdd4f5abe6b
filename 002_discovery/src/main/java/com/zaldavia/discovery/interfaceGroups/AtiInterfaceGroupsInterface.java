package com.zaldavia.discovery.interfaceGroups;

import java.io.Serializable;

/**
 * One polled interface: its counters in the round (-1 when there is no data) and the interface of
 * another device it was matched to.
 */
public class AtiInterfaceGroupsInterface implements Serializable, Comparable<AtiInterfaceGroupsInterface> {
	private static final long serialVersionUID = 1L;

	public AtiInterfaceGroupsGroup group;
	public int ifNumber;
	public long inOctets = -1;
	public long outOctets = -1;
	public AtiInterfaceGroupsInterface match;
	public int matchRound;
	public String matchAddress;
	public boolean usingHighSpeed;
	public boolean connector;
	public boolean notActive;

	public AtiInterfaceGroupsInterface(int ifNumber, long inOctets, long outOctets) {
		this.ifNumber = ifNumber;
		this.inOctets = inOctets;
		this.outOctets = outOctets;
	}

	@Override
	public int compareTo(AtiInterfaceGroupsInterface o) {
		return Integer.compare(ifNumber, o.ifNumber);
	}
}
