package com.zaldavia.topology.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A named discovery definition: a folder under <root>/discoveries with its info file. Each run of
 * the definition is a version, a sub folder with an info file of its own.
 */
public class DiscoveryDefinition extends StoredObject {
	public static String subrootDirectory = "discoveries";

	public DiscoveryDefinition(String name) {
		super(name);
	}

	static File definitionsDirectory() {
		return new File(rootDirectory(), subrootDirectory);
	}

	@Override
	File directory() {
		return new File(definitionsDirectory(), name);
	}

	/** The definition of that name, or null if there is none. */
	public static DiscoveryDefinition getDefinition(String name) {
		if (rootDirectory() == null || !new File(definitionsDirectory(), name).isDirectory())
			return null;
		DiscoveryDefinition def = new DiscoveryDefinition(name);
		try {
			def.read();
		} catch (IOException e) {
			return null;
		}
		return def;
	}

	/** Every definition, in name order. */
	public static ArrayList<DiscoveryDefinition> getDefinitions() throws IOException {
		ArrayList<DiscoveryDefinition> list = new ArrayList<DiscoveryDefinition>();
		File[] dirs = definitionsDirectory().listFiles(File::isDirectory);
		if (dirs == null)
			return list;
		Arrays.sort(dirs);
		for (File dir : dirs) {
			DiscoveryDefinition def = new DiscoveryDefinition(dir.getName());
			def.read();
			list.add(def);
		}
		return list;
	}

	public void setCreatedBy(String who) {
		createdBy = who;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/** Writes the definition under the root directory. */
	public void create() throws IOException {
		store();
	}

	/** The versions of this definition, in name order. */
	public ArrayList<DiscoveryInstance> getVersions() throws IOException {
		ArrayList<DiscoveryInstance> list = new ArrayList<DiscoveryInstance>();
		File[] dirs = directory().listFiles(File::isDirectory);
		if (dirs == null)
			return list;
		Arrays.sort(dirs);
		for (File dir : dirs) {
			DiscoveryInstance instance = new DiscoveryInstance(this, dir.getName());
			instance.read();
			list.add(instance);
		}
		return list;
	}
}
