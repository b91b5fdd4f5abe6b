/*
 * Stand-in for the discovery engine (AtiIPDDiscovery). A real IP topology discovery, SNMP and ping
 * across a network, is not served by any package and is not rebuilt here: this plain stand-in
 * lets its callers run. Knit writes the wire model it is given into <root>/report/.
 */
package com.zaldavia.discovery.core;

import java.io.File;

import com.zaldavia.topology.wireModel.WireModel;
import com.zaldavia.topology.wireModel.WireModelGroup;

public class AtiIPDDiscovery {
	static final String REPORT_DIR = "report";

	WireModel wireModel;

	public AtiIPDDiscovery() {
	}

	/** The model a knit writes out. */
	public void setWireModel(WireModel wm) {
		wireModel = wm;
	}

	/**
	 * Runs on the calling thread. With a wire model set (a knit) it writes the model, under its
	 * group name, into <root>/report/.
	 */
	public void execute(String rootDir, String configDirName, String configFileName) {
		if (wireModel == null)
			return;
		String name = "knitted";
		if (wireModel instanceof WireModelGroup && ((WireModelGroup) wireModel).getName() != null)
			name = ((WireModelGroup) wireModel).getName();
		try {
			wireModel.save(new File(new File(rootDir, REPORT_DIR), name + ".dat"));
		} catch (Exception e) {
			System.out.println("Knit failed: " + e);
		}
	}
}
