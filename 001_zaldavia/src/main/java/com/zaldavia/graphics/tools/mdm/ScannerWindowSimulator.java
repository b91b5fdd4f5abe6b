package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFWorkThread;

public class ScannerWindowSimulator extends ScannerWindow {

  public ScannerWindowSimulator(MIBDumpManager mainApp) {
    super(mainApp);
  }
  
  public NFWorkThread getWorker() {
    scanner = new ScannerSimulator(this);
    return scanner;
  }
  
  // override this to set a more specific name
  public String appName() {
    return "Simulator Definition Scanner";
  }
  
  public void saveWork() {
    // we need to insert the simulator into the DB
    manager.mibDumpDB.simulator = scanner.tempDB.simulator;
    String msg = manager.updatedSimulator();
    if(msg != null) {
      error(msg);
    } else {
      workSaved();
    }
  }

}
