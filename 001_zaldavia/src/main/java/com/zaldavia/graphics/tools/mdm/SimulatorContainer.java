package com.zaldavia.graphics.tools.mdm;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;

// ===================== SimulatorContainer ====================
abstract class SimulatorContainer implements Serializable, Comparable<SimulatorContainer> {
private static final long serialVersionUID = 1L;

  String name;        // last part of file/folder
  File fileName;      // fully qualified; note - depends on where hierarchy is rooted...
  SimulatorFolder parent;

  SimulatorContainer(String c) {
    name = c;
    if(name == null || name.length() == 0)
      name = "unknown";
  }
  
  abstract boolean isFolder();
  abstract boolean hasChildren();
  abstract Iterator<SimulatorFolder> subFolders();
  abstract Iterator<SimulatorProject> projects();
  
  public String toString() {
    return name;
  }
  
  void setParent(SimulatorFolder p) {
    if(p == null) {
      return;
    }
    parent = p;
  }
  
  SimulatorFolder parent() {
    return parent;
  }

  boolean hasParent() {
    if(parent != null)
      return true;
    return false;
  }
  
  String name() {
    return name;
  }
  
  // fully qualifed
  File getFilename() {
    return getFilename(null);
  }
  
  File getFilename(String root) {
    if(!hasParent()) {
      if(root == null)
        return new File(name);
      else
        return new File(root, name);
    }
    if(fileName != null)
      return fileName;
    File parent = parent().getFilename(root);
    if(parent == null || name() == null) {
      return new File("unknown");  // should never happen
    }

    fileName = new File(parent,name());
    return fileName;
  }
  
  // For the case of a folder, this will be the EXPANDED folder name
  // Otherwise, this will be the name of the folder that contains us
  File getFolderName() {
    if(!hasParent()) {
      return new File(name);
    }
    
    File parent = parent().getFilename();
    if(parent == null || name() == null) {
      return new File("unknown");  // should never happen
    }
    if(isFolder())
      return new File(parent,name());
    else
      return parent;
    
  }

  // ==================== interface Comparable ===============
  public int compareTo(SimulatorContainer c) {
    return name().compareToIgnoreCase(c.name());
  }
}
