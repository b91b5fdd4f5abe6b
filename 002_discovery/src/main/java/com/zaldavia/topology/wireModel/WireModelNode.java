package com.zaldavia.topology.wireModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A discovered device, known by its discovery IP, with its interfaces and bridge ports.
 */
public class WireModelNode implements Serializable {
	private static final long serialVersionUID = 1L;

	String discoveryIP;
	String sysName;
	String oid;
	boolean router;
	boolean bridge;

	/** Interfaces by ifIndex, in numeric order. */
	TreeMap<Integer, WireModelInterface> interfaces = new TreeMap<Integer, WireModelInterface>();
	Vector<WireModelBridgePort> bridgePorts = new Vector<WireModelBridgePort>();

	/** This node's part in each VLAN, by VLAN id, rebuilt by WireModelVLANAnalysis. */
	Hashtable<String, WireModelVLAN> vlans = new Hashtable<String, WireModelVLAN>();

	public WireModelNode(String discoveryIP, String sysName, String oid, boolean router, boolean bridge) {
		this.discoveryIP = discoveryIP;
		this.sysName = sysName;
		this.oid = oid;
		this.router = router;
		this.bridge = bridge;
	}

	public WireModelInterface addInterface(WireModelInterface wireInt) {
		wireInt.node = this;
		interfaces.put(Integer.valueOf(wireInt.getIfIndex()), wireInt);
		return wireInt;
	}

	public WireModelBridgePort addBridgePort(WireModelBridgePort port) {
		port.node = this;
		port.getInterface().bridgePort = port;
		bridgePorts.add(port);
		return port;
	}

	public String getDiscoveryIP() {
		return discoveryIP;
	}

	public boolean isRouter() {
		return router;
	}

	public boolean isBridge() {
		return bridge;
	}

	public int numInterfaces() {
		return interfaces.size();
	}

	/** The interfaces in ifIndex order. */
	public Collection<WireModelInterface> interfaces() {
		return interfaces.values();
	}

	/** The interface with this ifIndex or name, or null. */
	public WireModelInterface interfaceWithKey(String key) {
		for (WireModelInterface i : interfaces.values())
			if (i.getIfIndex().equals(key) || key.equals(i.name))
				return i;
		return null;
	}

	/** This node's part in the VLAN, or null if it has none. */
	public WireModelVLAN getVLAN(String vlanId) {
		return vlans.get(vlanId);
	}

	/** Every connection of this node's interfaces and bridge ports. */
	ArrayList<WireModelConnection> allConnections() {
		ArrayList<WireModelConnection> list = new ArrayList<WireModelConnection>();
		for (WireModelInterface i : interfaces.values()) {
			list.addAll(i.physicalConnections());
			list.addAll(i.logicalConnections());
		}
		for (WireModelBridgePort p : bridgePorts) {
			list.addAll(p.physicalConnections());
			list.addAll(p.logicalConnections());
		}
		return list;
	}

	/** The other nodes that a known connection leads to. */
	public HashSet<WireModelNode> whoAmIConnectedTo() {
		HashSet<WireModelNode> set = new HashSet<WireModelNode>();
		for (WireModelConnection c : allConnections())
			if (c.isKnown() && c.otherEnd().getNode() != this)
				set.add(c.otherEnd().getNode());
		return set;
	}

	/** This node's ends of the connections that lead to the other node. */
	public ArrayList<WireModelConnection> connectionsTo(WireModelNode other) {
		ArrayList<WireModelConnection> list = new ArrayList<WireModelConnection>();
		for (WireModelConnection c : allConnections())
			if (c.isKnown() && c.otherEnd().getNode() == other)
				list.add(c);
		return list;
	}

	public boolean hasSysName() {
		return sysName != null && sysName.length() > 0;
	}

	public String getSysName() {
		return sysName;
	}

	public String getOID() {
		return oid;
	}
}
