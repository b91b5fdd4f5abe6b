/*
 * Lists the LR interfaces that have a recorded match, from either the final results snapshot or
 * the current polling snapshot as fixed by resultsOnly. reload picks the snapshot and fillTree
 * rebuilds the rows sorted by address + "__" + ifNumber, each showing the match's address, ifIndex
 * and round. The "Load group for this match" menu item switches the detail view to the match's
 * round and asks the node view to focus on the interface.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsGroup;
import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsInterface;
import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsSnapshot;
import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class PollingMatchView extends NFView implements SelectionListener {

	/**
	 * Column indexes for the tree; the creation order in constructWidgetsTree must match them.
	 */
	public static final int TREE_MATCH = 0;
	public static final int TREE_IP    = 1;
	public static final int TREE_INT   = 2;
	public static final int TREE_ROUND = 3;
	
	PollingAnalysis analysis;

	AtiInterfaceGroupsSnapshot snapshot;
	
	/**
	 * True shows analysis.resultsSnapshot, false the current snapshot; set once in the
	 * constructor.
	 */
	boolean resultsOnly;
	
	Label        label = null;
	Tree         tree;
	Menu         treeMenu;
	MenuItem     focus;

	PollingMatchView(NFApp app, Composite parent, boolean resultsOnly) {
		super(app, parent, NFWidgetUtils.NF_BORDER);
		analysis = (PollingAnalysis) app;
		this.resultsOnly = resultsOnly;
	
		GridData data = new GridData(300, SWT.DEFAULT);
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		me.setLayoutData(data);
		me.setLayout(new GridLayout(1, false));
		
		constructWidgetsEntry();
		constructWidgetsTree();
	}
	
	private void constructWidgetsEntry() {
		Composite entry;

		entry = new Composite(me, SWT.NONE);
		entry.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		entry.setLayout(new GridLayout(1, false));

		String labelText = "Results - Final";
		if (!resultsOnly) labelText = "Results for round 0"; 
		label = NFWidgetUtils.addLabelBold(entry, labelText);
	}

	private void constructWidgetsTree() {
		tree = new Tree(me, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		treeStandardSettings(tree);
		makeTreeFitSetup(tree);
		
			treeStandardColumn(tree, TREE_MATCH,   "IP/Int", 150, "One side of match");
			treeStandardColumn(tree, TREE_IP,      "IP", 100, "Matching IP");
			treeStandardColumn(tree, TREE_INT,     "ifIndex", 50, "Matching ifIndex");
			treeStandardColumn(tree, TREE_ROUND,   "Round", 50, "Match In Round");

		treeMenu = new Menu(tree);
		tree.setMenu(treeMenu);
		focus = addMenuItem(treeMenu, "Load group for this match");
	}

	public void reload() {
		if (resultsOnly) {
			this.snapshot =  this.analysis.resultsSnapshot;
		} else {
			this.snapshot = this.analysis.currentSnapshot;
		}
		this.fillTree();
	}
	
	private void fillTree() {
		tree.removeAll();
		
		// A null snapshot leaves one placeholder row with no data, which widgetSelected ignores.
		if (this.snapshot==null) {
			TreeItem matchItem = new TreeItem(tree, SWT.NONE);
			matchItem.setText(TREE_MATCH, "No matches snapshot defined" );
			return;
		}
		
    	AtiInterfaceGroupsGroup g;
    	AtiInterfaceGroupsInterface gInt;
    	TreeItem i;
    	TreeItem header;
    	TreeMap<String, AtiInterfaceGroupsInterface> sortedInterfaces;
    	String name;
    	String address;
    	Iterator<AtiInterfaceGroupsInterface> sortedIterator;
    	Iterator<AtiInterfaceGroupsInterface> ints;
    	Enumeration<Integer> idIterator;
    	Integer size;

    	// sort the interfaces
    	sortedInterfaces = new TreeMap<String, AtiInterfaceGroupsInterface>();
    	// Groups come in the enumeration order of groupsId, but the TreeMap puts the collected
    	// interfaces in string order; unmatched interfaces are left out, and a repeated key keeps
    	// the last interface.
    	for (idIterator = this.snapshot.groupsId.keys(); idIterator.hasMoreElements(); ) {
    		size = idIterator.nextElement();
    		g = this.snapshot.groupsId.get(size);
    		if (!g.isLRGroup()) continue;

    		address = g.address();
    		for(ints = g.interfaces.iterator(); ints.hasNext(); ) {
        		gInt = ints.next();
        		if (gInt.match==null) continue;
    			name = address + "__" + gInt.ifNumber;
    			sortedInterfaces.put(name, gInt);
    		}
    	}
    	
		// The header row has no data, so selecting it does nothing in widgetSelected.
		header = new TreeItem(tree, SWT.NONE);
		header.setText(TREE_MATCH, "LR Interfaces");
		header.setFont(NFWidgetUtils.fontBold());
		
    	// Output sorted list
    	for(sortedIterator = sortedInterfaces.values().iterator(); sortedIterator.hasNext(); ) {
    		gInt = sortedIterator.next();
			i = new TreeItem(tree, SWT.NONE);
    		i.setData(gInt);

	        i.setText(TREE_MATCH,   gInt.group.address() + "__" + gInt.ifNumber);
	        i.setText(TREE_IP,      gInt.match.group.address() );
	        i.setText(TREE_INT,     "" + gInt.match.ifNumber);
	        i.setText(TREE_ROUND,   "" + gInt.matchRound);
    	}
	}

	public void widgetSelected(SelectionEvent e) {
		// Acts only on a single selected row that carries an interface, which excludes the header
		// and placeholder rows.
		TreeItem selection = getSingleSelection(tree);
		if (selection==null || selection.getData()==null) return;

    	if(e.widget==focus) {
    		AtiInterfaceGroupsInterface gInt = (AtiInterfaceGroupsInterface) selection.getData();
    		// matchRound counts from one while the detail view's combo counts from zero, e.g.
    		// matchRound 3 selects index 2; a round of 0 leaves the detail view's round unchanged.
    		if (gInt.matchRound>0)
    			analysis.lrDetail.setPollingRound(gInt.matchRound - 1);
    		// The node view is given the interface by its group's IP address and its ifNumber.
    		analysis.nodes.focusOnInterface(gInt.group.ipAddress, gInt.ifNumber);
    	}
	}
	
}
