/*
 * Base for the polling tree views: builds an eight-column SWT tree inside the view, renders a
 * group and its interfaces as rows, and sends tree and context-menu selections to the
 * PollingAnalysis, which is the app cast on construction. Subclasses supply the first column
 * header, whether the find menu exists, and their own fillTree, executeFind and
 * focusOnSelectedInterface; the versions here only clear the tree or report that the action is not
 * implemented. The find flow keeps state between calls: findStr prefills the next dialog, and
 * findInt, parsed from it, is what subclass find code compares against.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsGroup;
import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsInterface;
import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFTextInputDialog;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Base class for views that display a tree of data
 */
public abstract class PollingTreeView extends NFView implements SelectionListener {

	/**
	 * Column indexes used both when the columns are created in constructWidgetsTree and for every
	 * setText on rows, so the creation order must match these values.
	 */
	public static final int TREE_OBJECT = 0;
	public static final int TREE_CLUSTER = 1;
	public static final int TREE_MATCH = 2;
	public static final int TREE_NUMINT = 3;
	public static final int TREE_HS = 4;
	public static final int TREE_CON = 5;
	public static final int TREE_TLD = 6;
	public static final int TREE_NP = 7;
	
	PollingAnalysis analysis;
	Tree tree;
	
	Menu treeMenu;
	MenuItem focusOnInterface;
	MenuItem findInterfaceInCurrentNode;
	
	String findStr;
	/**
	 * Interface number to search for; set from the find dialog here and read by subclass find
	 * code. It is 0 when the dialog was left empty.
	 */
	int findInt;
	
	PollingTreeView(NFApp app, Composite parent) {
		super(app,parent,NFWidgetUtils.NF_BORDER);
		analysis = (PollingAnalysis)app;
		
		GridData data;
		data = new GridData(250,SWT.DEFAULT);
		data.verticalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
		me.setLayoutData(data);
		me.setLayout(new GridLayout(1,false));
		
		// This runs inside the constructor, so the overridden firstColumnHeader and findMenu are
		// called on the subclass before its own constructor body has run.
		constructWidgetsTree();
	}
	
	public abstract String firstColumnHeader();
	public abstract boolean findMenu();

	private void constructWidgetsTree() {
		tree = new Tree(me,SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL|SWT.FULL_SELECTION);
		
		treeStandardSettings(tree);
		makeTreeFitSetup(tree);
		
		treeStandardColumn(tree,TREE_OBJECT,firstColumnHeader(),130);
		treeStandardColumn(tree,TREE_CLUSTER,"Clst",60,"Cluster ID");
		treeStandardColumn(tree,TREE_MATCH,"Match",150,"* - matched in Wire Model");
		treeStandardColumn(tree,TREE_NUMINT,"# Int",60,"# interfaces in group");
		treeStandardColumn(tree,TREE_HS,"HS",30,"Using HighSpeed");
		treeStandardColumn(tree,TREE_CON,"C",20,"Has Connector");
		treeStandardColumn(tree,TREE_TLD,"TLD",30,"Too little data collected in polling");
		treeStandardColumn(tree,TREE_NP,"NP",30,"Not pollable");
		
		// The two menu items exist only when the subclass enables the find menu; widgetSelected
		// compares against them and contextMenu enables or disables focusOnInterface.
		if ( findMenu() ) {
			treeMenu = new Menu(tree);
			contextMenuSetup(treeMenu);
			tree.setMenu(treeMenu);
			focusOnInterface = addMenuItem(treeMenu, "Focus on this Interface");
			findInterfaceInCurrentNode = addMenuItem(treeMenu, "Find Interface In Current Node");
		}
		
	}

	public void reload() {
		fillTree();
	}
	
	public void fillTree() {
		tree.removeAll();
	}
	
	public void addGroup(TreeItem parent,AtiInterfaceGroupsGroup group) {
		TreeItem groupItem = new TreeItem(parent,SWT.NORMAL);
		// The group label is its id, tagged as logical LR when speed is negative and physical LR
		// otherwise; for example id 12 with speed -1 shows "12 (LR-log)".
		String gName = group.id()+"";
		
		if ( group.isLRGroup() ) {
			if ( group.speed < 0 )
				gName += " (LR-log)";
			else
				gName += " (LR-phy)";
		}
			
		groupItem.setText(TREE_OBJECT,gName);
		
		if ( group.cluster != null ) {
			groupItem.setText(TREE_CLUSTER,group.cluster.id+"");
		}
		
		if ( group.match != null ) {
			String m = group.match.toString();
			if ( group.matchedInWireModel )
				m += " *";
			groupItem.setText(TREE_MATCH,m);
		}
		
		groupItem.setText(TREE_NUMINT,group.numInterfaces()+"");
		if ( group.usingHighSpeed )
			groupItem.setText(TREE_HS,"*");
		if ( group.hasConnectors )
			groupItem.setText(TREE_CON,"*");
		if ( group.tooLittleData )
			groupItem.setText(TREE_TLD,"*");
		if ( group.notPollable )
			groupItem.setText(TREE_NP,"*");
					
		groupItem.setData(group);
		
		// Copying into a TreeSet orders the interface rows by the interface type's natural
		// ordering and drops entries that compare as equal.
		TreeSet<AtiInterfaceGroupsInterface> tempList =
			new TreeSet<AtiInterfaceGroupsInterface>();
		tempList.addAll(group.interfaces);
		
		Iterator<AtiInterfaceGroupsInterface> list = tempList.iterator();
		
		while ( list.hasNext() ) {
			AtiInterfaceGroupsInterface i = list.next();
			TreeItem interfaceItem = new TreeItem(groupItem,SWT.NORMAL);
			
			interfaceItem.setText(TREE_OBJECT,(i.ifNumber+""));
			if ( i.match != null ) {
				// The match text is the match address, a colon, the matched ifNumber and the round
				// in brackets; for example ifNumber 3 matched in round 2 ends in ":3 (2)".
				String m = i.matchAddress + ":" + i.match.ifNumber +
					" (" + i.matchRound + ")";
				
				interfaceItem.setText(TREE_MATCH,m);
			}
			if ( i.usingHighSpeed )
				interfaceItem.setText(TREE_HS,"*");
			if ( i.connector )
				interfaceItem.setText(TREE_CON,"*");
			if ( i.notActive )
				interfaceItem.setText(TREE_TLD,"*");
			
			interfaceItem.setData(i);
		}			

	}

	public void widgetSelected(SelectionEvent e) {
		TreeItem selection = getSingleSelection(tree);
		if ( selection == null ) return;
		
		if ( e.widget == findInterfaceInCurrentNode ) {
			
			findStr = new NFTextInputDialog(analysis)
				.setTitle("Find ifIndex")
				.setContent(findStr)
				.open();
			
			// An empty or cancelled dialog resets findInt to 0 and skips the search; a non-numeric
			// entry reports an error and also skips it, leaving findInt at its previous value.
			if ( findStr == null || findStr.length() == 0 ) {
				findInt = 0;
				return;
			}
			else {
				try {
					findInt = Integer.parseInt(findStr);
				} catch (Exception ex) {
					analysis.error("Find string is not an integer");
					return;
				}
			}
			
			executeFind(selection);
		}
		else if ( e.widget == focusOnInterface ) {
			focusOnSelectedInterface(getSingleSelection(tree));
		}
		else {
			
			// Plain row clicks show detail: a Long data object is treated as a size, a group row
			// opens that group's detail, and interface or address rows do nothing here.
			Object itemObj = selection.getData();
			if ( itemObj instanceof Long ) 
				analysis.detailForSize((Long)itemObj);
			else if ( itemObj instanceof AtiInterfaceGroupsGroup ) {
				analysis.detailForGroup((AtiInterfaceGroupsGroup)itemObj);
			}

		}
	}
	
	public void focusOnSelectedInterface(TreeItem selection) {
		analysis.error("Focus not implemented for this view");
	}

	public void executeFind(TreeItem selection) {
		analysis.error("Find not implemented for this view");
	}
	
	public void contextMenu(Event event) {
		
		TreeItem selection = getSingleSelection(tree);
		// The focus item is enabled only when an interface row is selected, since focusing needs
		// an interface row and its parent group row.
		if ( selection == null ) {
			focusOnInterface.setEnabled(false);
			return;
		}
		Object o = selection.getData();
		if ( o instanceof AtiInterfaceGroupsInterface )
			focusOnInterface.setEnabled(true);
		else
			focusOnInterface.setEnabled(false);
	    
	}

}
