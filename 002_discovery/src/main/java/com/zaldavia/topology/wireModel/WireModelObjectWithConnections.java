package com.zaldavia.topology.wireModel;

import java.io.Serializable;
import java.util.Vector;

/**
 * Something a connection can end at: an interface or a bridge port. Its connections are
 * physical (cabling) or logical (learned through forwarding tables and the like).
 */
public abstract class WireModelObjectWithConnections implements Serializable {
	private static final long serialVersionUID = 1L;

	WireModelNode node;
	Vector<WireModelConnection> physical = new Vector<WireModelConnection>();
	Vector<WireModelConnection> logical = new Vector<WireModelConnection>();

	public abstract boolean isInterface();

	public abstract String getIfIndex();

	public WireModelNode getNode() {
		return node;
	}

	public String getDiscoveryIP() {
		return node == null ? "" : node.getDiscoveryIP();
	}

	/** Adds this object's end of a connection. */
	public void addConnection(WireModelConnection connection) {
		if (connection.physical)
			physical.add(connection);
		else
			logical.add(connection);
	}

	public boolean hasAnyConnectionsPhysical() {
		return !physical.isEmpty();
	}

	public Vector<WireModelConnection> physicalConnections() {
		return physical;
	}

	public boolean hasAnyConnectionsLogical() {
		return !logical.isEmpty();
	}

	public Vector<WireModelConnection> logicalConnections() {
		return logical;
	}
}
