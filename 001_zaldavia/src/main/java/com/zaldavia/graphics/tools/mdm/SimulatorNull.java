/*
 * Placeholder simulator used when none is configured: it rejects any configuration and project
 * file name, does nothing when scanning or creating projects, and answers device generation with a
 * fixed message instead of XML. Its reload still builds an empty root folder, named by rootName,
 * so a tree view has one folder to show.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFApp;
import com.tailf.jnc.graphicsVersion.Element;

import java.io.File;
import java.io.Serializable;

final class SimulatorNull extends Simulator implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean validateXML(ScannerWindow window, Element simInfo,
			File simRoot) {
		// Always false, since there is no simulator configuration to accept.
		return false;
	}

	@Override
	public boolean reload(MIBDumpDB db) {
		// Replaces the inherited root folder with an empty one and reports success, so callers
		// carry on as with a real simulator.
		rootFolder = new SimulatorFolder(rootName());
		return true;
	}

	@Override
	public String rootName() {
		return "No simulator defined";
	}

	@Override
	public boolean validProjectFile(String fileName) {
		return false;
	}

	@Override
	public void scanProject(MIBDumpDB db, SimulatorProject project) {
	}

	@Override
	public String projectSuffix() {
		return ".prj";
	}

	@Override
	public void createEmptyProject(NFApp app, SimulatorProject project) {
	}

	@Override
	public String generateDevicesForFolder(MIBFolder folder) {
		return "No simulator defined";
	}

	@Override
	public String generateDeviceForDump(MIBDump dump) {
		return "No simulator defined";
	}

	@Override
	public boolean isNULL() {
		return true;
	}


} // simulatorNull
