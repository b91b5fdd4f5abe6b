package com.zaldavia.topology.wireModel;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * An interface of a node: its ifIndex, name and type, MAC, IPs, its place in the interface stack
 * (the layers above and below it) and the VLANs it carries.
 */
public class WireModelInterface extends WireModelObjectWithConnections {
	private static final long serialVersionUID = 1L;

	/** VLAN membership kinds, as addVLAN takes them. */
	public static final String VLAN_TRUNK = "t";
	public static final String VLAN_ROUTED = "rt";
	public static final String VLAN_L2VPN = "l2VPN";

	String ifIndex;
	String name;
	String ifType;
	String mac;
	boolean connector;
	WireModelBridgePort bridgePort;

	Vector<String> ips = new Vector<String>();
	Vector<WireModelInterface> higher = new Vector<WireModelInterface>();
	Vector<WireModelInterface> lower = new Vector<WireModelInterface>();
	/** VLAN id to membership kind: VLAN_TRUNK, VLAN_ROUTED or VLAN_L2VPN. */
	LinkedHashMap<String, String> vlans = new LinkedHashMap<String, String>();

	public WireModelInterface(String ifIndex, String name, String ifType, String mac, boolean connector) {
		this.ifIndex = ifIndex;
		this.name = name;
		this.ifType = ifType;
		this.mac = mac;
		this.connector = connector;
	}

	public void addIP(String ip) {
		ips.add(ip);
	}

	/** Stacks this interface on top of a lower layer. */
	public void addLower(WireModelInterface layer) {
		lower.add(layer);
		layer.higher.add(this);
	}

	/** The interface carries the VLAN as a trunk, a routed interface or an L2 VPN. */
	public void addVLAN(String vlanId, String kind) {
		vlans.put(vlanId, kind);
	}

	@Override
	public boolean isInterface() {
		return true;
	}

	@Override
	public String getIfIndex() {
		return ifIndex;
	}

	public String getName() {
		return name;
	}

	public String getIfType() {
		return ifType;
	}

	public Vector<String> getIPs() {
		return ips;
	}

	public Vector<WireModelInterface> higherLayers() {
		return higher;
	}

	public Vector<WireModelInterface> lowerLayers() {
		return lower;
	}

	public LinkedHashMap<String, String> getVLANs() {
		return vlans;
	}

	/**
	 * This interface's connections, then those of the layers below it, and with higherToo those
	 * of the layers above it as well.
	 */
	public Vector<WireModelConnection> connectionsForInterfaceStack(boolean higherToo) {
		Vector<WireModelConnection> list = new Vector<WireModelConnection>();
		addStackConnections(list, new HashSet<WireModelInterface>(), higherToo);
		return list;
	}

	private void addStackConnections(Vector<WireModelConnection> list, HashSet<WireModelInterface> seen,
			boolean higherToo) {
		if (!seen.add(this))
			return;
		list.addAll(physical);
		list.addAll(logical);
		if (bridgePort != null) {
			list.addAll(bridgePort.physical);
			list.addAll(bridgePort.logical);
		}
		for (WireModelInterface i : lower)
			i.addStackConnections(list, seen, false);
		if (higherToo)
			for (WireModelInterface i : higher)
				i.addStackConnections(list, seen, true);
	}

	public boolean hasConnector() {
		return connector;
	}

	public boolean hasMac() {
		return mac != null && mac.length() > 0;
	}

	public String getMac() {
		return mac;
	}

	public boolean hasBridgePortIndex() {
		return bridgePort != null;
	}

	public String getBridgePortIndex() {
		return bridgePort == null ? null : bridgePort.bridgePortIndex;
	}

	@Override
	public String toString() {
		return getDiscoveryIP() + ":" + ifIndex + (name == null ? "" : " " + name);
	}
}
