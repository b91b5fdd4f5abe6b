package com.zaldavia.graphics.tools.mdm;

// ================== ScannerOneFile ====================

//Scans a single dump file to coordinate with the features defined in DB

class ScannerOneFile extends Scanner {
	
  ScannerOneFile(ScannerWindow window) {
    super(window);
  }
	
  public void run() {
    tempDB = scannerWindow().manager.mibDumpDB;
    if(tempDB.rootFeature == null) {
      window.userFeedbackRed("ERROR - no features defined in database");
      window.finished(false);
      return;
    }
    window.userFeedback("Scanning a file outside the hierarchy for features defined in the database");
    scanFile();
    if(shouldExit()){
      window.finished(false);
      return;
    }
    window.finished(true);
    window.jumpToBottom();
  }

  private void scanFile() {
    ScannerWindowAdhoc w = (ScannerWindowAdhoc)window;
    MIBDump d = new MIBDump(w.fileName);
    dumpScanDump(d,true);   // we need to set feature explicity in this case
  }

}
