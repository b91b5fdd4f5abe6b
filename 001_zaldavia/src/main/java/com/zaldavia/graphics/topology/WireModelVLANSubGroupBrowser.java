/*
 * Shows the sub groups of one VLAN group as a tree. Each sub group is a top row labeled with its
 * key. Under it are buckets for its switches and routers, plus a bucket of routed interfaces when
 * it has any. Node and routed-interface rows carry a node, so "Browse IP" can open that node's
 * discovery IP. Sub group rows and bucket rows carry nothing, so the menu item is disabled on
 * them.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;
import com.zaldavia.topology.wireModel.WireModelInterface;
import com.zaldavia.topology.wireModel.WireModelNode;
import com.zaldavia.topology.wireModel.WireModelVLANGroup;

import java.util.Iterator;
import java.util.TreeMap;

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

public class WireModelVLANSubGroupBrowser extends NFView implements SelectionListener {

	/**
	 * Column indexes. The literal 0 and 1 used when the columns are made match TREE_GRP and
	 * TREE_TYPE.
	 */
	public static final int TREE_GRP		= 0;
	public static final int TREE_TYPE		= 1;
	public static final int TREE_INFO		= 2;

	WireModelApp wmApp;
	public WireModelVLANGroup group;
	
	Tree tree;
	Menu treeMenu;
	MenuItem	browseIP;

	WireModelVLANSubGroupBrowser(NFApp app, Composite parent) {
		super(app, parent, NFWidgetUtils.NF_BORDER);
		wmApp = (WireModelApp)app;
		me.setLayoutData(new GridData(SWT.DEFAULT, SWT.FILL, false, true));
		me.setLayout(new GridLayout(1, false));
		constructWidgetsTree();
	}
	
	private void constructWidgetsTree() {
		tree = new Tree(me, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		tree.setLayoutData(new GridData(SWT.DEFAULT, SWT.FILL, false, true));
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		treeMenu = new Menu(tree);
		tree.setMenu(treeMenu);
		contextMenuSetup(treeMenu);
		browseIP = addMenuItem(treeMenu, "Browse IP");
		treeStandardColumn(tree, 0, "Group ID", 100);
		treeStandardColumn(tree, 1, "Type", 80);
		treeStandardColumn(tree, TREE_INFO, "Info", 160);
	}

	public void setVLANGroup(WireModelVLANGroup group) {
		this.group = group;
		reloadTree();
	}
	
	private void reloadTree() {
		// A null group leaves the tree as it was.
		if (group == null) return;
		tree.removeAll();
		fillTree();
	}
	
	private void fillTree() {
		// Relies on numSubGroups() matching the size of subGroups(), since elementAt is indexed up
		// to that count.
		for (int x = 0; x < group.numSubGroups(); x++) {
			WireModelVLANGroup sub = group.subGroups().elementAt(x);
			TreeItem subItem = new TreeItem(tree, SWT.NONE);
			subItem.setText(TREE_GRP, sub.key());
			addNodes(subItem, "Switches", sub.switches().iterator());
			addNodes(subItem, "Routers", sub.routers().iterator());
			if (sub.hasRoutedInterfaces()) addRoutedInterfaces(subItem, sub);
			subItem.setExpanded(true);
		}
	}
	
	private void addNodes(TreeItem root, String nodeType, Iterator<WireModelNode> list) {
		TreeItem bucket = new TreeItem(root, SWT.NONE);
		bucket.setText(TREE_TYPE, nodeType);
		while (list.hasNext()) {
			WireModelNode node = list.next();
			TreeItem item = new TreeItem(bucket, SWT.NONE);
			item.setText(TREE_INFO, node.getDiscoveryIP());
			item.setData(node);
			item.setExpanded(true);
		}
		bucket.setExpanded(true);
	}

	private void addRoutedInterfaces(TreeItem root, WireModelVLANGroup sub) {
		TreeItem bucket = new TreeItem(root, SWT.NONE);
		bucket.setText(TREE_TYPE, "Routed Ints");
		// Keyed by the numeric interface index, so rows sort numerically, e.g. 2, 9, 10. When two
		// interfaces share an index, only the one iterated last is kept.
		TreeMap<Integer, WireModelInterface> sortedList = new TreeMap<Integer, WireModelInterface>();
		Iterator<WireModelInterface> ul = sub.routedInterfaces().iterator();
		while (ul.hasNext()) {
			WireModelInterface routedInt = ul.next();
			// A non-numeric index throws NumberFormatException.
			Integer index = Integer.parseInt(routedInt.getIfIndex());
			sortedList.put(index, routedInt);
		}
		Iterator<Integer> sl = sortedList.keySet().iterator();
		while (sl.hasNext()) {
			Integer listInt = sl.next();
			WireModelInterface wireInt = sortedList.get(listInt);
			TreeItem treeInt = new TreeItem(bucket, SWT.NONE);
			treeInt.setText(TREE_INFO, wireInt.toString());
			// The row carries the interface's owning node, so Browse IP opens that node's
			// discovery IP.
			treeInt.setData(wireInt.getNode());
			treeInt.setExpanded(true);
		}
		bucket.setExpanded(true);
	}

	public void widgetSelected(SelectionEvent e) { 
		TreeItem[] selection = tree.getSelection();
		if (selection.length == 0) return;
		TreeItem selected = selection[0];
		// Sub group and bucket rows have no data, so selecting them does nothing.
		WireModelNode node = (WireModelNode)selected.getData();
		if (node == null) return;
		if (e.widget == browseIP) wmApp.browseIP(node.getDiscoveryIP());
	}
	
	/**
	 * Browse IP is enabled only when the first selected row carries a node.
	 */
	public void contextMenu(Event event) {
		TreeItem[] selections = tree.getSelection();
		if (selections.length == 0) {
			browseIP.setEnabled(false);
			return;
		}
		
		TreeItem selection = selections[0];
		WireModelNode node = (WireModelNode)selection.getData();
		if (node == null) {
			browseIP.setEnabled(false);
		} else {
			browseIP.setEnabled(true);
		}
	}

}
