/*
 * Work window that runs a Scanner: getWorker creates it with this window as its owner, giving it
 * the app, file name and scanNewOnly flag. Here debug() is always true and the output header names
 * the single file.
 */
package com.zaldavia.graphics.tools.ma;

import com.zaldavia.graphics.core.NFWorkThread;
import com.zaldavia.graphics.core.NFWorkWindow;

class ScannerWindowDebug extends NFWorkWindow {
	
	public MIBAnalysis vma;
	Scanner scanner;
	
	String fileName;
	boolean scanNewOnly = false;


	ScannerWindowDebug(MIBAnalysis mainApp, String inFile) {
		super(mainApp, true);
		vma			= mainApp;
		fileName	= inFile;
	}


	public NFWorkThread getWorker() {
		scanner = new Scanner(this);
		return scanner;
	}

	
	public boolean hasSaveOption() {
		return false;
	}
	
	
	public String appName() {
		return "MIB Scanner";
	}


	public String initialOutput() {
		return "Debug Scanning " + fileName;
	}


	public void finished(boolean success) {
		super.finished(success);
	}
	
	
	/**
	 * True whenever a file name was passed at construction.
	 */
	boolean scanningSingleFile() {
		if (fileName != null)
			return true;
		else
			return false;
	}
	
	
	boolean debug() {
		return true;
	}
}
