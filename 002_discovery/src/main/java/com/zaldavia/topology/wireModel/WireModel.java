package com.zaldavia.topology.wireModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The nodes found by one discovery, their interfaces and the connections between them. A wire
 * model file (.dat) holds one Java-serialized WireModel.
 */
public class WireModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/** VLAN analysis: a connection counts only if both ends carry the VLAN. */
	public boolean matchBothEnds = false;

	/** The .dat the model was loaded from or saved to. */
	transient File fileName;

	/** Nodes by discovery IP. */
	Hashtable<String, WireModelNode> nodes = new Hashtable<String, WireModelNode>();

	/** VLAN groups by VLAN id, rebuilt by WireModelVLANAnalysis. */
	Hashtable<String, WireModelVLANGroup> vlanGroups = new Hashtable<String, WireModelVLANGroup>();

	/** Reads a wire model file; null when it cannot be read or holds no wire model. */
	public static WireModel loadWireModel(String path) {
		File file = new File(path);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			Object o = in.readObject();
			if (!(o instanceof WireModel))
				return null;
			WireModel wm = (WireModel) o;
			wm.fileName = file.getAbsoluteFile();
			return wm;
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes the model to a file, which becomes its file name. */
	public void save(File file) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(this);
		}
		fileName = file.getAbsoluteFile();
	}

	public File getFileName() {
		return fileName;
	}

	/** The folder of the model's file, where raw.csv and the per-node files are. */
	public File getDirectory() {
		return fileName == null ? null : fileName.getParentFile();
	}

	public boolean isGroup() {
		return false;
	}

	public int numWireModels() {
		return 1;
	}

	public WireModelNode addNode(WireModelNode node) {
		nodes.put(node.getDiscoveryIP(), node);
		return node;
	}

	/** The node with this discovery IP, or null. */
	public WireModelNode nodeWithDiscoveryIP(String ip) {
		if (ip == null)
			return null;
		return nodes.get(ip);
	}

	public Enumeration<WireModelNode> nodes() {
		return nodes.elements();
	}

	public Enumeration<WireModelVLANGroup> getVLANGroups() {
		return vlanGroups.elements();
	}

	public WireModelVLANGroup getVLANGroup(String id) {
		return vlanGroups.get(id);
	}
}
