package com.zaldavia.topology.analysis;

import com.zaldavia.topology.wireModel.WireModel;
import com.zaldavia.topology.wireModel.WireModelConnection;
import com.zaldavia.topology.wireModel.WireModelInterface;
import com.zaldavia.topology.wireModel.WireModelNode;

import java.util.HashSet;

/**
 * Lays out the interface stack of a node's interface, or of the whole node, as a list of rows
 * from top.
 */
public class WireModelInterfaceStack {
	/** The deepest level a row can have. */
	public static final int MAX_LEVEL = 5;

	public String address;
	/** An ifIndex or interface name; "0" stands for the whole node. */
	public String ifKey;
	public WireModelInterfaceTreeNode top;
	public WireModelNode wireNode;

	WireModel wm;
	private WireModelInterfaceTreeNode last;

	public WireModelInterfaceStack(WireModel wm, String address, String ifKey) {
		this.wm = wm;
		this.address = address;
		this.ifKey = ifKey;
	}

	/**
	 * Builds the rows for address and ifKey. For one interface: the interface, the layers above
	 * it, then the layers below it, each a level deeper than the one it hangs from. For the whole
	 * node: each interface at the top of a stack followed by the layers below it. For the whole
	 * node bottomsOnly keeps the bottom layers; one interface always keeps its whole stack.
	 * connectionsOnly keeps the interfaces with connections, and a connection IP filter the
	 * interfaces connected to that IP, each row once.
	 */
	public void analyzeInterface(boolean bottomsOnly, boolean connectionsOnly, String connectionIPFilter) {
		top = null;
		last = null;
		wireNode = wm == null ? null : wm.nodeWithDiscoveryIP(address);
		if (wireNode == null)
			return;
		if (ifKey == null || ifKey.length() == 0 || ifKey.equals("0")) {
			for (WireModelInterface i : wireNode.interfaces())
				if (i.higherLayers().isEmpty())
					addDown(i, 0, new HashSet<WireModelInterface>());
		} else {
			WireModelInterface wireInt = wireNode.interfaceWithKey(ifKey);
			if (wireInt == null)
				return;
			bottomsOnly = false;
			add(wireInt, 0);
			HashSet<WireModelInterface> seen = new HashSet<WireModelInterface>();
			seen.add(wireInt);
			for (WireModelInterface up : wireInt.higherLayers())
				addUp(up, 1, seen);
			for (WireModelInterface down : wireInt.lowerLayers())
				addDown(down, 1, seen);
		}
		if (!bottomsOnly && !connectionsOnly && connectionIPFilter == null)
			return;
		// keep the rows that pass, each interface once
		WireModelInterfaceTreeNode rows = top;
		HashSet<WireModelInterface> kept = new HashSet<WireModelInterface>();
		top = null;
		last = null;
		for (WireModelInterfaceTreeNode row = rows; row != null; row = row.next)
			if (passes(row.wireInt, bottomsOnly, connectionsOnly, connectionIPFilter) && kept.add(row.wireInt))
				add(row.wireInt, row.level);
	}

	private boolean passes(WireModelInterface i, boolean bottomsOnly, boolean connectionsOnly, String ipFilter) {
		if (bottomsOnly && !i.lowerLayers().isEmpty())
			return false;
		if (connectionsOnly && !i.hasAnyConnectionsPhysical() && !i.hasAnyConnectionsLogical())
			return false;
		if (ipFilter != null) {
			for (WireModelConnection c : i.connectionsForInterfaceStack(false))
				if (ipFilter.equals(c.otherEndIP()))
					return true;
			return false;
		}
		return true;
	}

	private void addDown(WireModelInterface i, int level, HashSet<WireModelInterface> seen) {
		add(i, level);
		if (level == MAX_LEVEL || !seen.add(i))
			return;
		for (WireModelInterface down : i.lowerLayers())
			addDown(down, level + 1, seen);
		seen.remove(i);
	}

	private void addUp(WireModelInterface i, int level, HashSet<WireModelInterface> seen) {
		add(i, level);
		if (level == MAX_LEVEL || !seen.add(i))
			return;
		for (WireModelInterface up : i.higherLayers())
			addUp(up, level + 1, seen);
	}

	private void add(WireModelInterface i, int level) {
		WireModelInterfaceTreeNode node = new WireModelInterfaceTreeNode(i, level);
		if (last == null)
			top = node;
		else
			last.next = node;
		last = node;
	}
}
