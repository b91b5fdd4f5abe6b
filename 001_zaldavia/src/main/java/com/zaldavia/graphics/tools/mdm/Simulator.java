/*
 * Base for a simulator definition: subclasses supply the project file rules and device generation,
 * while this class builds the folder and project tree and the seed text. buildTree walks the
 * directory at rootDir/rootName(), making a SimulatorFolder for each subdirectory and a
 * SimulatorProject for each non-hidden file that validProjectFile accepts, then calls scanProject
 * on each project to load its devices into the database. Seed text lists one address per dump from
 * addressFromName, after a fixed introduction. rootDir must be set before buildTree.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFApp;
import com.tailf.jnc.graphicsVersion.Element;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;

// ========================== Simulator =====================================
abstract class Simulator implements Serializable {

  private static final long serialVersionUID = 1L;
  
  File rootDir;                 // overall root dir of simulation definition
  SimulatorFolder rootFolder;   // the first "folder" in the hierarchy
    
  public abstract String rootName();
  public abstract String projectSuffix();
  public abstract void createEmptyProject(NFApp app, SimulatorProject p);
  public abstract boolean validProjectFile(String filename);
  public abstract void scanProject(MIBDumpDB db, SimulatorProject p);
  public abstract String generateDevicesForFolder(MIBFolder f);
  public abstract String generateDeviceForDump(MIBDump d);
  public abstract boolean validateXML(ScannerWindow win, Element db, File dbFile);
  public abstract boolean reload(MIBDumpDB db);
  
  SimulatorFolder rootFolder() {
    return rootFolder;
  }
  
  boolean buildTree(MIBDumpDB db) {
    // The tree is replaced on every build, so a failed build leaves only what was added before the
    // exception.
    rootFolder = new SimulatorFolder(rootName());
    boolean res = true;
    // Any exception in the walk, including a null rootDir, is turned into a false result.
    try {
      buildTreePrim(db, rootFolder, rootDir.getAbsolutePath());
    } catch (Exception e) { res = false;}
    return res;
  }
  
  private void buildTreePrim(MIBDumpDB db, SimulatorFolder folder, String root) {
    // For the root folder, which has no parent, this is new File(root, rootName()); deeper folders
    // resolve through their parents.
    File us = folder.getFilename(root);   // fully qualified, relative to the root dir passed in
    // A missing directory is not an error; it just leaves this folder empty.
    if(!us.exists() || !us.isDirectory()) {
      return;
    }
    File [] list = us.listFiles();
    
    // listFiles order does not matter, as each folder keeps its children in sets sorted by name.
    for(int x = 0; x < list.length; x++) {       // files and folders
      File file = list[x];
      if(file.isHidden()) continue;
      if(file.isFile() && validProjectFile(file.getName())) {
        SimulatorProject p = new SimulatorProject(file.getName());
        folder.addChild(p);
        // The project is attached to its folder before it is scanned, so its full path can be
        // worked out from its parents.
        scanProject(db, p);   // read the project file into memory and add the devices
      }
      if(file.isDirectory()) {
        SimulatorFolder f = new SimulatorFolder(file.getName());
        folder.addChild(f);
        buildTreePrim(db, f, root);   // recurse
      }
    }
  }

  private void writeIntro(StringBuffer buf) {
    buf.append("IP addresses are parsed from the dump file names.");
    buf.append("\n");
    buf.append("If there is no IP in the file name, IPs start at 10.10.10.1 and increment.");
    buf.append("\n");
    buf.append("Use this list to copy into a seed variable for a network discovery.");
    buf.append("\n");    
    buf.append("\n");
  }

  String generateSeedsForFolder(MIBFolder folder) {
    if(!folder.hasDumps())
      return "No dumps in folder";
    StringBuffer buf = new StringBuffer(1000);
    writeIntro(buf);
    String ip = null;
    int count = 0;
    // Each dump is given a number that is counted up from one, so with three dumps and no address
    // in their names, addressFromName receives 1, 2 and 3 in turn.
    Iterator<MIBDump> d = folder.dumps();
    while(d.hasNext()) {
      if(count > 0) buf.append(", ");
      MIBContainer c = d.next();
      if(c.isFolder())
      	continue;
      ip = ((MIBDump) c).addressFromName(++count);  // devices always start counting with 1
      buf.append(ip);
    }
    buf.append("\n");
    return buf.toString();
  }

  String generateSeedsForDump(MIBDump dump) {
    StringBuffer buf = new StringBuffer(100);
    writeIntro(buf);
    // A single dump always gets number 1.
    String ip = dump.addressFromName(1);   // devices always start counting with 1
    buf.append(ip);
    buf.append("\n");
    return buf.toString();
  }
  
  boolean isNULL() {
    return false;
  }

}
