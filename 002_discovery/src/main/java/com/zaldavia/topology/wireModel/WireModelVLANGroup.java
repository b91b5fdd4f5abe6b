package com.zaldavia.topology.wireModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The nodes of one VLAN: its switches, its routers and its routed interfaces. The group of a
 * whole VLAN has as sub groups the connected pieces of the VLAN, which are groups of their own.
 */
public class WireModelVLANGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	String id;
	String key;
	ArrayList<WireModelNode> switches = new ArrayList<WireModelNode>();
	ArrayList<WireModelNode> routers = new ArrayList<WireModelNode>();
	ArrayList<WireModelInterface> routedInterfaces = new ArrayList<WireModelInterface>();
	Vector<WireModelVLANGroup> subGroups = new Vector<WireModelVLANGroup>();

	/** A VLAN's group has its id as key; a sub group "id-n". */
	public WireModelVLANGroup(String id, String key) {
		this.id = id;
		this.key = key;
	}

	/** Adds a node in the VLAN: a router if it routes the VLAN, a switch if it carries it. */
	void addNode(WireModelNode node) {
		WireModelVLAN vlan = node.getVLAN(id);
		if (vlan.hasTrunks() || vlan.hasVPNInterfaces())
			switches.add(node);
		if (vlan.hasRoutedInterfaces()) {
			routers.add(node);
			routedInterfaces.addAll(vlan.getRoutedInterfaces());
		}
	}

	void addSubGroup(WireModelVLANGroup sub) {
		subGroups.add(sub);
	}

	public String getId() {
		return id;
	}

	public String key() {
		return key;
	}

	public int numSwitches() {
		return switches.size();
	}

	public int numRouters() {
		return routers.size();
	}

	public int numSubGroups() {
		return subGroups.size();
	}

	public Vector<WireModelVLANGroup> subGroups() {
		return subGroups;
	}

	public ArrayList<WireModelNode> switches() {
		return switches;
	}

	public ArrayList<WireModelNode> routers() {
		return routers;
	}

	public boolean hasRoutedInterfaces() {
		return !routedInterfaces.isEmpty();
	}

	public ArrayList<WireModelInterface> routedInterfaces() {
		return routedInterfaces;
	}
}
