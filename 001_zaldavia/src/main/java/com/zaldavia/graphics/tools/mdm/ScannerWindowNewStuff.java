package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFWorkThread;

import java.util.Iterator;

// ================== ScannerWindowNewStuff ======================
final class ScannerWindowNewStuff extends ScannerWindow {

  boolean setFilter = false;
  
  ScannerWindowNewStuff(MIBDumpManager mainApp) {
    super(mainApp);
  }
  
  public NFWorkThread getWorker() {
    scanner = new ScannerNewStuff(this);
    scanner.currentDB = manager.mibDumpDB;
    return scanner;
  }
  
  // override this to set a more specific name
  public String appName() {
    return "MIB Dump Scanner - New Only";
  }
  
  public void saveWork() {
    // we need to reintegrate the new stuff into the CURRENT DB
    String msg = integrateNewStuff(scanner.tempDB.rootFolder);
    if(msg == null)
      msg = manager.saveScannedDB(scanner.currentDB);
    if(msg != null) {
      error(msg);
    } else {
      workSaved();
      setFilter = true;
    }
  }
  
  private String integrateNewStuff(MIBFolder folder){
    String err = null;
    try {
      
      // if this folder has no corresponding folder in the previously scanned tree,
      // the entire branch is new
      if(folder.linkToCurrent == null) {
        // simply reintegrate this stuff into the current database as entire branch is new
        MIBFolder existingParent = folder.parent.linkToCurrent;   // we should always find a link as we merge top down
        existingParent.addChild(folder);
        folder.linkToCurrent = folder;
        return null;
      }      
      
      if(folder.hasNotes())
        folder.linkToCurrent.notes = folder.notes;
      
      if(folder.hasDumps()) {
        Iterator<MIBDump> list = folder.dumps.iterator();
        while (list.hasNext()) {
          MIBDump dump = list.next();
          if(dump.linkToCurrent == null)
            folder.linkToCurrent.addChild(dump);
          else {
            if(dump.hasNotes())
              dump.linkToCurrent.notes = dump.notes;
          }
        }
      }
      
      if(folder.hasSubfolders()) {
        Iterator<MIBFolder> list = folder.subFolders.iterator();
        while(list.hasNext()) {
          MIBFolder childFolder = list.next();
          err = integrateNewStuff(childFolder);
          if(err != null)
            break;
        }
      }
    } catch(Exception e) {
      setFilter = false;
      return "Error integrating new data: "+e;
    }
    return err;
  }
  
  // set the new stuff filter for the main MDM window
  @Override
  public void workSavedAsynch() {
    if(!setFilter)
      return;
    ScannerNewStuff s = (ScannerNewStuff)worker;
    MIBDumpManager mdm = (MIBDumpManager)mainApp;
    FilterNewStuff filter = new FilterNewStuff(s.list);
    mdm.setFilterForNewStuff(filter);
  }
  
}
