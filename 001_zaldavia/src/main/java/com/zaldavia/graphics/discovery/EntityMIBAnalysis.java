/*
 * Builds a window with a list of the files ending in "_EM.dat" in a chosen directory, and two
 * EntityMIBView panes stacked one above the other. The class is its own NFFileListModel, supplying
 * the extension, header and directory that the NFFileListView is built from. The list's context
 * menu loads the selected file into the top or bottom pane through widgetSelected. That menu stays
 * disabled until reload has run for a directory.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFFileListModel;
import com.zaldavia.graphics.core.NFFileListView;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class EntityMIBAnalysis extends NFApp implements NFFileListModel {
    SashForm sash;
    MenuItem setRootDir;
    NFFileListView fileList;
    EntityMIBView viewTop;
    EntityMIBView viewBottom;
    Menu fileListMenu;
    MenuItem analyzeTop;
    MenuItem analyzeBottom;


    // ================================================================================
    public static void main(String[] args) {
        EntityMIBAnalysis t = new EntityMIBAnalysis();
        t.openWindow();
    }

    // ================================================================================
    public String appName() {
        return("Network Ferret - Entity MIB Analysis");
    }

    // ================================================================================
    public void configureShell() {
        super.configureShell();
        shell.setLayout(new GridLayout(3, false));
        createMenuBar();
        addStandardMenuItems();
        setRootDir = addMenuItem(fileMenu, "Set Directory...");
        addExitMenuItem();
    }

    // ================================================================================
    public void openWindow() {
        super.openWindow();
        configureShell();
        // `this` is passed twice because the class fills both roles the view needs: the owning
        // NFApp and the NFFileListModel.
        fileList = new NFFileListView(this, shell, this);
        // Must follow the file list's construction, because createFileListMenu calls
        // fileList.createMenu().
        createFileListMenu();
        // Created after the file list so it takes the next grid cell; a vertical SashForm stacks
        // its children in creation order, so viewTop is above viewBottom.
        sash = new SashForm(shell, SWT.VERTICAL);
        sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        viewTop = new EntityMIBView(this, sash);
        viewBottom = new EntityMIBView(this, sash);
        shell.open();
        setRootDirAfterWindowOpen();
        doEventLoop();
    }

    // ================================================================================
    public void reload() {
        // rootDir must already be set here, since its name goes into the window title.
        shell.setText(appName() + " : " + rootDir.getName());
        fileList.reload();
        // Enables the menu that createFileListMenu left disabled, so the analyze items only work
        // once a directory has been loaded.
        fileListMenu.setEnabled(true);
    }

    // ================================================================================
    public void widgetSelected(SelectionEvent e) {
        // The inherited handler gets first chance; a true result means it consumed the event.
        if (standardWidgetSelected(e)) return;

        if (e.widget == setRootDir) setRootDir();
        else if (e.widget == analyzeTop) loadIntoTop();
        else if (e.widget == analyzeBottom) loadIntoBottom();
    }

    // ================================================================================
    private void loadIntoTop() {
        File dumpFile = getSelectedFile();
        // With no usable selection nothing happens, and the pane keeps whatever dump it already
        // shows.
        if (dumpFile == null) return;
        viewTop.loadDump(dumpFile);
    }

    // ================================================================================
    private void loadIntoBottom() {
        File dumpFile = getSelectedFile();
        if (dumpFile == null) return;
        viewBottom.loadDump(dumpFile);
    }

    // ================================================================================
    public String extension() {return "_EM.dat";}
    public String header() {return "Entity MIB Files";}
    public File directory() {return rootDir;}

    // ================================================================================
    public void createFileListMenu() {
        fileListMenu = fileList.createMenu();
        analyzeTop = addMenuItem(fileListMenu, "Analyze in top view");
        analyzeBottom = addMenuItem(fileListMenu, "Analyze in bottom view");
        fileListMenu.setEnabled(false);
    }

    // ================================================================================
    private File getSelectedFile() {
        // Resolves the selected name against rootDir, and returns null both when nothing is
        // selected and when that file no longer exists on disk.
        String fileName = fileList.getSelection();
        if (fileName == null) return null;
        File dumpFile = new File(rootDir, fileName);
        if (!dumpFile.exists()) return null;
        return dumpFile;
    }

    // ================================================================================
}
