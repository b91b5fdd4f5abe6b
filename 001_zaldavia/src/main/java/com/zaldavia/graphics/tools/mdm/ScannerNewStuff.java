package com.zaldavia.graphics.tools.mdm;

import java.util.HashSet;

// ====================== ScannerNewStuff =======================
final class ScannerNewStuff extends Scanner {
	
  // this list is used by the downstream filter to indicate which dumps are new
  HashSet<MIBDump> list = new HashSet<MIBDump>();   // dumps previously not scanned
  
  ScannerNewStuff(ScannerWindow window) {
    super(window);
  }
	
  public String firstFeedback() {
    return "Scanning entire heirarchy";
  }
  
  public void run() {
    long startTime = System.currentTimeMillis();
    
    // start with a fresh root folder for the scanned hierarchy
    tempDB.rootName = scannerWindow().manager.rootDir().getAbsolutePath();
    tempDB.rootFolder = new MIBFolder(tempDB.rootName);
    
    mdm = (MIBDumpManager)(window.mainApp);
    
    // go get all of the XML nodes
    if(!xmlScan()) {
      window.finished(false);
      return;
    }
    window.userFeedback("\tDone Scanning XML\n");
    if(shouldExit()){
      window.finished(false);
      return;
    }
    
    // now build the initial folder/dump tree heirarchy
    window.userFeedback("Checking For New Folders and Files");
    mibFolderBuildTree(true);
    window.userFeedback("     Done Checking\n");
    if(shouldExit()){
      window.finished(false);
      return;
    }
    
    // copy back the feature tree, as we don't want to write out another copy (even if empty)
    tempDB.rootFeature = currentDB.rootFeature;
    
    // next scan the dumps and adjust the OID heirarchy accordingly
    window.userFeedback("Scanning New Dumps");
    dumpsScan();
    window.userFeedback("\nDone Scanning Dumps");
    if(shouldExit()){
      window.finished(false);
      return;
    }
    
    // tell user how long it took
    long endTime = System.currentTimeMillis();
    long time = (endTime-startTime)/1000;
    window.userFeedback("Seconds to scan: "+time);
    
    window.finished(true);
    window.jumpToBottom();
  }

  // we override this method so we can save away a list which we can use to 
  // filter for new OID rows in the OID Browser tab.
  // if a dump has a link pointing to a previously scanned one, we ignore it for our purposes here
  	@Override
  boolean dumpSkipDump(MIBDump dump) {
    if(dump.linkToCurrent == null) {	
      list.add(dump);
      return false;
    }
    return true;
  }	
  
}
