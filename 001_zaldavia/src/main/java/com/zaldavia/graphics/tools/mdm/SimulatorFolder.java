/*
 * Folder node in the simulator tree that holds child projects and subfolders in two sets sorted by
 * name, ignoring case, through compareTo. Each set is made on the first child of its kind, so null
 * means none. addChild sorts a child into the right set by isFolder and sets this folder as its
 * parent.
 */
package com.zaldavia.graphics.tools.mdm;

import java.util.Iterator;
import java.util.TreeSet;

//============================== SimulatorFolder ===========================================
final class SimulatorFolder extends SimulatorContainer {
private static final long serialVersionUID = 1L;

  /**
   * Both sets stay null until the first child of that kind is added.
   */
  TreeSet<SimulatorProject> projects;
  TreeSet<SimulatorFolder> subFolders;

  SimulatorFolder(String name) {
    super(name);
  }
  
  void addChild(SimulatorContainer c) {
    if(c == null) return;
    if(c.isFolder())
      addFolder((SimulatorFolder)c);
    else
      addProject((SimulatorProject)c);
    // The parent is set even when the set rejects a child whose name equals another one, ignoring
    // case.
    c.setParent(this);
  }
  
  private void addFolder(SimulatorFolder f) {
    if(subFolders == null)
      subFolders = new TreeSet<SimulatorFolder>();
    subFolders.add(f);    
  }
  
  private void addProject(SimulatorProject d) {
    if(projects == null)
      projects = new TreeSet<SimulatorProject>();
    projects.add(d);
  }

  @Override
  boolean hasChildren() {
    if(projects == null && subFolders == null)
      return false;
    return true;
  }
  
  boolean hasSubfolders() {
    if(subFolders != null)
      return true;
    return false;
  }
  
  boolean hasProjects() {
    if(projects != null)
      return true;
    return false;
  }
  
  // --------- generic methods to iterate Projects and SubFolders ----------
  
  Iterator<SimulatorFolder> subFolders() {
    // Returns null rather than an empty iterator, so callers should check hasSubfolders first.
    if(subFolders == null)
      return null;
    return subFolders.iterator();
  }
  
  Iterator<SimulatorProject> projects() {
    if(projects == null)
      return null;
    return projects.iterator();
  }

  boolean isFolder() {
    return true;
  }
  
}
