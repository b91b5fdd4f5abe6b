package com.zaldavia.topology.wireModel;

import java.io.Serializable;

/**
 * One end of a connection. A connection between two known objects is a pair of ends, each held by
 * its object and pointing at the other; a connection to a device that is not in the model has one
 * end, which knows only the far end's IP.
 */
public class WireModelConnection implements Serializable {
	private static final long serialVersionUID = 1L;

	String type;
	boolean physical;
	WireModelObjectWithConnections object;
	WireModelConnection otherEnd;
	String otherEndIP;

	private WireModelConnection(String type, boolean physical, WireModelObjectWithConnections object) {
		this.type = type;
		this.physical = physical;
		this.object = object;
	}

	/** Connects two objects: makes both ends and adds each to its object. */
	public WireModelConnection(String type, boolean physical, WireModelObjectWithConnections object,
			WireModelObjectWithConnections other) {
		this(type, physical, object);
		otherEnd = new WireModelConnection(type, physical, other);
		otherEnd.otherEnd = this;
		object.addConnection(this);
		other.addConnection(otherEnd);
	}

	/** Connects an object to a device that is not in the model, known only by its IP. */
	public WireModelConnection(String type, boolean physical, WireModelObjectWithConnections object, String otherEndIP) {
		this(type, physical, object);
		this.otherEndIP = otherEndIP;
		object.addConnection(this);
	}

	public String getType() {
		return type;
	}

	public boolean isKnown() {
		return otherEnd != null;
	}

	public boolean isUnknown() {
		return otherEnd == null;
	}

	public WireModelObjectWithConnections getObject() {
		return object;
	}

	public WireModelConnection otherEnd() {
		return otherEnd;
	}

	/** The object at the far end, or null when it is not in the model. */
	public WireModelObjectWithConnections otherObject() {
		return otherEnd == null ? null : otherEnd.object;
	}

	public WireModelNode getNode() {
		return object.getNode();
	}

	/** The far end's IP: its node's discovery IP, or the IP an unknown far end was seen with. */
	public String otherEndIP() {
		return otherEnd == null ? otherEndIP : otherEnd.getNode().getDiscoveryIP();
	}

	/** The interface at this end; for a bridge port, the interface under it. */
	public WireModelInterface getInterface() {
		if (object instanceof WireModelBridgePort)
			return ((WireModelBridgePort) object).getInterface();
		return (WireModelInterface) object;
	}

	/** "10.0.0.2:3 (lldp)", or "10.0.0.9:? (fdb)" for a far end not in the model. */
	public String toStringOtherEndOnly() {
		if (otherEnd == null)
			return otherEndIP + ":? (" + type + ")";
		return otherEnd.object.getDiscoveryIP() + ":" + otherEnd.object.getIfIndex() + " (" + type + ")";
	}

	@Override
	public String toString() {
		return object.getDiscoveryIP() + ":" + object.getIfIndex() + " - " + toStringOtherEndOnly();
	}
}
