/*
 * Shows the MIB dump database as a tree of folders and dumps, with columns for notes, project
 * count, feature count, size, type, vendor, sysOID and sysDescr, and lets a filter highlight
 * matching rows. reload rebuilds the tree through fillTree and primFillTree, which store each
 * MIBFolder or MIBDump as its item's data. update then walks those items with primUpdateTree,
 * coloring passing dumps green and their folders cyan, counting matches and collecting passing
 * dumps in filterSet. The setFilterFor methods build a Filter and hand it to primSetFilter, which
 * stores it and calls update. widgetSelected routes button, menu and tree events, contextMenu
 * enables menu items for the current selection, and selections are reported to the owning
 * MIBDumpManager through containerSelected.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFOutputWindow;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;
import com.zaldavia.graphics.tools.ma.MIBAnalysis;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The constructor casts its NFApp to MIBDumpManager, so the view can only be built by that
 * application; widgetSelected tells its buttons, menu items and tree apart by comparing the
 * event's widget against the stored fields.
 */
final class MIBContainerView extends NFView  implements SelectionListener{
	
	/**
	 * Column indices for TreeItem text; they must match the order in which constructWidgetsTree
	 * creates the columns, starting with the name column at index 0.
	 */
	public static final int TREE_NAME =0;
	public static final int TREE_NOTES =1;
	public static final int TREE_NUM_PROJECTS =2;
	public static final int TREE_NUM_FEATURES =3;
	public static final int TREE_FILESIZE =4;
	public static final int TREE_FILETYPE =5;
	public static final int TREE_VENDOR =6;
	public static final int TREE_SYSOID =7;
	public static final int TREE_SYSDESCR =8;
	
	/**
	 * Same object as the inherited app, kept with its concrete type for database access, project
	 * counts and selection callbacks.
	 */
	MIBDumpManager mdm;
	
	
	Tree tree;
	TreeColumn lastColumn;
	/**
	 * Last item reported through containerSelected; widgetSelected skips the callback when the
	 * same item is selected again, and clearFilter resets it to null.
	 */
	TreeItem currentSelection;
	Text defFileName;
	
	Text filterText;
	Button clearFilter;
	Button expandHighlightedButton;
	Text filterCount;		// how many matched filter
	/**
	 * Reset by each update; folders that pass folderPasses are counted along with passing dumps,
	 * so the shown count can exceed the number of dumps in filterSet.
	 */
	int numPassingFilter;	
	/**
	 * Null means no filter: update then clears every highlight and reports a count of 0.
	 */
	Filter filter = null;
	/**
	 * Dumps that passed the filter in the last update, in tree order; filterSet() returns this
	 * same list, so callers see it cleared and refilled by each update.
	 */
	ArrayList<MIBDump> filterSet = new ArrayList<MIBDump>(); 
	
	Menu treeMenu;
	MenuItem collapseAll;		
	MenuItem expandHighlighted; 
	MenuItem openFile;
	MenuItem openMIBAnalysis;
	MenuItem extractFeatures;	
	MenuItem compareFeatures;	
	MenuItem whichProjects;		
	MenuItem generateSimulatorDevices; 
	MenuItem generateSeeds;
	MenuItem copyToClipboard;
	MenuItem copySysOIDToClipboard;
	MenuItem copyToTextWindow;
	
	/**
	 * The first tree expansion arms ignoreFirstSelection so that widgetSelected swallows the next
	 * tree selection event; gotFirstSelection keeps that from happening more than once.
	 */
	boolean firstExpandEvent = true;
	boolean ignoreFirstSelection = false;
	boolean gotFirstSelection  = false;
	
	MIBContainerView( NFApp app,  Composite parent){
		super(app,parent,NFWidgetUtils.NF_BORDER);
		mdm = (MIBDumpManager) app;  
		// Fixed width hint of 580 pixels, filling and growing vertically.
		GridData data = new GridData(580, SWT.DEFAULT);
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace=true;
		me.setLayoutData(data);
		me.setLayout(new GridLayout(1,false));
		// The entry rows are built before the tree so they sit above it in the one-column layout.
		constructWidgetsEntry();
		constructWidgetsTree();
	}
	
	private void constructWidgetsEntry(){
		
		// def file label/entry
		Composite labels = new Composite(me,SWT.BORDER);
		labels.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		labels.setLayout(new GridLayout(2,false));
		NFWidgetUtils.addLabelBold(labels,"MIB Dump Hierarchy   ");
		defFileName = new Text(labels,SWT.SINGLE | SWT.LEFT);
		defFileName.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		// Disabled because it only displays the path that defFileSet writes.
		defFileName.setEnabled(false);
		
		
		
		// filter entry/entry
		Composite entry = new Composite(me,SWT.BORDER);
		entry.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		// Five cells in one row: label, filter text, clear button, expand button and match count.
		entry.setLayout(new GridLayout(5,false));
		NFWidgetUtils.addLabel(entry,"Filter: ");
		filterText  = new Text(entry,SWT.SINGLE | SWT.LEFT);
		GridData data = new GridData(SWT.FILL, SWT.DEFAULT,true,false);
		filterText.setLayoutData(data);
		// Display only; primSetFilter writes the filter's toString here.
		filterText.setEnabled(false);
		
		clearFilter=NFWidgetUtils.addPushButton(entry,this,"Clear Filter/Selection",
				"Clear the filter and any table selection");
		clearFilter.setEnabled(true);
		
		expandHighlightedButton=NFWidgetUtils.addPushButton(entry,this,"Expand Highlighted",
				"Expand the tree to see the items passings the filter");
		// Enabled by primSetFilter once a filter exists; clearFilter does not disable it again.
		expandHighlightedButton.setEnabled(false);
		
		filterCount = new Text(entry, SWT.SINGLE | SWT.LEFT | SWT.BORDER | SWT.READ_ONLY);
		data = new GridData(SWT.FILL, SWT.FILL,false, true);
		data.widthHint = 50;
		filterCount.setLayoutData(data);
		// Room for a six-digit match count.
		filterCount.setTextLimit(6);
		filterCount.setText("0" + "  ");
		filterCount.setEnabled(false);
	}
	
	
	private void constructWidgetsTree(){
	
		tree = new Tree(me,  SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL|SWT.MULTI | SWT.FULL_SELECTION);
	    treeStandardSettings(tree);
	    makeTreeFitSetup(tree);
	   
	    treeStandardColumn(tree, MIBContainerView.TREE_NAME,"Folder/Dump Name", 380);
	    
	    treeStandardColumn(tree,MIBContainerView.TREE_NOTES,"N",20,"Notes attached?").
	       setResizable(false);
		treeStandardColumn(tree,MIBContainerView.TREE_NUM_PROJECTS,"#P",30,
		   "Number of Projects").setResizable(false);
		treeStandardColumn(tree,MIBContainerView.TREE_NUM_FEATURES,"#F",30,
				"Number of Features").setResizable(false);
		
		treeStandardColumn(tree, MIBContainerView.TREE_FILESIZE,"Size(MB)", 30);
		treeStandardColumn(tree, MIBContainerView.TREE_FILETYPE,"Type", 30);  
		treeStandardColumn(tree, MIBContainerView.TREE_VENDOR,"Vendor", 100);  
		treeStandardColumn(tree, MIBContainerView.TREE_SYSOID,"SysOID", 100);
		// The SysDescr column is kept as the last column.
		lastColumn = treeStandardColumn(tree, MIBContainerView.TREE_SYSDESCR, "SysDescr", 300);
		treeMenu = new Menu(tree);
		contextMenuSetup(treeMenu);
		tree.setMenu(treeMenu);
		// Menu items are later identified in widgetSelected by comparing the event's widget to
		// these fields.
		collapseAll=addMenuItem(treeMenu, "Collapse All"); 
		expandHighlighted=addMenuItem(treeMenu, "Expand Higlighted");
		
		addMenuSeperator(treeMenu);
		openMIBAnalysis=addMenuItem(treeMenu, "Open file in MIB Analysis...");
		openFile=addMenuItem(treeMenu, "Open file in editor...");
		extractFeatures=addMenuItem(treeMenu, "Extract features from file...");
		whichProjects=addMenuItem(treeMenu, "Which Projects use this dump");
		copySysOIDToClipboard =addMenuItem(treeMenu, "Copy sysOID to clipboard");
		
		addMenuSeperator(treeMenu);
		compareFeatures=addMenuItem(treeMenu, "Compare features between dumps");
		generateSimulatorDevices=addMenuItem(treeMenu, "Generate Simulator Devices...");
		generateSeeds=addMenuItem(treeMenu, "Generate IP List..."); 
		addMenuSeperator(treeMenu);
		
		copyToClipboard=addMenuItem(treeMenu, "Copy to clipboard"); 
		copyToTextWindow=addMenuItem(treeMenu, "Copy to text window...");   
	    
	    // the first expand event marks the first selection on the tree as one to ignore
	    tree.addTreeListener(new TreeListener() {
	    	public void treeCollapsed(TreeEvent event) { }
	    	public void treeExpanded(TreeEvent event) {
	    		expandEvent();
	    	}
	    });	 
	  
	}
	
	
	/** tree only */
	public void expandEvent(){    
		// Only the first expansion counts; later expansions leave the flags unchanged.
		if(firstExpandEvent){
			firstExpandEvent=false;
			ignoreFirstSelection=true;
		}
	} 
	
	
	/** main call to load database */
	void reload(){	
		// After rebuilding, containerSelected(null) clears what the manager shows for the old
		// selection, and the size and type columns are packed to their new contents.
		fillTree();
		mdm.containerSelected(null);
		NFWidgetUtils.packTreeColumn(tree,MIBContainerView.TREE_FILESIZE);
		NFWidgetUtils.packTreeColumn(tree,MIBContainerView.TREE_FILETYPE);
		
	}
	
	private void fillTree(){
		// Cleared first so a reload does not append a second copy of the hierarchy.
		tree.removeAll();
		// A database not yet scanned, as a new root has, leaves the tree empty.
		if (mdm.mibDumpDB.isEmpty()) return;
		
		// A scanned database whose root has no children is reported as an error, and the tree
		// stays empty.
		if (! mdm.mibDumpDB.rootFolder.hasChildren()){
			mdm.error("Database is empty!");
			return;
		}
				
				
		// oneRootFolder ? begin with that  
		if ( mdm.mibDumpDB.rootFolder.hasDumps()){
			primFillTree( mdm.mibDumpDB.rootFolder,null);
			TreeItem rootItem = tree.getItem(0);
			rootItem.setExpanded(true);
			tree.setSelection(rootItem);
			return;
		}  
		
		Iterator<MIBFolder> list = mdm.mibDumpDB.rootFolder.subFolders.iterator();
		while(list.hasNext()){
			MIBFolder childFolder = list.next();
			primFillTree(childFolder,null);
		}
	}
	
	/**
	 * Recursive build: each folder row is bold and shows notes, feature count and total MB, then
	 * gets its subfolders before its dumps, so within a folder child folders come first.
	 * primUpdateTree and the context menu rely on every item's data being a MIBFolder or MIBDump.
	 */
	private void primFillTree(MIBFolder folder,TreeItem parent){
		if(folder==null) return;
		TreeItem folderItem = null;
			
		if(parent == null){
			folderItem = new TreeItem (tree, SWT.NONE);
		}else{
			folderItem = new TreeItem (parent, SWT.NONE);
		}	
		folderItem.setData(folder);
		folderItem.setFont(NFWidgetUtils.fontBold()); 
		if ( folder.hasNotes() ) {
			folderItem.setText(TREE_NOTES,"*");
		}
		if( folder.hasFeatures()){
			folderItem.setText(TREE_NUM_FEATURES,folder.numFeatures() + "");
		}
		
		folderItem.setText(TREE_FILESIZE,folder.totalMBInChildren() + "");
		folderItem.setText(TREE_NAME,folder.name());
		
		if (folder.hasSubfolders()){
			Iterator <MIBFolder> list = folder.subFolders.iterator();
			while(list.hasNext()){
				MIBFolder childFolder = list.next();
				primFillTree(childFolder,folderItem);
			}
		}
		
		if( folder.hasDumps()){
			Iterator <MIBDump> dumps = folder.dumps.iterator();
			while(dumps.hasNext()){
				MIBDump dump = dumps.next();
				
				TreeItem dumpItem = new TreeItem (folderItem, SWT.NONE);
						
				dumpItem.setData(dump);
				
				dumpItem.setText(TREE_NAME,dump.name());
				if ( dump.hasNotes() ) {
					dumpItem.setText(TREE_NOTES,"*");
				}
				
				// Zero projects leaves the #P cell blank rather than showing 0.
				int numProjects = mdm.numProjectsForDump(dump);
				if ( numProjects > 0 ) dumpItem.setText(TREE_NUM_PROJECTS, numProjects + "");
				if( dump.hasFeatures()){
					dumpItem.setText(TREE_NUM_FEATURES,dump.numFeatures() + "");
				}
				// A dump with a known vendor shows its name; otherwise the raw vendorOID is shown.
				if (dump.hasVendor()){
					dumpItem.setText(TREE_VENDOR,dump.vendor.name + "");
				}else{
					dumpItem.setText(TREE_VENDOR,dump.vendorOID + "");
				}
				
				if (dump.isTypeXML()) dumpItem.setText(TREE_FILETYPE,"XML");
				else 	dumpItem.setText(TREE_FILETYPE,"txt");
				
				dumpItem.setText(TREE_FILESIZE,dump.lenghtInMB + "");
				dumpItem.setText(TREE_SYSOID,dump.sysOID()+ "");
				dumpItem.setText(TREE_SYSDESCR,dump.sysDescr()+ "");
			}
		}
	}
	
	
	/**
	 * Refreshes the notes marker on the first selected row only, after its notes may have changed;
	 * the row's data must be a MIBContainer.
	 */
	void updateCurrentSelectionForNotes(){
		TreeItem[] selections = tree.getSelection();
		if (selections==null || selections.length==0) return;
		TreeItem selection = selections[0];
		Object itemObj = selection.getData();
		MIBContainer c = (MIBContainer) itemObj;
		if (c.hasNotes()) {
			selection.setText(TREE_NOTES,"*");
		}  else {
			selection.setText(TREE_NOTES,"");
		}
		tree.redraw();
	}
	
	
	
	/** Main update tree call.  
	 * Needs to handle feature sets, IPHistory named dumps and random OIDs, projects, etc  */
	void update(){
		update(false,false);
	}
	
	/**
	 * collapse closes every visited folder; expandHighlighted opens folders that pass or hold
	 * passing items and closes the rest. Top-level items must hold folders, since primUpdateTree
	 * casts their data to MIBFolder.
	 */
	void update(boolean collapse,boolean expandHighlighted){
		// main entry point
		if(tree==null) return;   	// at startup could be  NULL
		int numRows=tree.getItemCount();
		numPassingFilter=0;
		filterSet.clear();
		
		for (int x = 0; x < numRows; x++) {
			TreeItem containerItem = tree.getItem(x);
			primUpdateTree(containerItem,collapse,expandHighlighted);
		}
		filterCount.setText(numPassingFilter + "");
		
		// Scrolls so the selection stays visible after rows collapse or expand.
		tree.showSelection();
	}
	
	/**
	 * Returns true when the folder itself or any descendant passes. Example: folder A holds
	 * subfolder B with one passing dump and a failing dump of its own; the dump in B turns green,
	 * B returns true, A becomes true, both names turn cyan, and the count is 1 if neither folder
	 * passes on its own.
	 */
	private boolean primUpdateTree(TreeItem folderItem,boolean collapse,boolean expandHighlighted){
		if ( folderItem==null) return false;
		if (collapse) folderItem.setExpanded(false);		 
		
		boolean passesFilter = false;
		MIBFolder folder = (MIBFolder) folderItem.getData();	
		if ( filter != null ){
			if (filter.folderPasses(folder)) {
				passesFilter=true;  
				numPassingFilter++;
			}
		}
				
		if( folderItem.getItemCount() > 0){
			int count = folderItem.getItemCount();
			for(int x=0;x<count;x++){
				TreeItem child =folderItem.getItem(x);
				MIBContainer test = (MIBContainer) child.getData();
				if (test instanceof MIBFolder){
					// The compound assignment always evaluates the recursive call, so nested dumps
					// are still colored, counted and collected after this folder is already known
					// to pass.
					passesFilter |=  primUpdateTree( child,collapse,expandHighlighted);
				} else {
					MIBDump dump = (MIBDump) test;
					if(filter!=null){
						if(filter.dumpPasses(dump)){
							// Dumps are highlighted across the whole row, folders only in the name
							// column.
							child.setBackground(NFWidgetUtils.colorGreen(this));  
							passesFilter = true;
							numPassingFilter++;
							// add to filterSet	 
							filterSet.add(dump);						
						} else {
							// Clears green left over from an earlier filter.
							child.setBackground(null); 
						}
					} else {
						child.setBackground(null);
					}
				}
			}
		} 
		if (passesFilter) {
			setTreeItemBGColor(folderItem,SWT.COLOR_CYAN,TREE_NAME);
			if (expandHighlighted) folderItem.setExpanded(true);
		} else {	
			// Clears cyan left over from an earlier filter.
			folderItem.setBackground(TREE_NAME,null);	
			if (expandHighlighted) folderItem.setExpanded(false);
		}
		return passesFilter;
		
	}
	
	@Override
	public void contextMenu(Event event) {
		if(filter==null){
			expandHighlighted.setEnabled(false);
		}else{
			expandHighlighted.setEnabled(true);
		}
		// With no simulator these stay disabled; the single-selection branch only enables them
		// when a simulator exists.
		if( mdm.mibDumpDB.simulator.isNULL()){
			whichProjects.setEnabled(false);
			generateSimulatorDevices.setEnabled(false);
		}
		
		TreeItem[] selectionList = tree.getSelection();
		TreeItem selection = null;
		// Anything but exactly one selected row, including none, takes the multi-selection path.
		if (selectionList.length != 1 )  {
			contextMenuForMultiSelect(selectionList);
			return;	
		}
		
		// may have been disabled by an earlier multi-selection with folders
		generateSeeds.setEnabled(true);
		copyToClipboard.setEnabled(true);
		copyToTextWindow.setEnabled(true);
		
		selection = selectionList[0];
		// Comparing features is offered for a single folder, not a single dump.
		if(selection.getData() instanceof MIBFolder){
			compareFeatures.setEnabled(true); 
		}else{
			compareFeatures.setEnabled(false);
		}	
		
		if(! mdm.mibDumpDB.simulator.isNULL()){
			generateSimulatorDevices.setEnabled(true);
			if(selection.getData() instanceof MIBDump){
				whichProjects.setEnabled(true);
			}else{
				whichProjects.setEnabled(false);
			}	
		}	
		
		if(selection.getData() instanceof MIBDump){
			openFile.setEnabled(true);
			openMIBAnalysis.setEnabled(true);  
		}else{
			openFile.setEnabled(false);
			openMIBAnalysis.setEnabled(false);
		}
		
		// Extract features is enabled only when all three tests pass: the dump passed the current
		// filter, it is a text dump, not XML, and the filter is a features filter.
		// widgetSelected's cast of the filter to FilterFeatures depends on this.
		if( selection.getData() instanceof MIBDump){
			MIBDump dump = (MIBDump)  selection.getData();
			if ( dump.sysOID().length() > 0 ){
				copySysOIDToClipboard.setEnabled(true);   
			}else{
				copySysOIDToClipboard.setEnabled(false);
			}
			// A row without the green background did not pass the last filter. This depends on
			// primUpdateTree giving every passing dump that background and clearing all others.
			if ( !selection.getBackground().equals(NFWidgetUtils.colorGreen(this))){  
				// does not pass filter
				extractFeatures.setEnabled(false);
				return;
			}
			if ( dump.isTypeXML()) {
				extractFeatures.setEnabled(false);
				return;
			}
			if ( filter==null || filter.isFeaturesFilter() == false){
				extractFeatures.setEnabled(false);
				return;
			}
			extractFeatures.setEnabled(true);  
			
		} else {
			extractFeatures.setEnabled(false);
			copySysOIDToClipboard.setEnabled(false);
		}
		
	}
	
	/**
	 * Single-item actions are always disabled here; the group actions depend on whether any
	 * selected row is a folder.
	 */
	private void contextMenuForMultiSelect(TreeItem[] selectionList){
		openFile.setEnabled(false);
		openMIBAnalysis.setEnabled(false);
		extractFeatures.setEnabled(false);
		whichProjects.setEnabled(false);
		copySysOIDToClipboard.setEnabled(false);
		boolean haveFolder=false;
		
		for(int x=0;x<selectionList.length;x++){
			Object o = selectionList[x].getData();
			if(o instanceof MIBFolder){
				haveFolder=true;
			}
		}
		// One folder in the selection disables every group action; only selections made entirely
		// of dumps keep them.
		if(haveFolder){
			generateSimulatorDevices.setEnabled(false);
			compareFeatures.setEnabled(false); 
			generateSeeds.setEnabled(false);
			copyToClipboard.setEnabled(false);
			copyToTextWindow.setEnabled(false);
			return;
		}else{
			if(! mdm.mibDumpDB.simulator.isNULL()){
				generateSimulatorDevices.setEnabled(true);
			}
			compareFeatures.setEnabled(true); 
			generateSeeds.setEnabled(true);
			copyToClipboard.setEnabled(true);
			copyToTextWindow.setEnabled(true);
		}
	}
	
	public void widgetSelected(SelectionEvent e) {
		
		// Buttons and expand or collapse commands are handled before the selection is read, since
		// they need none.
		if (e.widget == clearFilter) {
			clearFilter();
			return;
		}
		if (e.widget == collapseAll) {
			update(true,false);
			return;
		}
		if (e.widget == expandHighlighted || e.widget == expandHighlightedButton) {
			update(false,true);
			return;
		}
		
		if (e.widget == tree) {
			// Swallows the one selection event that follows the first expansion, clearing the flag
			// so it is not armed again.
			if(ignoreFirstSelection && !gotFirstSelection){ 
				gotFirstSelection = true;
				ignoreFirstSelection = false;
				e.doit = false;   
				return;
			}
			
		}
		
		
		TreeItem[] selections = tree.getSelection();
		TreeItem selection = null;
		Object itemObj=null;
		MIBFolder selectedFolder = null;
		MIBDump  selectedDump = null; 
		// No selection tells the manager to show nothing.
		if(selections.length==0){
			currentSelection = null;
			mdm.containerSelected(null);
			return;
		}
		
		// Several rows are merged into a temporary MIBFolder named multiSelect, with features
		// built over all of them, so folder actions such as compare, seeds and copy get the
		// combined set; the first row stands in for the selection in the guard below.
		if (selections.length != 1 ){
			selection = selections[0];  // keep guard from returning if same index ( from OTHER table )
			// need to combine all selections into a MIBFolder
			MIBFolder temp =  new MIBFolder("multiSelect");
			for(int x=0;x<selections.length;x++){
				temp.addChildQuietly((MIBContainer) selections[x].getData() );
			}
			temp.buildFeatures();
			itemObj=temp;
		} else {	
		    selection = selections[0];
			itemObj = selection.getData();
		}
			
		
		
		// From here each menu action returns after running, so a menu click never changes the
		// current selection.
		if (e.widget == generateSimulatorDevices)    {  
			if (mdm.mibDumpDB.simulator==null) {
				mdm.error("No simulator defined - load database or scan simulator XML");
				return;
			}
			if(itemObj instanceof MIBFolder){
				generateDevices( (MIBFolder) itemObj);
			}
			if(itemObj instanceof MIBDump){
				generateDevice( (MIBDump) itemObj);
			}
			return;
		} 
		
		if (e.widget == openFile){  
			selectedDump = (MIBDump) itemObj;
			// Files at or above the preferred size in MB need a yes answer before opening.
			int warningSize = nfApp.getPreferenceAsInt(MIBDumpManager.PREF_FILEWARNING);
			if ( selectedDump.lenghtInMB >= warningSize){
				if ( nfApp.yesNo("Are you sure you want to open this " + selectedDump.lenghtInMB + "MB file?") == false) return;
			}
			nfApp.externalEdit(selectedDump.getFilename());    
			return;
		} 
		if (e.widget == openMIBAnalysis){  
			selectedDump = (MIBDump) itemObj;
			openMIBAnalysis(selectedDump);
			return;	
		}
		if (e.widget == extractFeatures)    {  
			selectedDump = (MIBDump) itemObj;
			// Safe to cast only because contextMenu enables this item solely under a features
			// filter.
			FilterFeatures f = (FilterFeatures) filter;
			new ExtractorWindow(mdm,selectedDump,f.features()).openWindow();
			return;
		} 
		
		if (e.widget == compareFeatures)    {  
			selectedFolder = (MIBFolder) itemObj;
			mdm.compareFeatures(selectedFolder);
			return;
		}
		
		if (e.widget == generateSeeds)    {  
			if (itemObj instanceof MIBFolder){
				generateSeeds( (MIBFolder) itemObj);
			}
			if (itemObj instanceof MIBDump){
				generateSeeds( (MIBDump) itemObj);
			}
			return;
		}
		
		if (e.widget == copyToClipboard)    {  
			if (itemObj instanceof MIBFolder){
				copyToClipboard( (MIBFolder) itemObj);
			}
			if (itemObj instanceof MIBDump){
				copyToClipboard( (MIBDump) itemObj);
			}
			return;
		}
		if (e.widget == copySysOIDToClipboard)    {  
			selectedDump = (MIBDump) itemObj;
			nfApp.copyToClipboard(selectedDump.sysOID());
			return;
		}
		if (e.widget == copyToTextWindow )    {  
			if (itemObj instanceof MIBFolder){
				copyToTextWindow( (MIBFolder) itemObj);
			}
			if (itemObj instanceof MIBDump){
				copyToTextWindow( (MIBDump) itemObj);
			}
			return;
		}
		
		if (e.widget == whichProjects)    {  
			mdm.showSimulatorProjectsWithDump( (MIBDump) itemObj);
		}
		
		
		
		// Reselecting the same row does not notify the manager again.
		if(selection == currentSelection) return;
		currentSelection = selection;
		gotFirstSelection  = true;
		
		if(itemObj instanceof MIBFolder){  
			selectedFolder = (MIBFolder) itemObj;
			mdm.containerSelected(selectedFolder);
		}
		if(itemObj instanceof MIBDump){
			selectedDump = (MIBDump) itemObj;
			mdm.containerSelected(selectedDump);
		}
	}
	
	
	
	/**
	 * Sends the dump file, plus the OID of the first selected feature or null, to MIB Analysis
	 * when it has a database; any exception reports an error and calls clearMIBAnalysis on the
	 * manager.
	 */
	private void openMIBAnalysis(MIBDump dump){
		MIBAnalysis vma = mdm.getMIBAnalysis();
		try{
			if(vma.hasDBLoaded()){
				// pass the selected feature's OID to MIB Analysis
				MIBFeature f = mdm.featuresView.getFirstSelectedFeature();
				String oid = null;
				if ( f != null ){
					oid = f.oidString();
				}
				vma.analyzeDumpFromMDM(dump.getFilename(),oid);
			} else {
				nfApp.error("MIB Analysis has no database.  You may need to " + 
				   "scan some MIBs definitions or load an existing database");
				   
			}
		} catch (Exception e){
			nfApp.error("Error - unable to communicate with MIB Analysis");
			mdm.clearMIBAnalysis();
		}
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	ArrayList<MIBDump> filterSet(){
		return filterSet;
	}
	
	void clearFilter(){
		// Does nothing when there is neither filter nor selection; otherwise the follow-up update
		// clears all highlights and shows a count of 0.
		if (filter==null && currentSelection==null) return;
		filter=null;
		filterText.setText("");
		tree.deselectAll();
		
		currentSelection = null;
		mdm.containerSelected(null);
		update();
	}
	
	/**
	 * The filter must be non-null, since its toString is shown at once; update then applies it to
	 * every row.
	 */
	private void primSetFilter(Filter inFilter){
		filter = inFilter;
		filterText.setText(filter.toString());
		clearFilter.setEnabled(true);
		expandHighlightedButton.setEnabled(true);
		update();
	}
	void setFilterForRandomOID(FilterRandomOID  filter){
		primSetFilter(filter);
	}
	
    void setFilterForNewStuff(FilterNewStuff  filter){
    	primSetFilter(filter);
	}
    
	void setFilterForFeatures(ArrayList<MIBFeature> list,boolean hasIt){
		FilterFeatures temp =  new FilterFeatures();
		temp.featureAddAll(list);
		// When hasIt is false the filter is inverted with setNOT, to pass dumps lacking the
		// features.
		if (! hasIt) temp.setNOT();
		primSetFilter(temp);
	}
	
	void setFilterForNotTranslated(){
		FilterVendor temp =  new FilterVendor();
		temp.setNotTranslated();
		primSetFilter(temp);
	}
	
	void setFilterForFileName(String contains){
		FilterFileName temp =  new FilterFileName();
		temp.setContains(contains);
		primSetFilter(temp);
	}
	
	void setFilterForNotes(String contains){
		FilterNotes temp =  new FilterNotes();
		temp.setContains(contains);
		primSetFilter(temp);
	}
	
	void setFilterForSysDescr(String contains){
		FilterSysDescriptor  temp =  new FilterSysDescriptor();
		temp.setContains(contains);
		primSetFilter(temp);
	}
	
	void setFilterForSysOID(String contains){
		FilterSysOID  temp =  new FilterSysOID();
		temp.setContains(contains);
		primSetFilter(temp);
	}
	
	void setFilterForSimulatorProject(SimulatorProject p){
		FilterSimulatorProject temp =  new FilterSimulatorProject(p);
		primSetFilter(temp);
	}

	/** Passes the dumps that no project in the simulator view holds. */
	void setFilterForNoSimulatorProject(){
		// Passes a dump when numProjectsForDump is 0, the same count primFillTree shows in the #P
		// column.
		primSetFilter(new Filter() {
			public String toString() { return "Dumps not in any project"; }
			boolean isEmpty() { return false; }
			boolean evaluate(MIBDump dump) { return mdm.numProjectsForDump(dump) == 0; }
		});
	}
	 
	
	void expandHighlighted(){
		// same as expand button
		update(false,true);
	}
	
	private void generateDevices( MIBFolder folder){
		// The simulator builds the text, and an NFOutputWindow shows it titled with the folder
		// name.
		String text = mdm.mibDumpDB.simulator.generateDevicesForFolder(folder);
		new NFOutputWindow(mdm,text,"Generated Devices For Folder: " + folder.name());
	}
	
	private void generateDevice(MIBDump dump){
		String text = mdm.mibDumpDB.simulator.generateDeviceForDump(dump);
		new NFOutputWindow(mdm,text,"Generated Devices For Dump: " + dump.name());
	}
	
	private void generateSeeds( MIBFolder folder){
		String text = mdm.mibDumpDB.simulator.generateSeedsForFolder(folder);
		new NFOutputWindow(mdm,text,"IPs For Folder: " + folder.name());
	}
	
	private void generateSeeds( MIBDump dump){
		String text = mdm.mibDumpDB.simulator.generateSeedsForDump(dump);
		new NFOutputWindow(mdm,text,"IP For Dump: " + dump.name());
	}
	
	
	/**
	 * One header line, then one tab-separated name, sysOID and sysDescr line per dump held
	 * directly in the folder; subfolder dumps are not included. Example: folder lab with dumps a
	 * and b gives Folder - lab, then a line for a, then a line for b.
	 */
	private String clipboardText(MIBFolder folder){
		StringBuffer buf = new StringBuffer(1000);
		buf.append("Folder" + " - ");   
		buf.append(folder.name());
		 buf.append("\n");
		if(folder.hasDumps()){
			Iterator<MIBDump> d = folder.dumps();
			while(d.hasNext()){
				MIBDump dump = d.next();
				buf.append( clipboardText(dump));
				buf.append("\n");
			}
		}else{
			buf.append("\tFolder has no dumps" + "\n");
		}
		return buf.toString();
	}
	
	private void copyToClipboard( MIBFolder folder){
		nfApp.copyToClipboard( clipboardText(folder));
	}
	
	private void copyToTextWindow( MIBFolder folder){
		new NFOutputWindow(nfApp,clipboardText(folder),"Clipboard text",true);
	}
	
	private String clipboardText(MIBDump dump){
		return dump.name() + "\t" + dump.sysOID() + "\t" + dump.sysDescr();
	}
	
	private void copyToClipboard( MIBDump dump){
		nfApp.copyToClipboard( clipboardText(dump));
	}
	
	private void copyToTextWindow( MIBDump dump){
		new NFOutputWindow(nfApp,clipboardText(dump),"Clipboard text",true);
	}
	
	
	
	void defFileSet(File defFile){
		// Null means no default definition file is chosen, and says so in the field.
		if(defFile==null){
			defFileName.setText("No default definition file selected");
		}else {
			defFileName.setText("Default definition file: " + defFile.getAbsolutePath());
		}
	}

}
