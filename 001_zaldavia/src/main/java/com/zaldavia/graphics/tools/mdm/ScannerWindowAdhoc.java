package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.AsnObjectId;
import com.zaldavia.graphics.core.NFWorkThread;

// ================== ScannerWindowAdhoc ======================
final class ScannerWindowAdhoc extends ScannerWindow {

	String fileName;   // if null, then scan hierarchy for oid
	AsnObjectId oid;   // OID searched for across the hierarchy
	
	ScannerWindowAdhoc(MIBDumpManager mainApp) {
		super(mainApp);
		workSaved();       // prevent saving and disable save menu option
	}
	
	ScannerWindowAdhoc(MIBDumpManager mainApp, String filename) {
	  this(mainApp);
	  fileName = filename;
	}
	
	ScannerWindowAdhoc(MIBDumpManager mainApp, AsnObjectId oid) {
    this(mainApp);
    this.oid = oid;
  }
	
	public NFWorkThread getWorker() {
	  if (fileName != null)
	    scanner = new ScannerOneFile(this);
	  else
	    scanner = new ScannerOneOID(this);
		return scanner;
	}
	
	public boolean hasSaveOption() {
		return false;   // NFWorkWindow will not put up Save button
	}
  
  @Override
  public void finishedAsynch() {
    if(worker instanceof ScannerOneOID) {
      ScannerOneOID s = (ScannerOneOID)worker;
      MIBDumpManager mdm = (MIBDumpManager)mainApp;
      FilterRandomOID filter = new FilterRandomOID(oid.toString(), s.list);
      mdm.setFilterForRandomOID(filter);
    }
  }

 
}
