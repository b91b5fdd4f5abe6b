package com.zaldavia.topology.core;

/**
 * Topology definitions are kept in this folder under the root directory.
 */
public class TopologyDefinition {
	public static String subrootDirectory = "topologies";

	private TopologyDefinition() {
	}
}
