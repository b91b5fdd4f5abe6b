package com.zaldavia.topology.wireModel;

/**
 * A bridge port of a switch, over the interface it forwards for. Connections learned from the
 * forwarding table end at the bridge port.
 */
public class WireModelBridgePort extends WireModelInterface {
	private static final long serialVersionUID = 1L;

	String bridgePortIndex;
	WireModelInterface wireInterface;

	public WireModelBridgePort(String bridgePortIndex, WireModelInterface wireInterface) {
		super(wireInterface.getIfIndex(), wireInterface.getName(), wireInterface.getIfType(), null, false);
		this.bridgePortIndex = bridgePortIndex;
		this.wireInterface = wireInterface;
	}

	public WireModelInterface getInterface() {
		return wireInterface;
	}

	@Override
	public boolean isInterface() {
		return false;
	}

	@Override
	public String getBridgePortIndex() {
		return bridgePortIndex;
	}

	@Override
	public boolean hasBridgePortIndex() {
		return true;
	}
}
