package com.zaldavia.graphics.tools.mdm;

import java.io.Serializable;

// =============================== SimulatorDevice ================================
final class SimulatorDevice implements Serializable {

  private static final long serialVersionUID = 1L;
  
  public int index;
  public String fileName;   // which dump am I associated with
  public MIBDump dump;      // points in the MIBDB, or null if file is not there
  
  boolean inDB() {
    if(dump != null)
      return true;
    return false;
  }

  // note, if dump is not available, then we will result with NULL
  void setFileName(MIBDumpDB db, String fileName) {
    if(db == null || fileName == null)
      return;
    this.fileName = fileName;
    dump = db.dumpWithNameNoExtension(fileName);
  }
  
}
