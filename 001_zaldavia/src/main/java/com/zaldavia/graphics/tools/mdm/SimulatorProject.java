/*
 * Records one simulator project's devices, split by whether each device's dump is in the database.
 * It also keeps a sorted set of the found dumps for membership tests and a count of repeated data
 * file names. Project scanning feeds it through addDevice and addDuplicate. As a leaf container it
 * reports no folder, children, subfolders or projects.
 */
package com.zaldavia.graphics.tools.mdm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

final class SimulatorProject extends SimulatorContainer {

	private static final long serialVersionUID = 1L;

	/**
	 * Devices whose inDB() was true when added; each one's dump also goes into dumpList.
	 */
	ArrayList<SimulatorDevice>		found				= new ArrayList<SimulatorDevice>();
	ArrayList<SimulatorDevice>		missing			= new ArrayList<SimulatorDevice>();
	/**
	 * Raised only by addDuplicate and never reset by this class.
	 */
	int														numDuplicates;
	/**
	 * A TreeSet keeps one entry per distinct dump, so its size can be smaller than found.size()
	 * when devices share a dump.
	 */
	TreeSet<MIBDump>							dumpList		= new TreeSet<MIBDump>();

	SimulatorProject(String name) {
		super(name);
	}

	/** Add a device to found or missing as appropriate */
	void addDevice(SimulatorDevice d) {
		// A null device is ignored and counts toward neither list.
		if (d == null)
			return;
		if (d.inDB()) {
			found.add(d);
			dumpList.add(d.dump);
		} else
			missing.add(d);
	}

	int numDevices() {
		// Each non-null device lands in exactly one list, so this is the total number added.
		return found.size() + missing.size();
	}

	int numDevicesFound() {
		return found.size();
	}

	int numDevicesMissing() {
		return missing.size();
	}

	boolean hasMissingDevices() {
		if (numDevicesMissing() > 0)
			return true;
		return false;
	}

	@Override
   boolean isFolder() {
	  return false;
  }

	@Override
   boolean hasChildren() {
	  return false;
  }

	@Override
   Iterator<SimulatorFolder> subFolders() {
	  // Returns null rather than an empty iterator, so code that iterates must check for null
	  // first.
	  return null;
  }

	@Override
   Iterator<SimulatorProject> projects() {
	  return null;
  }

	/** Is the specified dump used in this project? */
	boolean hasDump(MIBDump dump) {
		if (dump == null)
			return false;
		return dumpList.contains(dump);
	}

	int numDuplicates() {
		return numDuplicates;
	}

	void addDuplicate() {
		numDuplicates++;
	}

} // SimulatorProject
