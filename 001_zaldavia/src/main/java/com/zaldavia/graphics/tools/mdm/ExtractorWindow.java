/*
 * Sets up a scanner window for the Extractor. getWorker hands over a new Extractor, which reads
 * this window's dump and features and prints each dump line holding one of those OIDs.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFWorkThread;

import java.util.ArrayList;

final class ExtractorWindow extends ScannerWindow {

	ArrayList<MIBFeature> features;
	MIBDump dump;

	ExtractorWindow(MIBDumpManager mainApp, MIBDump dump, ArrayList<MIBFeature> features) {
		super(mainApp);
		// A copy, since the Extractor removes entries from this list while it scans.
		this.features = (ArrayList<MIBFeature>) features.clone();
		this.dump = dump;
	}

	public NFWorkThread getWorker() {
		scanner = new Extractor(this);
		return scanner;
	} // end getWorker

	public boolean hasSaveOption() { return false; }
	public String appName() { return "MIB Feature Extractor"; }
	public String initialOutput() { return "Extracting from: " + dump.getFilename().getAbsolutePath(); }
	public boolean wantColorSearch() { return false; }
	public boolean wantHighlights() { return true; }

} // end ExtractorWindow class
