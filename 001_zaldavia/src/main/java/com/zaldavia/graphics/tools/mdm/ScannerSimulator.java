package com.zaldavia.graphics.tools.mdm;

import com.tailf.jnc.graphicsVersion.Element;
import com.tailf.jnc.graphicsVersion.NodeSet;

// ====================== ScannerSimulator =======================

final class ScannerSimulator extends Scanner {
	
	ScannerSimulator(ScannerWindow window) {
		super(window);
	}
	
	public void run() {
		long startTime = System.currentTimeMillis();
		
		mdm = (MIBDumpManager)(window.mainApp);
		
		// start with a fresh root folder for the scanned hierarchy
		tempDB.rootName = scannerWindow().manager.rootDir().getAbsolutePath();
		tempDB.rootFolder = new MIBFolder(tempDB.rootName);

		// get all of the XML nodes
		window.userFeedback("Scanning Simulator Definition");
		boolean res = xmlScan();
		window.userFeedback("     Done Scanning XML");
		
		// tell user how long it took
		long endTime = System.currentTimeMillis();
		long time = (endTime-startTime)/1000;
		window.userFeedback("Seconds to scan: "+time);
		
		window.finished(res);
	}
	
	// override base class's version as the hierarchy is a tad simpler here...
	@Override
	boolean xmlScan() {
		NodeSet res = xmlLoad();
		if(res == null)
			return false;
		Element definition = res.getElement(0);
		NodeSet sims = definition.getChildren();
		return simulatorScan(sims);
	}
	
}
