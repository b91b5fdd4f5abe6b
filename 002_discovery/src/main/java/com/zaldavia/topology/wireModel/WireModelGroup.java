package com.zaldavia.topology.wireModel;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Several wire models seen as one: its nodes are those of all its members.
 */
public class WireModelGroup extends WireModel {
	private static final long serialVersionUID = 1L;

	String name;
	Vector<WireModel> wireModels = new Vector<WireModel>();

	public WireModelGroup() {
	}

	/**
	 * Loads every .dat in the folder that is a wire model and skips the others; null when the
	 * folder holds none.
	 */
	public static WireModelGroup loadWireModelsFromDirectory(String dir) {
		File[] files = new File(dir).listFiles((d, n) -> n.endsWith(".dat"));
		if (files == null)
			return null;
		java.util.Arrays.sort(files);
		WireModelGroup group = new WireModelGroup();
		for (File f : files) {
			WireModel wm = WireModel.loadWireModel(f.getAbsolutePath());
			if (wm != null)
				group.addWireModel(wm);
		}
		return group.wireModels.isEmpty() ? null : group;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addWireModel(WireModel wm) {
		wireModels.add(wm);
	}

	@Override
	public boolean isGroup() {
		return true;
	}

	@Override
	public int numWireModels() {
		return wireModels.size();
	}

	/** The folder of the first member that has one. */
	@Override
	public File getDirectory() {
		for (WireModel wm : wireModels)
			if (wm.getDirectory() != null)
				return wm.getDirectory();
		return super.getDirectory();
	}

	@Override
	public WireModelNode nodeWithDiscoveryIP(String ip) {
		for (WireModel wm : wireModels) {
			WireModelNode node = wm.nodeWithDiscoveryIP(ip);
			if (node != null)
				return node;
		}
		return null;
	}

	@Override
	public Enumeration<WireModelNode> nodes() {
		Vector<WireModelNode> all = new Vector<WireModelNode>();
		for (WireModel wm : wireModels)
			for (Enumeration<WireModelNode> e = wm.nodes(); e.hasMoreElements();)
				all.add(e.nextElement());
		return all.elements();
	}
}
