package com.zaldavia.topology.core;

import java.io.File;

/**
 * One version of a discovery definition: a sub folder of the definition's folder with an info
 * file, written by the discovery run that made it.
 */
public class DiscoveryInstance extends StoredObject {
	DiscoveryDefinition definition;

	DiscoveryInstance(DiscoveryDefinition definition, String name) {
		super(name);
		this.definition = definition;
	}

	@Override
	File directory() {
		return new File(definition.directory(), name);
	}
}
