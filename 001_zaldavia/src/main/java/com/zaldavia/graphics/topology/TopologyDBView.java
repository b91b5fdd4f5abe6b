/*
 * Shows each discovery definition as a bold top-level row of a multi-select tree, with its
 * versions as bold child rows, filling the name, who, when and comment columns. reload rebuilds
 * the rows from DiscoveryDefinition.getDefinitions(), passes null to the owning TopologyCompare's
 * discoveryInstance, and then sizes the Who and When columns to the new text. Read failures go to
 * the app's error method and stop the fill, so the tree stays empty or partly filled. A
 * tree-expand listener sets a one-shot flag on the first expansion.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;
import com.zaldavia.topology.core.DiscoveryDefinition;
import com.zaldavia.topology.core.DiscoveryInstance;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TopologyDBView extends NFView implements SelectionListener {
    /**
     * Column indexes used both when the columns are created and when each row's texts are set, so
     * they must match the creation order in constructWidgetsTree.
     */
    public static final int TREE_NAME = 0;
    public static final int TREE_CREATEDBY = 1;
    public static final int TREE_CREATEDWHEN = 2;
    public static final int TREE_COMMENT = 3;

    /**
     * The owning app, cast in the constructor; it receives error messages and the null instance
     * passed on reload.
     */
    TopologyCompare tc;
	Tree tree;
	TreeColumn lastColumn;
	TreeItem currentSelection;

	Menu treeMenu;
	MenuItem test;

	/**
	 * Stays true only until the first tree expansion.
	 */
	boolean firstExpandEvent = true;

	boolean ignoreFirstSelection = false;
	boolean gotFirstSelection = false;


	//=========================================================================
	//= S E T U P   T H E   B A S I C   V I E W  ==============================
    //=========================================================================
	TopologyDBView(NFApp app, Composite parent) {
		super(app, parent, NFWidgetUtils.NF_BORDER);

		// The cast throws ClassCastException if this view is placed in an app other than a
		// TopologyCompare.
		tc = (TopologyCompare)app;

		// A width hint of 580 pixels with default height; the view fills and grabs the spare
		// vertical space of its parent.
		GridData data = new GridData(580, SWT.DEFAULT);
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		me.setLayoutData(data);
		me.setLayout(new GridLayout(1, false));

		constructWidgetsTree( );
	}


	//=========================================================================
	//=========================================================================
	//=========================================================================
	private void constructWidgetsTree( ) {

		// MULTI lets several rows be selected at once; FULL_SELECTION highlights the whole row,
		// not just the name cell.
		tree = new Tree(me, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		treeStandardSettings(tree);
		makeTreeFitSetup(tree);

		//	Make the columns ...
		treeStandardColumn(tree, TREE_NAME, "Discovery Name/Version", 380);
		// Who and When start narrow; reload packs columns 1 and 2 to fit their contents.
		treeStandardColumn(tree, TREE_CREATEDBY, "Who", 20, "Who create this");
		treeStandardColumn(tree, TREE_CREATEDWHEN, "When", 30, "When was this created");
		lastColumn = treeStandardColumn(tree, TREE_COMMENT, "Comment", 300);

		//	Make the context menu ..
		treeMenu = new Menu(tree);
		contextMenuSetup(treeMenu);
		tree.setMenu(treeMenu);
		test = addMenuItem(treeMenu, "Test");

		// Only expansion matters here; collapsing does nothing.
		tree.addTreeListener(new TreeListener() {
			public void treeExpanded(TreeEvent event) {
				expandEvent();
			}
			public void treeCollapsed(TreeEvent event) { }
	    });
	}


	//=========================================================================
	//=========================================================================
	//=========================================================================
	public void expandEvent( ) {
		//	On the first expansion, flag that the next selection is to be ignored
		if (this.firstExpandEvent) {
			// Cleared at once, so later expansions leave ignoreFirstSelection untouched.
			this.firstExpandEvent = false;
			this.ignoreFirstSelection = true;
		}
	}


	//=========================================================================
	//=========================================================================
	//=========================================================================
    void reload( ) {
    	// The columns are packed after fillTree so their widths match the rows just added.
    	fillTree();
    	tc.discoveryInstance(null);
    	// Indexes 1 and 2 are TREE_CREATEDBY and TREE_CREATEDWHEN.
    	NFWidgetUtils.packTreeColumn(tree, 1);
    	NFWidgetUtils.packTreeColumn(tree, 2);
    }

    //=========================================================================
    //===== FILL TREES ========================================================
    //=========================================================================
    private void fillTree( ) {
    	// Clearing first means repeated reloads never duplicate rows, and an early return below
    	// leaves the tree empty.
    	tree.removeAll();
    	DiscoveryDefinition def = null;

    	ArrayList<DiscoveryDefinition> discoveryDefinitions = null;
    	try {
    		discoveryDefinitions = DiscoveryDefinition.getDefinitions();

    	} catch (Exception e) {
    		// A failure reading the definitions leaves the tree empty.
    		tc.error("Unable to read discovery definitions: " + e);
    		return;
    	}
    	// A null list and an empty list are treated alike: one error message and no rows.
    	if (discoveryDefinitions == null || discoveryDefinitions.isEmpty()) {
    		tc.error("No discovery definitions defined");
    		return;
    	}

    	for (int x=0; x < discoveryDefinitions.size(); x++) {
    		def = discoveryDefinitions.get(x);

    		TreeItem folderItem = new TreeItem(tree, SWT.NONE);
    		// The row's data is the DiscoveryDefinition itself; child rows hold DiscoveryInstance
    		// objects, so the data type tells the two levels apart.
    		folderItem.setData(def);
    		folderItem.setFont(NFWidgetUtils.fontBold());
    		folderItem.setText(TREE_NAME, def.getName());
    		folderItem.setText(TREE_CREATEDBY, def.getCreatedBy());
    		folderItem.setText(TREE_CREATEDWHEN, def.getCreatedWhen());
    		folderItem.setText(TREE_COMMENT, def.getComment());

    		// Versions are added right after their definition's row, as its children.
    		fillTreeVersions(def, folderItem);
    	}
    }

    //=========================================================================
    //=========================================================================
    //=========================================================================
    private void fillTreeVersions(DiscoveryDefinition def, TreeItem parent) {
    	// A null definition gets no child rows.
    	if (def == null)
    		return;

    	ArrayList<DiscoveryInstance> instances = null;
    	try {
    		instances = def.getVersions();

    	} catch (Exception e) {
    		// A failure here skips only this definition's versions; fillTree goes on to the next
    		// definition.
    		tc.error("Unable to read the versions of " + def.getName() + ": " + e);
    		return;
    	}

    	for (int x=0; x < instances.size(); x++) {
    		DiscoveryInstance instance = instances.get(x);

    		// Child rows use the same bold font as their parent definition row.
    		TreeItem folderItem = new TreeItem(parent, SWT.NONE);
    		folderItem.setData(instance);
    		folderItem.setFont(NFWidgetUtils.fontBold());
    		folderItem.setText(TREE_NAME, instance.getName());
    		folderItem.setText(TREE_CREATEDBY, instance.getCreatedBy());
    		folderItem.setText(TREE_CREATEDWHEN, instance.getCreatedWhen());
    		folderItem.setText(TREE_COMMENT, instance.getComment());
    	}
    }


    //=========================================================================
    //=========================================================================
    //=========================================================================
    public void widgetSelected(SelectionEvent e) {
	}
}
