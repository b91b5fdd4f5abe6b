package com.zaldavia.topology.wireModel;

import java.io.Serializable;
import java.util.HashSet;
import java.util.TreeMap;

/**
 * One node's part in one VLAN: the interfaces that carry it as trunks, as L2 VPNs and as routed
 * interfaces. Built by WireModelVLANAnalysis.
 */
public class WireModelVLAN implements Serializable {
	private static final long serialVersionUID = 1L;

	String vlanId;
	WireModelNode node;
	HashSet<WireModelInterface> trunks = new HashSet<WireModelInterface>();
	HashSet<WireModelInterface> vpnInterfaces = new HashSet<WireModelInterface>();
	HashSet<WireModelInterface> routedInterfaces = new HashSet<WireModelInterface>();

	public WireModelVLAN(String vlanId, WireModelNode node) {
		this.vlanId = vlanId;
		this.node = node;
	}

	public boolean hasTrunks() {
		return !trunks.isEmpty();
	}

	public HashSet<WireModelInterface> getTrunks() {
		return trunks;
	}

	public boolean hasVPNInterfaces() {
		return !vpnInterfaces.isEmpty();
	}

	public HashSet<WireModelInterface> getVPNInterfaces() {
		return vpnInterfaces;
	}

	public boolean hasRoutedInterfaces() {
		return !routedInterfaces.isEmpty();
	}

	public HashSet<WireModelInterface> getRoutedInterfaces() {
		return routedInterfaces;
	}

	/** Whether the interface, or a layer above it in its stack, carries this VLAN. */
	boolean carries(WireModelInterface wireInt) {
		if (trunks.contains(wireInt) || vpnInterfaces.contains(wireInt) || routedInterfaces.contains(wireInt))
			return true;
		for (WireModelInterface i : wireInt.higherLayers())
			if (carries(i))
				return true;
		return false;
	}

	/**
	 * The routed interface that serves this VLAN through the trunk: the lowest routed interface
	 * for the VLAN on a node the trunk's connections lead to. With matchBothEnds the far end must
	 * carry the VLAN too; with throughSwitches the search goes on through the trunks of the
	 * switches on the way.
	 */
	public WireModelInterface routedInterfaceForTrunk(WireModelInterface trunk, boolean matchBothEnds,
			boolean throughSwitches) {
		return search(trunk, matchBothEnds, throughSwitches, new HashSet<WireModelNode>());
	}

	private WireModelInterface search(WireModelInterface trunk, boolean matchBothEnds, boolean throughSwitches,
			HashSet<WireModelNode> seen) {
		seen.add(node);
		for (WireModelConnection c : trunk.connectionsForInterfaceStack(false)) {
			if (c.isUnknown() || seen.contains(c.otherEnd().getNode()))
				continue;
			WireModelVLAN far = c.otherEnd().getNode().getVLAN(vlanId);
			if (far == null || (matchBothEnds && !far.carries(c.otherEnd().getInterface())))
				continue;
			if (far.hasRoutedInterfaces()) {
				TreeMap<Integer, WireModelInterface> sorted = new TreeMap<Integer, WireModelInterface>();
				for (WireModelInterface i : far.routedInterfaces)
					sorted.put(Integer.valueOf(i.getIfIndex()), i);
				return sorted.firstEntry().getValue();
			}
			if (throughSwitches)
				for (WireModelInterface farTrunk : far.trunks) {
					WireModelInterface res = far.search(farTrunk, matchBothEnds, true, seen);
					if (res != null)
						return res;
				}
		}
		return null;
	}
}
