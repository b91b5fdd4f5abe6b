/*
 * Creates the worker thread that scans the manager's root directory, passing it the manager's
 * current database and the step-by-step flag, and on save hands the scanner's temporary database
 * to the manager to store.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFWorkThread;
import com.zaldavia.graphics.core.NFWorkWindow;

// =================== ScannerWindow ======================

class ScannerWindow extends NFWorkWindow {
	
  MIBDumpManager manager;
  Scanner scanner;
  boolean scanNewOnly = false;
  boolean stepByStep = false;
  
  ScannerWindow(MIBDumpManager mainApp) {
    super(mainApp, true);
    manager = mainApp;
  }

  void setStepByStep() {
    stepByStep = true;
  }
  
	public NFWorkThread getWorker() {
		// A new Scanner is built on every call, so setStepByStep only takes effect if it is called
		// before this.
		scanner = new Scanner(this);
		scanner.currentDB = manager.mibDumpDB;
		scanner.stepByStep = stepByStep;
		return scanner;
	}
	
	public boolean hasSaveOption() {
		return true;   // NFWorkWindow will put up Save button
	}
	
	// override this to set a more specific name
	public String appName() {
		return "MIB Dump Scanner";
	}
	
	public String initialOutput() {
		return "Scanning "+manager.rootDir().getAbsolutePath();
	}

  public void saveWork() {
    // A non-null return is an error message; null means the save worked.
    String msg = manager.saveScannedDB(scanner.tempDB);
    if(msg != null)
      error(msg);
    else
      workSaved();
  }

}
