package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFApp;
import com.tailf.jnc.graphicsVersion.Element;
import com.tailf.jnc.graphicsVersion.ElementChildrenIterator;
import com.tailf.jnc.graphicsVersion.NodeSet;

import java.io.File;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Knows how to parse the iReasoning XML project descriptions, and
 * find devices within them.<br>
 */
final class SimulatorIReasoning extends Simulator implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String	TAG_PROJECTS_ROOT	= "projectsRoot";
	private static final String	TAG_DEF_CONFIG			= "defaultConfigFile";
	private static final String	TAG_DEF_TRAP				= "defaultTrapFile";

	/**
	 * Set only by validateXML; generateDeviceForDump reads defaultConfig and defaultTrap without a
	 * null check, so validation must succeed before any devices are generated.
	 */
	File												projectsDir;
	File												defaultConfig;
	File												defaultTrap;

	/* (non-Javadoc)
	 * @see com.zaldavia.graphics.tools.mdm.Simulator#projectSuffix()
	 */
	@Override
	public String projectSuffix() {
		return ".prj";
	}
	
	/** Create the file and the XML boilerplate needed for a project file */
	@Override
	public void createEmptyProject(NFApp app, SimulatorProject project) {
		try {
			File file = project.getFilename(rootDir.getAbsolutePath());
			// Writes a Networks root with no Simulator children. scanProject later takes the first
			// element of this file as the network.
			String pText = "<?xml version=\"1.0\"  encoding=\"UTF-8\"?>\r\n<Networks name=\"";
			pText += project.name();
			pText += "\">\r\n\r\n</Networks>\r\n";
			String res = app.textToFile(file, pText);
			if (res != null) app.error("Unable to create project file: " + res);
		} catch (Exception e) {
			// Other failures are only printed.
			System.out.println("EX: " + e);
		}
	}


	/**
	 * Generate the XML Simulator entries for the dumps in the specified folder.
	 * Subfolders are skipped.
	 * 
	 * @param folder
	 *          Folder to build
	 * @return String with ready-to-save network device definitons
	 */
	public String generateDevicesForFolder(MIBFolder folder) {
		// With no dumps, the returned text is this message, not XML.
		if (!folder.hasDumps())
			return "No dumps in folder";
		StringBuffer buf = new StringBuffer(5000);
		int count = 0;
		// count advances only for non-folder entries, so the dumps are numbered 1, 2, 3 in
		// iteration order. The number sets both the address and the device name.
		for (Iterator<MIBDump> d = folder.dumps(); d.hasNext();) {
			MIBContainer c = d.next();
			if (c.isFolder())
				continue;
			count++;
			MIBDump dump = (MIBDump) c;
			buf.append(generateDeviceForDump(dump, count));
		}
		return buf.toString();
	} // generate

	/** Build an XML Simulator definition for the specified dump */
	public String generateDeviceForDump(MIBDump dump) {
		// A single dump always gets number 1.
		return generateDeviceForDump(dump, 1);
	} // generate

	/**
	 * Builds one Simulator element. count is passed to addressFromName and also written as the
	 * device name. For example, the third dump in a folder gets <device name="3"/>.
	 */
	String generateDeviceForDump(MIBDump dump, int count) {
		StringBuffer buf = new StringBuffer(1000);
		buf.append("\t<Simulator initialState=\"up\" port=\"161\"");
		buf.append(" name=\"");
		buf.append(dump.nameWithoutExtension());
		buf.append("\" ipAddress=\"");
		buf.append(dump.addressFromName(count));
		buf.append("\">\n");
		buf.append("\t\t<configFile name=\"");
		buf.append(defaultConfig.getAbsolutePath());
		buf.append("\"/>\n");
		buf.append("\t\t<trapFile name=\"");
		buf.append(defaultTrap.getAbsolutePath());
		buf.append("\"/>\n");
		buf.append("\t\t<dataFile name=\"");
		String fileName = dump.getFilename().getAbsolutePath();
		// A .txt dump is referenced by its .xml name on the same path, e.g. /d/r1.txt becomes
		// /d/r1.xml. String.replace swaps every ".txt" in the path, not just the suffix.
		if (fileName.endsWith(".txt"))
			fileName = fileName.replace(".txt", ".xml");

		buf.append(fileName);
		buf.append("\"/>\n");
		buf.append("\t\t<device name=\"");
		buf.append(count);
		buf.append("\"/>\n");
		buf.append("\t</Simulator>\n\n");

		return buf.toString();
	} // generate

	/** Load the specified XML project file and extract the devices */
	public void scanProject(MIBDumpDB db, SimulatorProject project) {
		// A missing or unparsable file yields null, and the project is left with no devices.
		NodeSet res = xmlLoad(project.getFilename(rootDir.getAbsolutePath()));
		if (res == null)
			return;
		HashSet<String> dataFiles = new HashSet<String>();
		try {
			// The first element is taken as the Networks root that createEmptyProject writes.
			Element network = res.getElement(0);
			if (network == null)
				return;
			ElementChildrenIterator devices = network.iterator("Simulator");
			while (devices.hasNext()) {
				Element device = devices.next();
				if (device == null)
					continue;
				Element dataFileElement = device.getChild("dataFile");
				if (dataFileElement == null)
					continue;
				String dataFileName = dataFileElement.getAttrValue("name");
				if (dataFileName == null || dataFileName.length() == 0)
					continue;
				// Every named data file is added as a device, repeats included. Only the second
				// and later uses count as duplicates: data files a, b, a give 3 devices and 1
				// duplicate.
				SimulatorDevice msd = new SimulatorDevice();
				msd.setFileName(db, dataFileName);
				project.addDevice(msd);
				if (dataFiles.contains(dataFileName))
					project.addDuplicate();
				else
					dataFiles.add(dataFileName);
			} // while more devices
		} catch (Exception e) {
			// An exception ends the scan, but devices already added stay in the project.
			System.out.println("EX: " + e);
		}
	}

	/** Pull the specified XML project file from disk and into memory */
	NodeSet xmlLoad(File file) {
		// A null or nonexistent file returns null, the same result as a parse failure.
		if (file == null || !file.exists())
			return null;
		NodeSet res = null;
		try {
			res = NodeSet.fromFile(file.getAbsolutePath());
		} catch (Exception e) {
			return null;
		}
		return res;
	}

	/** Make sure the project root directories match the live ones */
	public boolean reload(MIBDumpDB db) {
		return buildTree(db);
	}

	/** Return the name of the root, as configured in the file */
	public String rootName() {
		if (projectsDir == null)
			return "iReasoning - no root defined";
		// The configured name, relative to rootDir, so a nested "a/b" is found again under it.
		return projectsDir.getPath().substring(rootDir.getPath().length() + 1);
	}

	/** Is this GRAPHICS file name a valid simulator project file? */
	public boolean validProjectFile(String fileName) {
		if (fileName == null)
			return false;
		// The suffix match ignores case, so "LAB.PRJ" is accepted.
		return fileName.toLowerCase().endsWith(projectSuffix());
	}

	/** Find project roots and associated data */
	public boolean validateXML(ScannerWindow window, Element simInfo,
			File simRoot) {
		// rootDir is kept even when a later check fails and false is returned.
		rootDir = simRoot;
		Element projectsRootElement = simInfo.getChild(TAG_PROJECTS_ROOT);
		if (projectsRootElement == null) {
			window.userFeedbackRed("\tDid not find sub element: " + TAG_PROJECTS_ROOT);
			return false;
		}
		String projectsRootName = projectsRootElement.getAttrValue("name");
		if (projectsRootName == null || projectsRootName.length() == 0) {
			window.userFeedbackRed("\tProjects root element missing name");
			return false;
		}
		// All three configured names are resolved relative to simRoot.
		projectsDir = new File(rootDir, projectsRootName);
		if (!projectsDir.exists() || !projectsDir.isDirectory()) {
			window.userFeedbackRed("\tProjects root does not exist or is not a directory: " + projectsDir.getAbsolutePath());
			return false;
		}
		window.userFeedback("Project root: " + projectsDir.getAbsolutePath());

		/*
		 * Next, find the default config and trap files used when generating devices.
		 */
		Element configElement = simInfo.getChild(TAG_DEF_CONFIG);
		if (configElement == null) {
			window.userFeedbackRed("\tDid not find sub element: " + TAG_DEF_CONFIG);
			return false;
		}
		String configName = configElement.getAttrValue("name");
		if (configName == null || configName.length() == 0) {
			window.userFeedbackRed("\tDefault config file name is missing");
			return false;
		}
		defaultConfig = new File(rootDir, configName);
		// The config and trap files are checked only for existence, not for being regular files.
		if (!defaultConfig.exists()) {
			window.userFeedbackRed("\tDefault config file does not exist: " + defaultConfig.getAbsolutePath());
			return false;
		}
		window.userFeedback("Default config file: " + defaultConfig.getAbsolutePath());

		Element trapElement = simInfo.getChild(TAG_DEF_TRAP);
		if (trapElement == null) {
			window.userFeedbackRed("\tDid not find sub element: " + TAG_DEF_TRAP);
			return false;
		}
		String trapName = trapElement.getAttrValue("name");
		if (trapName == null || trapName.length() == 0) {
			window.userFeedbackRed("\tDefault trap file name is missing");
			return false;
		}
		defaultTrap = new File(rootDir, trapName);
		if (!defaultTrap.exists()) {
			window.userFeedbackRed("\tDefault trap file does not exist: " + defaultTrap.getAbsolutePath());
			return false;
		}
		window.userFeedback("Default trap file: " + defaultTrap.getAbsolutePath());

		// Reached only when the projects root, config file and trap file all resolved.
		return true;
	} // validateXML

} // SimulatorIReasoning
