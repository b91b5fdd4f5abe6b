/*
 * Text tab that shows the file of the project picked in the simulator tab and lets the user edit
 * it and save it back. reload reads the file into the text, or clears the text when there is no
 * project or the file is missing, and sets the header to match. saveText writes the text back to
 * the file from the last reload.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFTextView;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

// ======================= SimulatorDetailView ========================
final class SimulatorDetailView extends NFTextView {

  final static public String TAB_TEXT = "Project";
 
  SimulatorProject project;
  /**
   * Set only by reload, when a project is selected; saveText writes to this file.
   */
  File file;
  String header = "";

  SimulatorDetailView(NFApp app, Composite parent) {
    super(app, parent);
  }

  @Override
  public String initialText() {
    return "";
  }

  @Override
  public int getPreferredWidth() {
    return 300;
  }

  @Override
  public void reload() {
    if (project == null) {
      text.setText("");
      header = "Select Project from Simulator Tab";
    } else {
      file = project.getFilename();
      if (file.exists()) {
        text.setText(textFromFile(file));
        header = file.getAbsolutePath();
      } else {
        // The header then names the missing project, so the empty text is not taken as an empty
        // file.
        text.setText("");   // clear it, so they know it is lost
        header = "Project file missing: " + project.name();
      }
    }

    setHeader();
    // Save is turned off right after loading, since the text now matches what is on disk.
    disableSave();
  }

  // override base class, as we have a different title for this tab
  public String getHeader() {
    if (header == null)
      header = "";
    return header;
  }

  @Override
  public boolean addSaveButton() {
    return true;
  }

  @Override
  public void saveText() {
    // A null result means the write worked; anything else is the error text shown to the user.
    String res = textToFile(file);
    if (res == null) {
      nfApp.info("File saved");
      header = file.getAbsolutePath();
      setHeader();
      disableSave();
    } else {
      nfApp.error("Save failed: " + res);
    }
  }

}
