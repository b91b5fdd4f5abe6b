package com.zaldavia.topology.analysis;

import com.zaldavia.topology.wireModel.WireModelInterface;

import java.util.Map;

/**
 * One row of an interface stack analysis: an interface at a depth (level) in the stack. The rows
 * form a linked list in display order.
 */
public class WireModelInterfaceTreeNode {
	public WireModelInterface wireInt;
	public WireModelInterfaceTreeNode next;
	public int level;

	WireModelInterfaceTreeNode(WireModelInterface wireInt, int level) {
		this.wireInt = wireInt;
		this.level = level;
	}

	/** The ifType, with the common numeric types given their names. */
	public String ifType() {
		String type = wireInt.getIfType();
		if (type == null)
			return "";
		switch (type) {
		case "1": return "other";
		case "6": return "ethernetCsmacd";
		case "24": return "softwareLoopback";
		case "53": return "propVirtual";
		case "135": return "l2vlan";
		case "136": return "l3ipvlan";
		case "161": return "ieee8023adLag";
		default: return type;
		}
	}

	/** The VLANs the interface carries: "10" with "t" for a trunk, "rt" for routed, or "l2VPN". */
	public String vlanInfo() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> v : wireInt.getVLANs().entrySet()) {
			if (b.length() > 0)
				b.append(',');
			if (WireModelInterface.VLAN_L2VPN.equals(v.getValue()))
				b.append(v.getKey()).append(' ').append(v.getValue());
			else
				b.append(v.getKey()).append(v.getValue());
		}
		return b.toString();
	}

	/** How the interface is used in connection analysis: "Connectivity" and/or "L3". */
	public String keyWords() {
		String words = "";
		if (wireInt.hasConnector() || wireInt.hasAnyConnectionsPhysical() || wireInt.hasAnyConnectionsLogical())
			words = "Connectivity";
		if (!wireInt.getIPs().isEmpty())
			words = words.isEmpty() ? "L3" : words + " L3";
		return words;
	}

	/** The interface's IPs, comma separated. */
	public String ips() {
		return String.join(",", wireInt.getIPs());
	}
}
