package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.AsnObjectId;

import java.io.BufferedReader;
import java.io.File;
import java.util.HashSet;

// ================== ScannerOneOID ====================

// Scans the entire hierarchy to build a list of dumps containing the searched for OID
final class ScannerOneOID extends Scanner {

  int numMatched = 0;
  public HashSet<MIBDump> list = new HashSet<MIBDump>();   // dumps matched by the filter

  ScannerOneOID(ScannerWindow window) {
    super(window);
  }

  @Override
  public void run() {
    tempDB = scannerWindow().manager.mibDumpDB;
    ScannerWindowAdhoc w = (ScannerWindowAdhoc)window;
    window.userFeedback("Scanning the hierarchy for an OID not defined in the database");
    window.userFeedback("Scanning Dumps for: "+w.oid.toString());
    dumpsScan();
    window.userFeedback("\nDone Scanning Dumps - number of files containing OID: "+numMatched);
    window.finished(true);
    window.jumpToBottom();
  }

  // Scans a single dump file for one OID of interest and "stops" once found.
  // In this case, we don't need to build a tree, we simply record the dump.
  @Override
  void dumpScanDump(MIBDump dump) {

    File file = dump.getFilename();
    BufferedReader reader = dumpOpenFile(file);
    if(reader == null)
      return;

    ScannerWindowAdhoc w = (ScannerWindowAdhoc)window;
    String searchOID = w.oid.toString();
    String fileOID = null;

    while(true) {

      if( null == fileOID )
        fileOID = dumpGetOIDFromFile(reader, dump, false);   // skip objectName stuff here

      if(fileOID == null)
        break;

      if(shouldExit())
        break;

      if( (fileOID + ".").startsWith(searchOID + ".") ) {
        window.userFeedback("     "+file.getAbsolutePath());
        numMatched++;
        list.add(dump);
        break;
      }

      AsnObjectId fileASNOID = new AsnObjectId(fileOID);
      int compare = fileASNOID.compare(w.oid);
      if( -1 == compare ) {   // we have not yet reached our starting point for possible matches
        fileOID = null;
        continue;    // read the next OID from the file...
      }

      if( 1 == compare )  // we are done as we are now past the largest possible OID match
        break;

      if( 2 == compare) { // the OIDs could not be compared
        window.userFeedbackRed("ERROR -  comparing: "+searchOID+"  to: "+fileOID);
        fileOID = null;
        continue;
      }
    }
    try {
      reader.close();
    } catch(Exception e) {}
    window.jumpToBottom();
  }

}
