/*
 * Shows the simulator's folders and projects as an SWT tree with device and duplicate counts, and
 * handles its context menu and double clicks. reload picks the database's simulator, or a
 * SimulatorNull placeholder when there is none, then rebuilds the whole tree from the root folder.
 * Each tree item carries its SimulatorFolder or SimulatorProject as data, which the menu,
 * double-click and dump-search code read back. Viewing or creating a project hands it to the
 * detail view and switches to the detail tab. Dump searches walk the tree items rather than the
 * model, so they see only what the tree currently holds.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFTextInputDialog;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Tree of all simulator project folders and projects.
 */
final class SimulatorView extends NFView implements SelectionListener,
    MouseListener {

	public static final String	TAB_TEXT            = "Simulator";

	/** Column indices in tree */
	public static final int		TREE_NAME           = 0;							// folders and projects
	public static final int		TREE_NUM_DEVICES		= 1;							// devices found in projects
	public static final int		TREE_NUM_DUPS				= 2;							// duplicate device counts

	/**
	 * The app cast to MIBDumpManager; it supplies the dump database and the detail view this tree
	 * drives.
	 */
	MIBDumpManager										mdm;
	Tree                        tree;
	Menu                        treeMenu;
	MenuItem                    dumpsInProject;
	MenuItem                    viewProject;
	MenuItem                    newProject;

	/**
	 * Simulator shown last; reload compares the database's simulator against it to decide whether
	 * a reload is needed.
	 */
	Simulator										simulator;
	MIBContainer                container;

	SimulatorView(NFApp app, Composite parent) {
	  super(app, parent, NFWidgetUtils.NF_BORDER);
		// The cast requires the app to be a MIBDumpManager; any other NFApp throws
		// ClassCastException here.
		mdm= (MIBDumpManager) app;
		me.setLayout(new GridLayout(1, false));
		constructWidgetsTree();
	}

	private void constructWidgetsTree() {
	  // MULTI permits several selected rows, but the menu handlers act on a single item.
	  tree = new Tree(me, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		treeStandardSettings(tree);
		makeTreeFitSetup(tree);

		// Column positions must match the TREE_* constants used with setText.
		treeStandardColumn(tree, TREE_NAME, "Project Folder/Name", 300, "Project folder/name");
		treeStandardColumn(tree, TREE_NUM_DEVICES, "# Devices", 50, "# Devices Defined (# Dumps Missing)");
		treeStandardColumn(tree, TREE_NUM_DUPS, "# Dups", 40, "# Duplicate dump file name usages");

		treeMenu = new Menu(tree);
		contextMenuSetup(treeMenu);
		tree.setMenu(treeMenu);
		viewProject = addMenuItem(treeMenu, "View Project");
		dumpsInProject = addMenuItem(treeMenu, "Which dumps are in this project");
		new MenuItem (treeMenu, SWT.SEPARATOR);
		newProject = addMenuItem(treeMenu, "New Project...");

		// Has to run after the menu items exist, because reload may disable them.
		reload();
	}

	/** Reset to reflect underlying data */
	void reload() {
		// With no database or no simulator, a placeholder fills the tree and every menu entry is
		// disabled.
		if (mdm.mibDumpDB == null || mdm.mibDumpDB.simulator == null) {
			simulator = new SimulatorNull();
			simulator.reload(mdm.mibDumpDB);
			newProject.setEnabled(false);
			dumpsInProject.setEnabled(false);
			viewProject.setEnabled(false);
		} else {
			// The simulator is reloaded only when the database now holds a different object, so
			// calls that find the same simulator skip its reload.
			Simulator temp = simulator;
			simulator = mdm.mibDumpDB.simulator;
			if (temp != simulator)
				simulator.reload(mdm.mibDumpDB);
		}
		fillTree();
		NFWidgetUtils.packTree(tree);
	}

	/** Start the recursive filling of the tree */
	private void fillTree() {
		// Old rows are removed first; otherwise each refill would add a second copy of the tree.
		tree.removeAll();
		primFillTree(simulator.rootFolder(), null);
	}

	/** Recursively fill the tree with all folders/projects */
	private void primFillTree(SimulatorFolder folder, TreeItem parent) {
		// A null folder adds nothing, leaving the tree empty.
		if (folder == null)
			return;
		TreeItem folderItem = null;
		// Top-level items attach to the tree itself, nested ones to their parent row.
		if (parent == null)
			folderItem = new TreeItem(tree, SWT.NONE);
		else
			folderItem = new TreeItem(parent, SWT.NONE);
		folderItem.setData(folder);
		// Let's make folders look different...
		folderItem.setFont(NFWidgetUtils.fontBold());
		folderItem.setText(TREE_NAME, folder.name());
		// Subfolders are added before projects, so folders are listed first under each parent.
		if (folder.hasSubfolders()) {
			@SuppressWarnings("unchecked")
      Iterator<SimulatorFolder> list = folder.subFolders.iterator();
			while (list.hasNext()) {
				SimulatorFolder childFolder = list.next();
				primFillTree(childFolder, folderItem);
			}
		}
		if (folder.hasProjects()) {
			@SuppressWarnings("unchecked")
      Iterator<SimulatorProject> projects = folder.projects.iterator();
			while (projects.hasNext()) {
				SimulatorProject project = projects.next();
				TreeItem projectItem = new TreeItem(folderItem, SWT.NONE);
				projectItem.setData(project);
				projectItem.setText(TREE_NAME, project.name());
				// Example: a project with 5 devices, 2 of them missing, shows "5 (2)", and that
				// cell turns bold red.
				String numDevices = "" + project.numDevices();
				if (project.hasMissingDevices())
					numDevices += " (" + project.numDevicesMissing() + ")";
				projectItem.setText(TREE_NUM_DEVICES, numDevices);
				if (project.hasMissingDevices()) {
					projectItem.setFont(TREE_NUM_DEVICES, NFWidgetUtils.fontBold());
					projectItem.setForeground(TREE_NUM_DEVICES, display().getSystemColor(
					    SWT.COLOR_RED));
				}
				// The duplicates cell stays blank when the count is zero.
				if (project.numDuplicates > 0) {
					String numDups = "" + project.numDuplicates();
					projectItem.setText(TREE_NUM_DUPS, numDups);
				}
			}
		} // has projects
		// Only the root row starts expanded; nested folders open collapsed.
		if (parent == null)
			folderItem.setExpanded(true);
	} // primFillTree

	/** Right-clicked tree - set menus appropriately */
	public void contextMenu(Event event) {
		TreeItem[] selections = tree.getSelection();
		// With nothing selected, all three menu entries are disabled.
		if (selections.length == 0) {
			newProject.setEnabled(false);
			dumpsInProject.setEnabled(false);
			viewProject.setEnabled(false);
			return;
		}
		// This currently is set up for single selection...
		TreeItem selection = selections[0];
		Object itemObj = selection.getData();
		// The cast relies on every row's data being a SimulatorContainer, as set by primFillTree
		// and the new-project code.
		SimulatorContainer c = (SimulatorContainer) itemObj;
		if (c instanceof SimulatorFolder) {
			// The placeholder of a missing simulator takes no projects.
			newProject.setEnabled(!(simulator instanceof SimulatorNull));
			dumpsInProject.setEnabled(false);
			viewProject.setEnabled(false);
		} else {
			// Projects offer view and dump filtering; new projects can only be created from a
			// folder.
			newProject.setEnabled(false);
			dumpsInProject.setEnabled(true);
			viewProject.setEnabled(true);
		}
	} // contextMenu

	/** Switch to the Detail view for the specified project */
	private void viewProject(SimulatorProject project) {
		// Unsaved edits in the detail view are dropped only after the user confirms.
		if (mdm.simulatorDetailView.saveNeeded)
			if (!mdm.continueAction("Project has changed - lose edits?"))
				return;
		// The project is set before reload so the detail view loads this one, and then its tab is
		// selected.
		mdm.simulatorDetailView.project = project;
		mdm.simulatorDetailView.reload();
		mdm.mibContainerDetail.setSelection(mdm.detailViewIndex);
	} // viewProject

	/** Respond to tree context menu selection */
	public void widgetSelected(SelectionEvent e) {
		TreeItem selection = getSingleSelection(tree);
		if (selection == null)
			return;

		Object itemObj = selection.getData();
		SimulatorContainer c = (SimulatorContainer) itemObj;
		// Creating a project updates the folder model, writes the empty project file through the
		// simulator, opens it in the detail view, then adds a single row instead of refilling the
		// tree.
		if (e.widget == newProject) {
			SimulatorFolder f = null;
			if (c instanceof SimulatorFolder)
				f = (SimulatorFolder) c;
			else {
				// With a project selected, the new project goes into its parent folder and its row
				// is added under the parent row.
				SimulatorProject p = (SimulatorProject) c; // project
				f = p.parent();
				selection = selection.getParentItem();
			}
			// Cancelling the dialog or entering an empty name creates nothing.
			String projectName = new NFTextInputDialog(mdm).setTitle(
			    "Enter new project name").setContent("").open();
			if (projectName == null || projectName.length() == 0)
				return;
			// The simulator's suffix is appended, so with a ".prj" suffix the name core becomes
			// core.prj.
			SimulatorProject newProject = new SimulatorProject(projectName
			    + simulator.projectSuffix());
			f.addChild(newProject);
			simulator.createEmptyProject(mdm, newProject);
			// Now switch to the detail tab
			mdm.simulatorDetailView.project = newProject;
			mdm.simulatorDetailView.reload();
			mdm.mibContainerDetail.setSelection(mdm.detailViewIndex);

			TreeItem newItem = new TreeItem(selection, SWT.NONE);
			newItem.setData(newProject);
			newItem.setText(TREE_NAME, newProject.name());
			// A new project starts with no devices.
			newItem.setText(TREE_NUM_DEVICES, "0");
		}
		// After a project was created beside a selected project, control reaches the checks below,
		// but the event matches neither item, so nothing more happens.
		if (c instanceof SimulatorFolder)
			return;
		SimulatorProject project = (SimulatorProject) c; // project
		if (e.widget == viewProject)
			viewProject((SimulatorProject) c);
		else if (e.widget == dumpsInProject)
			mdm.setFilterForSimulatorProject(project);
	} // widgetSelected

	/**
	 * Loop over projects looking for what uses a particular dump
	 * 
	 * @param d
	 *          Dump to look for
	 */
	public int numProjectsForDump(MIBDump d) {
		if (tree == null)
			return 0;
		int numProjects = 0;
		// RUN through top-level folders
		int numRows = tree.getItemCount();
		// Each project whose dumpList holds the dump counts once, however many of its devices use
		// it.
		for (int x = 0; x < numRows; x++) {
			TreeItem groupItem = tree.getItem(x);
			numProjects += primNumProjectsForDump(groupItem, d);
		}
		return numProjects;
	} // numProjects

	/** Recursive part of numProjectsForDump */
	private int primNumProjectsForDump(TreeItem current, MIBDump dump) {
		int total = 0;
		Object itemObj = current.getData();
		// Project rows are leaves and give 0 or 1.
		if (itemObj instanceof SimulatorProject) {
			SimulatorProject p = (SimulatorProject) itemObj;
			boolean hasDump = p.hasDump(dump);
			if (hasDump)
				return 1;
			return 0;
		}
		// Folder rows sum their children; an empty folder gives 0.
		if (current.getItemCount() > 0) { // Holds sub-items...
			int count = current.getItemCount();
			for (int y = 0; y < count; y++) {
				TreeItem item = current.getItem(y);
				total += primNumProjectsForDump(item, dump);
			}
			return total;
		} // has sub-items
		return total;
	} // numProjects

	/**
	 * Loop over projects looking for what uses a particular dump. If a folder
	 * ends up with children that have it, then the folder ends up expanded, with
	 * the children highlighted. Otherwise the folder stays collapsed.
	 * 
	 * @param d
	 *          Dump to look for
	 */
	void highlightSimulationsWithDump(MIBDump d) {
		if (tree == null)
			return;
		// Clears any earlier selection before the search.
		tree.deselectAll();
		// RUN through top-level folders
		int numRows = tree.getItemCount();
		for (int x = 0; x < numRows; x++) {
			TreeItem groupItem = tree.getItem(x);
			boolean highlightedOne = primHighlightSimulationsWithDump(groupItem, d);
			// Top-level folders open only when some project under them holds the dump, otherwise
			// they close.
			if (highlightedOne)
				groupItem.setExpanded(true);
			else
				groupItem.setExpanded(false);
		}
	} // highlightSimulationsWithDump

	/**
	 * Recursive part of highlightSimulationsWithDump<br>
	 * Make sure to turn background of project entries without the dump back to the default
	 */
	private boolean primHighlightSimulationsWithDump(TreeItem current, MIBDump dump) {
		Object itemObj = current.getData();
		if (itemObj instanceof SimulatorProject) {
			SimulatorProject p = (SimulatorProject) itemObj;
			boolean hasDump = p.hasDump(dump);
			// Projects holding the dump turn green; the rest are reset to the default background
			// so marks from a previous search are cleared.
			if (hasDump)
				current.setBackground (display().getSystemColor(SWT.COLOR_GREEN));
			else
				current.setBackground(null);
			return hasDump;
		}
		boolean highlightedOne = false;
		if (current.getItemCount() > 0) { // Holds sub-items...
			int count = current.getItemCount();
			for (int y = 0; y < count; y++) {
				TreeItem item = current.getItem(y);
				// The |= operator still visits and recolors every child after a match, where ||
				// would stop evaluating at the first true.
				highlightedOne |= primHighlightSimulationsWithDump(item, dump);
			}
		} // has sub-items
		// A folder opens only if some descendant project matched, so the path down to each match
		// ends up expanded.
		if (highlightedOne)
			current.setExpanded(true);
		else
			current.setExpanded(false);
		return highlightedOne;
	} // primHighlightSimulationsWithDump

	/**
	 * Only double clicks act on the tree; press and release are ignored.
	 */
	public void mouseDown(MouseEvent e) { }

	public void mouseUp(MouseEvent e) { }

	public void mouseDoubleClick(MouseEvent e) {
		TreeItem selection = getSingleSelection(tree);
		if (selection == null)
			return;

		Object itemObj = selection.getData();
		// Double-clicking a folder does nothing; a project opens in the detail view.
		if (itemObj instanceof SimulatorFolder)
			return;
		if (itemObj instanceof SimulatorProject)
			viewProject((SimulatorProject) itemObj);
	} // mouseDoubleClick

} // SimulatorView
