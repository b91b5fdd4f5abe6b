/*
 * Scans the directory in vma.scanDir. After a successful scan it queues vma.reload() on the
 * display thread, and debug() returns the constructor's flag instead of always true.
 */
package com.zaldavia.graphics.tools.ma;

final class ScannerWindow extends ScannerWindowDebug {

	private boolean debug;



	ScannerWindow(MIBAnalysis mainApp, String inFile, boolean debug) {
		super(mainApp, inFile);
		this.debug = debug;
	}


	public String initialOutput() {
		return "Scanning " + vma.scanDir.getAbsolutePath();
	}


	public void finished(boolean success) {
		super.finished(success);

		// Reload the database on the UI thread once the scan succeeded
		if (success)
			display.asyncExec(new Runnable() { public void run() { vma.reload(); } });
	}


	public boolean debug() {
		return debug;
	}
}
