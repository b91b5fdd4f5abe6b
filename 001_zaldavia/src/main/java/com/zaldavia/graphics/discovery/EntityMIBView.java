/*
 * Shows one Entity MIB dump as a row of four read-only fields (IP, sysName, OID, vendor) over a
 * seven-column tree of physical entities. loadDump reads the file into dump, then reload fills the
 * fields. Next, determineRoots splits the parentless records into chassis roots and other roots.
 * Last, fillTree builds the tree recursively from those roots, with the chassis roots first. A
 * context menu on the tree expands or collapses every level through widgetSelected and
 * primAffectAll.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.discovery.utils.utils.AtiEntityMIBDump;
import com.zaldavia.discovery.utils.utils.AtiEntityMIBRecord;
import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class EntityMIBView extends NFView implements SelectionListener {
    /**
     * Column indexes for TreeItem.setText; they must match the order in which constructWidgetsTree
     * creates the columns, because SWT addresses columns by position.
     */
    public static final int TREE_TYPE = 0;
    public static final int TREE_ID = 1;
    public static final int TREE_POS = 2;
    public static final int TREE_IFINDEX = 3;
    public static final int TREE_SERIAL = 4;
    public static final int TREE_PHYNAME = 5;
    public static final int TREE_DESC = 6;

    Text ipText;
    Text sysNameText;
    Text oidText;
    Text vendorText;
    Tree tree;
    /**
     * Rebuilt by determineRoots on every reload; fillTree adds chassisRoots before zeroRoots, so
     * chassis entities always come first at the top level.
     */
    ArrayList<AtiEntityMIBRecord> chassisRoots;
    ArrayList<AtiEntityMIBRecord> zeroRoots;
    Menu treeMenu;
    MenuItem collapseAll;
    MenuItem expandAll;

    /**
     * Null until loadDump runs; reload returns early while it is null.
     */
    AtiEntityMIBDump dump;

    /**
     * Action codes for primAffectAll; any value other than TREE_COLLAPSE expands.
     */
    private static final int TREE_EXPAND = 10;
    private static final int TREE_COLLAPSE = 20;


    // ================================================================================
    EntityMIBView(NFApp app, Composite parent) {
        super(app, parent, NFWidgetUtils.NF_BORDER);
        me.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        me.setLayout(new GridLayout(1, false));
        constructWidgets();
    }

    // ================================================================================
    private void constructWidgets() {
        constructWidgetsEntry();
        constructWidgetsTree();
    }

    // ================================================================================
    private void constructWidgetsEntry() {
        Composite entry = new Composite(me, SWT.NONE);
        entry.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));
        // Eight columns hold the four label/text pairs on a single row.
        entry.setLayout(new GridLayout(8, false));

        NFWidgetUtils.addLabel(entry, "IP Address: ");
        ipText = new Text(entry, SWT.SINGLE|SWT.LEFT);
        ipText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        // Disabled so the user cannot edit it; reload sets its text from the dump.
        ipText.setEnabled(false);
        ipText.setFont(NFWidgetUtils.fontBold());

        NFWidgetUtils.addLabel(entry, "SysName: ");
        sysNameText = new Text(entry, SWT.SINGLE|SWT.LEFT);
        sysNameText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        sysNameText.setEnabled(false);
        sysNameText.setFont(NFWidgetUtils.fontBold());

        NFWidgetUtils.addLabel(entry, "OID: ");
        oidText = new Text(entry, SWT.SINGLE|SWT.LEFT);
        oidText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        oidText.setEnabled(false);
        oidText.setFont(NFWidgetUtils.fontBold());

        NFWidgetUtils.addLabel(entry, "Vendor: ");
        vendorText = new Text(entry, SWT.SINGLE|SWT.LEFT);
        vendorText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        vendorText.setEnabled(false);
        vendorText.setFont(NFWidgetUtils.fontBold());
    }

    // ================================================================================
    private void constructWidgetsTree() {
        // FULL_SELECTION highlights the whole row rather than only the first cell.
        tree = new Tree(me, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION);
        treeStandardSettings(tree);
        makeTreeFitSetup(tree);
        treeStandardColumn(tree, TREE_TYPE, "Type", 150, "The Entity MIB Class");
        treeStandardColumn(tree, TREE_ID, "Id", 100, "The Entity MIB SNMP index");
        treeStandardColumn(tree, TREE_POS, "Position", 40, "Relative position with container");
        treeStandardColumn(tree, TREE_IFINDEX, "IfIndex", 80, "Interface associated with Port objects");
        treeStandardColumn(tree, TREE_SERIAL, "Serial", 100, "Serial number for certain objects");
        treeStandardColumn(tree, TREE_PHYNAME, "Physical Name", 200, "Physical Name");
        treeStandardColumn(tree, TREE_DESC, "Description", 200, "Description");

        // widgetSelected compares the event widget against these two items to choose the action.
        treeMenu = new Menu(tree);
        tree.setMenu(treeMenu);
        collapseAll = addMenuItem(treeMenu, "Collapse All");
        expandAll = addMenuItem(treeMenu, "Expand All");
    }

    // ================================================================================
    private void reload() {
        if (dump == null) return;

        // A null value in the dump leaves that field's current text unchanged rather than clearing
        // it.
        if (dump.ip != null) ipText.setText(dump.ip);
        if (dump.oid != null) oidText.setText(dump.oid);
        if (dump.sysName != null) sysNameText.setText(dump.sysName);
        if (dump.vendor != null) vendorText.setText(dump.vendor);

        // determineRoots must run first because fillTree iterates the two lists it builds.
        determineRoots();
        fillTree();
    }

    // ================================================================================
    private void fillTree() {
        // Clears the previous dump's items so repeated loads into the same pane do not stack.
        tree.removeAll();

        Iterator<AtiEntityMIBRecord> list = chassisRoots.iterator();
        while (list.hasNext()) {
            AtiEntityMIBRecord r = list.next();
            primFillTree(r, null);
        }

        list = zeroRoots.iterator();
        while (list.hasNext()) {
            AtiEntityMIBRecord r = list.next();
            primFillTree(r, null);
        }
    }

    // ================================================================================
    private void primFillTree(AtiEntityMIBRecord r, TreeItem parent) {
        if (r == null) return;
        TreeItem item = null;
        // Only top-level items get the green background; nested items keep the default colour.
        if (parent == null) {
            item = new TreeItem(tree, SWT.NONE);
            setTreeItemBGColor(item, SWT.COLOR_GREEN);
        } else {
            item = new TreeItem(parent, SWT.NONE);
        }
        item.setData(r);
        item.setText(TREE_TYPE, typeString(r.classID()));
        item.setText(TREE_ID, ""+r.id());
        item.setText(TREE_POS, ""+r.position());

        // A zero or negative ifIndex leaves the column blank. In the same way, a null or empty
        // serial, name or description leaves its column blank.
        if (r.ifIndex > 0) {
            item.setText(TREE_IFINDEX, ""+r.ifIndex);
        }

        if (r.serial() != null && r.serial().length() > 0) {
            item.setText(TREE_SERIAL, ""+r.serial());
        }

        if (r.physicalName() != null && r.physicalName().length() > 0) {
            item.setText(TREE_PHYNAME, ""+r.physicalName());
        }

        if (r.description() != null && r.description().length() > 0) {
            item.setText(TREE_DESC, ""+r.description());
        }

        if (r.hasChildren()) {
            // Sorts the list returned by childrenRaw in place, by the records' natural ordering,
            // before children() is walked. Siblings therefore appear in that order at every depth.
            Collections.sort(r.childrenRaw());
            Iterator<AtiEntityMIBRecord> children = r.children();
            while (children.hasNext()) {
                AtiEntityMIBRecord child = children.next();
                // Recursion depth equals the containment depth of the entity, with each child
                // placed under the item just created.
                primFillTree(child, item);
            }
        }

        // Set after the children are added, so every item, and with it the whole tree, is shown
        // open after a load.
        item.setExpanded(true);
    }

    // ================================================================================
    // Entity MIB physical class codes
    public String typeString(int classID) {
        // Codes without a case here, such as 8 or 12, fall to the default and display as, for
        // example, "??: 8".
        switch (classID) {
            case 1:
                return "other";
            case 2:
                return "unknown";
            case 3:
                return "chassis";
            case 4:
                return "backplane";
            case 5:
                return "container";
            case 6:
                return "ps";
            case 7:
                return "fan";
            case 9:
                return "card";
            case 10:
                return "port";
            case 11:
                return "stack";
            default:
                return "??: "+classID;
        }
    }

    // ================================================================================
    private void determineRoots() {
        // Fresh lists on each call, so roots from an earlier dump do not survive a reload.
        chassisRoots = new ArrayList<AtiEntityMIBRecord>();
        zeroRoots = new ArrayList<AtiEntityMIBRecord>();
        Iterator<Map.Entry<Integer, AtiEntityMIBRecord>> i = dump.entityMIBRecords.entrySet().iterator();
        while (i.hasNext()) {
            AtiEntityMIBRecord r = i.next().getValue();
            // Records with a parent are reached through their parent's recursion, so only
            // parentless records become roots.
            if (r.hasParent()) continue;
            // A record counts as a chassis root if it is a chassis now or wasChassis reports it
            // was one. Every other parentless record goes to zeroRoots, and both lists are then
            // sorted by natural ordering.
            if (r.isChassis() || r.wasChassis()) chassisRoots.add(r);
            else zeroRoots.add(r);
        }
        Collections.sort(chassisRoots);
        Collections.sort(zeroRoots);
    }

    // ================================================================================
    public void loadDump(File dumpFile) {
        dump = new AtiEntityMIBDump();
        // If fromFile yields null, reload returns at once, and the fields and tree keep what they
        // showed before.
        dump = AtiEntityMIBDump.fromFile(dumpFile.getAbsolutePath());
        reload();
    }

    // ================================================================================
    public void expandAll() {
        if (tree == null) return;
        int numRows = tree.getItemCount();

        // Only top-level items are passed with firstOnes true; primAffectAll recurses to reach
        // deeper levels.
        for (int x=0; x<numRows; x++) {
            TreeItem item = tree.getItem(x);
            primAffectAll(item, true, TREE_EXPAND);
        }
    }

    // ================================================================================
    public void collapseAll() {
        if (tree == null) return;
        int numRows = tree.getItemCount();

        for (int x=0; x<numRows; x++) {
            TreeItem item = tree.getItem(x);
            // Because roots are exempt from collapsing, Collapse All leaves each root open, with
            // its direct children visible but closed.
            primAffectAll(item, true, TREE_COLLAPSE);
        }
    }

    // ================================================================================
    private void primAffectAll(TreeItem item, boolean firstOnes, int whatToDo) {
        if (item == null) return;
        // firstOnes is true only for top-level items, so collapse skips them, while expand applies
        // to every level.
        if (whatToDo == TREE_COLLAPSE) {
            // root nodes shouldn't be collapsed
            if (!firstOnes) item.setExpanded(false);
        } else item.setExpanded(true);

        // Each child is visited with firstOnes false, so the collapse applies from the second
        // level down.
        if (item.getItemCount() > 0) {
            int count = item.getItemCount();
            for (int x=0; x<count; x++) {
                TreeItem child = item.getItem(x);
                primAffectAll(child, false, whatToDo);
            }
        } else return;
    }

    // ================================================================================
    public void widgetSelected(SelectionEvent e) {
        // Events from any other widget are ignored.
        if (e.widget == collapseAll) collapseAll();
        else if (e.widget == expandAll) expandAll();
        else return;
    }

    // ================================================================================

}
