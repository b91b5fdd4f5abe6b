/*
 * Loads a directory of serialized AtiInterfaceGroupsSnapshot objects from numbered files and shows
 * them in three panes. Node and group views sit on the left, a detail view in the middle, and two
 * match views on the right. loadDataFiles reads rounds 1–49 into groupSnapshots and file 100 into
 * resultsSnapshot. loadDataFilesDone then hands the rounds to the detail view and selects the
 * first round through setSnapShot. setSnapShot rebuilds three indexes over the current snapshot
 * (groups by address, by size then address, and each group's size) and then refreshes the views.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.core.utils.AtiFile;
import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsGroup;
import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsSnapshot;
import com.zaldavia.graphics.core.NFApp;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.MenuItem;

public class PollingAnalysis extends NFApp {
    SashForm mainSash;
    SashForm groupSash;
    SashForm matchesSash;
    PollingNodeView nodes;
    PollingGroupView groups;
    PollingMatchView matchesFinal;
    PollingMatchView matchesRound;
    PollingDetailLRView lrDetail;

    MenuItem loadDataFile;

    /**
     * Rounds in file-index order; null until the first directory is loaded, and emptied at the
     * start of each load.
     */
    ArrayList<AtiInterfaceGroupsSnapshot> groupSnapshots;

    AtiInterfaceGroupsSnapshot currentSnapshot;
    /**
     * Set from file 100; stays null when that file is absent or unreadable.
     */
    AtiInterfaceGroupsSnapshot resultsSnapshot;
    /**
     * Address to sorted set of groups in currentSnapshot; groups with a null address are left out.
     */
    TreeMap<String, TreeSet<AtiInterfaceGroupsGroup>> groupsByAddress;
    /**
     * Size to address to groups. Every size key is present, even one whose groups all have null
     * addresses, in which case the inner map is empty.
     */
    TreeMap<Long, TreeMap<String, TreeSet<AtiInterfaceGroupsGroup>>> groupsBySize;
    /**
     * Group to its size key, including null-address groups. If a group appears under two sizes,
     * the size enumerated last wins, because put overwrites.
     */
    HashMap<AtiInterfaceGroupsGroup, Long> groupSizes;

    // ================================================================================
    public static void main(String[] args) {
        PollingAnalysis t = new PollingAnalysis();
        t.openWindow();
    }

    // ================================================================================
    public void openWindow() {
        super.openWindow();
        configureShell();

        // A horizontal SashForm lays out its children left to right in creation order: groupSash,
        // lrDetail, then matchesSash.
        mainSash = new SashForm(shell, SWT.HORIZONTAL);
        mainSash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        groupSash = new SashForm(mainSash, SWT.VERTICAL);
        groupSash.setLayoutData(new GridData(300, GridData.FILL, true, true));

        nodes = new PollingNodeView(this, groupSash);
        groups = new PollingGroupView(this, groupSash);

        lrDetail = new PollingDetailLRView(this, mainSash);

        matchesSash = new SashForm(mainSash, SWT.VERTICAL);
        matchesSash.setLayoutData(new GridData(150, GridData.FILL, true, true));
        matchesFinal = new PollingMatchView(this, matchesSash, true);
        matchesRound = new PollingMatchView(this, matchesSash, false);

        shell.open();
        doEventLoop();
    }

    // ================================================================================
    public String appName() {
        return("Network Ferret - IF Polling Analysis");
    }

    // ================================================================================
    public void configureShell() {
        super.configureShell();
        shell.setLayout(new GridLayout(1, false));
        createMenuBar();
        addStandardMenuItems();
        addExitMenuItem();
    }

    // ================================================================================
    public void addStandardMenuItems() {
        // Does not call super, so the standard-items call in configureShell adds only this load
        // item.
        loadDataFile = addMenuItem(fileMenu, "&Load Polling Data File...");
    }

    // ================================================================================
    public void reload() {
        // matchesFinal is not refreshed here; loadDataFilesDone reloads it once per directory
        // load.
        nodes.reload();
        groups.reload();
        lrDetail.reload();
        matchesRound.reload();
    }

    // ================================================================================
    private void loadDataFiles() {
        File dir = selectDirectoryUsingPreference("Select Polling Data Directory", "IFPOLLDIR");
        // A null directory ends the load before any state is reset, so the previous data stays in
        // place.
        if (dir == null) return;

        // Reset before reading so a new directory replaces, rather than adds to, the previous
        // rounds and results.
        groupSnapshots = new ArrayList<AtiInterfaceGroupsSnapshot>();
        currentSnapshot = null;
        resultsSnapshot = null;

        savePreferenceFile("IFPOLLDIR", dir);

        // Missing indices are skipped, so gaps are allowed. For example, files 1, 2 and 5 yield
        // three rounds at list positions 0, 1 and 2.
        for (int x=1; x<50; x++) {
            loadDataFile(dir, x);
        }

        // File 99 is read and checked like the others, but the switch below keeps nothing from it.
        loadDataFile(dir, 99);
        loadDataFile(dir, 100);

        loadDataFilesDone();
    }

    // ================================================================================
    private boolean loadDataFile(File dir, int index) {
        // Index 7, for example, gives "ifPolling_7.dat" in the chosen directory.
        String fileName = "ifPolling_" + index + ".dat";
        File file = new File(dir, fileName);
        if (!file.exists()) return false;

        ObjectInputStream objectFile = AtiFile.openObjectFileForReading(file.getAbsolutePath());
        if (objectFile == null) {
            error("Unable to open polling data file: "+fileName);
            return false;
        }

        AtiInterfaceGroupsSnapshot s = null;
        Object o;
        try {
            // A wrong object type makes the cast throw, which the catch reports as a read error.
            // The stream is closed on both the failure and the success path.
            o = AtiFile.readObject(objectFile);
            s = (AtiInterfaceGroupsSnapshot) o;
        } catch (Exception e) {
            error("Error reading object in file: "+fileName);
            AtiFile.closeObjectFile(objectFile);
            return false;
        }

        AtiFile.closeObjectFile(objectFile);

        if (s == null) {
            error("NULL object in file: "+fileName);
            return false;
        }

        // Indices below 99 are polling rounds, appended in call order; 99 and 100 are handled
        // separately.
        if (index < 99) {
            // simple round
            groupSnapshots.add(s);
        } else {
            switch (index) {
                case 99:
                    break;
                case 100:
                    resultsSnapshot = s;
                    break;
                default:
                    error("Unknown file index: "+index);
                    return false;
            }
        }

        return true;
    }

    // ================================================================================
    private void loadDataFilesDone() {
        // With no rounds loaded the views are left untouched, even if file 100 supplied
        // resultsSnapshot.
        if (groupSnapshots.size() == 0) return;
        // The detail view takes all rounds and matchesFinal reloads first; setSnapShot then
        // selects round one and reloads the remaining views.
        lrDetail.loadPollingRounds();
        matchesFinal.reload();
        setSnapShot(groupSnapshots.get(0));
    }

    // ================================================================================
    public void widgetSelected(SelectionEvent e) {
        if (standardWidgetSelected(e)) return;

        if (e.widget == loadDataFile) {
            loadDataFiles();
            return;
        }
    }

    // ================================================================================
    public void detailForSize(Long size) {
        // Both methods forward requests from the other views to the detail pane.
        lrDetail.detailForSize(size);
    }

    // ================================================================================
    public void detailForGroup(AtiInterfaceGroupsGroup group) {
        lrDetail.detailForGroup(group);
    }

    // ================================================================================
    public void setSnapShot(AtiInterfaceGroupsSnapshot s) {
        currentSnapshot = s;
        // All three indexes are replaced on each call, so nothing carries over from the previously
        // selected snapshot.
        groupsByAddress = new TreeMap<String, TreeSet<AtiInterfaceGroupsGroup>>();
        groupsBySize = new TreeMap<Long, TreeMap<String, TreeSet<AtiInterfaceGroupsGroup>>>();
        groupSizes = new HashMap<AtiInterfaceGroupsGroup, Long>();

        Enumeration<AtiInterfaceGroupsGroup> list = currentSnapshot.groupsId.elements();
        while (list.hasMoreElements()) {
            AtiInterfaceGroupsGroup g = list.nextElement();
            if (g.address() == null) continue;
            TreeSet<AtiInterfaceGroupsGroup> map = groupsByAddress.get(g.address());
            if (map == null) {
                map = new TreeSet<AtiInterfaceGroupsGroup>();
                groupsByAddress.put(g.address(), map);
            }
            map.add(g);
        }

        // Sizes are enumerated in arbitrary order, but the TreeMap keeps them in ascending order.
        Enumeration<Long> sizes = currentSnapshot.groups.keys();
        while (sizes.hasMoreElements()) {
            Long size = sizes.nextElement();
            TreeMap<String, TreeSet<AtiInterfaceGroupsGroup>> sizeByAddress = groupsBySize.get(size);
            if (sizeByAddress == null) {
                sizeByAddress = new TreeMap<String, TreeSet<AtiInterfaceGroupsGroup>>();
                groupsBySize.put(size, sizeByAddress);
            }

            Vector<AtiInterfaceGroupsGroup> groups = currentSnapshot.groups.get(size);
            for (int x=0; x<groups.size(); x++) {
                AtiInterfaceGroupsGroup g = groups.elementAt(x);
                groupSizes.put(g,size);
                if (g.address() != null) {
                    TreeSet<AtiInterfaceGroupsGroup> map = sizeByAddress.get(g.address());
                    if (map == null) {
                        map = new TreeSet<AtiInterfaceGroupsGroup>();
                        sizeByAddress.put(g.address(), map);
                    }
                    map.add(g);
                }
            }
        }

        // Runs only after all three indexes are complete for the new snapshot.
        reload();
    }
    // ================================================================================
}
