package com.zaldavia.topology.wireModel;

import java.util.ArrayDeque;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Builds a wire model's VLAN groups from the VLANs its interfaces carry. Each run starts over, so
 * it can be run again on the same model.
 */
public class WireModelVLANAnalysis {

	private WireModelVLANAnalysis() {
	}

	public static void analyzeWireModel(WireModel wm, boolean matchBothEnds) {
		wm.vlanGroups.clear();
		// Nodes in discovery IP order, so the groups list them in that order.
		TreeMap<String, WireModelNode> nodes = new TreeMap<String, WireModelNode>();
		for (Enumeration<WireModelNode> e = wm.nodes(); e.hasMoreElements();) {
			WireModelNode node = e.nextElement();
			nodes.put(node.getDiscoveryIP(), node);
		}

		// Each node's part in each VLAN
		TreeMap<String, Vector<WireModelNode>> vlanNodes = new TreeMap<String, Vector<WireModelNode>>();
		for (WireModelNode node : nodes.values()) {
			node.vlans.clear();
			for (WireModelInterface wireInt : node.interfaces()) {
				for (Map.Entry<String, String> v : wireInt.getVLANs().entrySet()) {
					WireModelVLAN vlan = node.vlans.get(v.getKey());
					if (vlan == null) {
						vlan = new WireModelVLAN(v.getKey(), node);
						node.vlans.put(v.getKey(), vlan);
						vlanNodes.computeIfAbsent(v.getKey(), k -> new Vector<WireModelNode>()).add(node);
					}
					if (WireModelInterface.VLAN_ROUTED.equals(v.getValue()))
						vlan.routedInterfaces.add(wireInt);
					else if (WireModelInterface.VLAN_L2VPN.equals(v.getValue()))
						vlan.vpnInterfaces.add(wireInt);
					else
						vlan.trunks.add(wireInt);
				}
			}
		}

		// A group for each VLAN, with the connected pieces of the VLAN as its sub groups
		for (Map.Entry<String, Vector<WireModelNode>> v : vlanNodes.entrySet()) {
			String id = v.getKey();
			WireModelVLANGroup group = new WireModelVLANGroup(id, id);
			HashSet<WireModelNode> placed = new HashSet<WireModelNode>();
			for (WireModelNode node : v.getValue()) {
				group.addNode(node);
				if (placed.contains(node))
					continue;
				WireModelVLANGroup sub = new WireModelVLANGroup(id, id + "-" + (group.numSubGroups() + 1));
				ArrayDeque<WireModelNode> todo = new ArrayDeque<WireModelNode>();
				todo.add(node);
				placed.add(node);
				while (!todo.isEmpty()) {
					WireModelNode current = todo.poll();
					sub.addNode(current);
					for (WireModelNode next : neighbors(current, id, matchBothEnds))
						if (placed.add(next))
							todo.add(next);
				}
				group.addSubGroup(sub);
			}
			wm.vlanGroups.put(id, group);
		}
	}

	/** The nodes that this node's interfaces for the VLAN are connected to and that carry it. */
	private static HashSet<WireModelNode> neighbors(WireModelNode node, String id, boolean matchBothEnds) {
		HashSet<WireModelNode> set = new HashSet<WireModelNode>();
		WireModelVLAN vlan = node.getVLAN(id);
		HashSet<WireModelInterface> members = new HashSet<WireModelInterface>(vlan.trunks);
		members.addAll(vlan.vpnInterfaces);
		members.addAll(vlan.routedInterfaces);
		for (WireModelInterface wireInt : members) {
			for (WireModelConnection c : wireInt.connectionsForInterfaceStack(false)) {
				if (c.isUnknown())
					continue;
				WireModelVLAN far = c.otherEnd().getNode().getVLAN(id);
				if (far == null || (matchBothEnds && !far.carries(c.otherEnd().getInterface())))
					continue;
				set.add(c.otherEnd().getNode());
			}
		}
		set.remove(node);
		return set;
	}
}
