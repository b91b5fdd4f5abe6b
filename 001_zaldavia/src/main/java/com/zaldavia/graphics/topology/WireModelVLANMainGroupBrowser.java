/*
 * Shows a tree for one VLAN group. Its switches and routers are listed under two top buckets.
 * Under each node are its interfaces in that VLAN, grouped as Trunk, L2VPN or Routed and sorted by
 * interface index. Each interface row can also show a routed interface or another interface, and
 * the connections found on it. Every node, bucket and interface row carries its node, so "Browse
 * IP" works on them. The two top buckets carry nothing, so the menu item is disabled there.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;
import com.zaldavia.topology.wireModel.WireModelConnection;
import com.zaldavia.topology.wireModel.WireModelInterface;
import com.zaldavia.topology.wireModel.WireModelNode;
import com.zaldavia.topology.wireModel.WireModelVLAN;
import com.zaldavia.topology.wireModel.WireModelVLANGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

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

public class WireModelVLANMainGroupBrowser extends NFView implements SelectionListener {
	
	/**
	 * Column indexes. Each kind of row writes its text only in its own column, which gives the
	 * tree its staircase look.
	 */
	public static final int TREE_NODE_TYPE		= 0;
	public static final int TREE_NODE			= 1;
	public static final int TREE_IF_TYPE		= 2;
	public static final int TREE_IF				= 3;
	public static final int TREE_RT_IF			= 4;
	public static final int TREE_CONN			= 5;

	WireModelApp wmApp;
	public WireModelVLANGroup group;
	
	Tree tree;
	Menu treeMenu;
	MenuItem	browseIP;

	WireModelVLANMainGroupBrowser(NFApp app, Composite parent) {
		super(app, parent, NFWidgetUtils.NF_BORDER);
		// The app must be a WireModelApp for the cast and for browseIP.
		wmApp = (WireModelApp)app;
		me.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		me.setLayout(new GridLayout(1, false));
		constructWidgetsTree();
	}
	
	private void constructWidgetsTree() {
		tree = new Tree(me, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		treeStandardSettings(tree);
		makeTreeFitSetup(tree);
		treeMenu = new Menu(tree);
		tree.setMenu(treeMenu);
		contextMenuSetup(treeMenu);
		browseIP = addMenuItem(treeMenu, "Browse IP");
		treeStandardColumn(tree, 0, "Node Type", 80, "Switch or Router");
		treeStandardColumn(tree, 1, "Node", 110, "The IP address");
		treeStandardColumn(tree, 2, "Int Type", 70, "Trunk, L2VPN or Routed");
		treeStandardColumn(tree, 3, "Int", 70, "The interface index");
		treeStandardColumn(tree, 4, "Other", 50, "Routed interface or interface with the connection");
		treeStandardColumn(tree, 5, "Connections", 300, "If a single connection, only the other end will be shown");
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
		addNodes("Switches", group.switches().iterator());
		addNodes("Routers", group.routers().iterator());
	}
	
	private void addNodes(String nodeType, Iterator<WireModelNode> list) {
		TreeItem bucket = new TreeItem(tree, SWT.NONE);
		bucket.setText(TREE_NODE_TYPE, nodeType);
		while (list.hasNext()) {
			WireModelNode node = list.next();
			TreeItem item = new TreeItem(bucket, SWT.NONE);
			item.setText(TREE_NODE, node.getDiscoveryIP());
			item.setData(node);
			addInterfacesForNode(item, node);
			item.setExpanded(true);
		}
		bucket.setExpanded(true);
	}
	
	private void addInterfacesForNode(TreeItem root, WireModelNode node) {
		WireModelVLAN vlan = node.getVLAN(this.group.getId());
		// A node with no VLAN for this group ID gets no interface buckets.
		if (vlan == null) return;
		// Only trunks get the VLAN, so only they look up a routed interface. The other two kinds
		// pass null and skip that step.
		if (vlan.hasTrunks()) primAddInterfaces(node, vlan, root, "Trunk", vlan.getTrunks());
		if (vlan.hasVPNInterfaces()) primAddInterfaces(node, null, root, "L2VPN", vlan.getVPNInterfaces());
		if (vlan.hasRoutedInterfaces()) primAddInterfaces(node, null, root, "Routed", vlan.getRoutedInterfaces());
	}
	
	private void primAddInterfaces(WireModelNode node, WireModelVLAN vlan, TreeItem root, String bucketName, HashSet<WireModelInterface> unsortedList ) {
		TreeItem bucket = new TreeItem(root, SWT.NONE);
		bucket.setText(TREE_IF_TYPE, bucketName);
		// The bucket carries the node so that Browse IP also works on the bucket row.
		bucket.setData(node);
		TreeSet<Integer> sortedList = new TreeSet<Integer>();
		HashMap<Integer, String> routedTrunks = new HashMap<Integer, String>();
		HashMap<Integer, String> connMap = new HashMap<Integer, String>();
		Iterator<WireModelInterface> ul = unsortedList.iterator();
		while (ul.hasNext()) {
			WireModelInterface vlanInt = ul.next();
			// Parsing the index sorts rows by number, e.g. "10", "9", "2" gives 2, 9, 10. A
			// non-numeric index throws NumberFormatException, and two interfaces with the same
			// index share one row.
			Integer index = Integer.parseInt(vlanInt.getIfIndex());
			sortedList.add(index);
			if (vlan != null) {
				WireModelInterface ri = vlan.routedInterfaceForTrunk(vlanInt, this.wmApp.wireModel.matchBothEnds, false);
				if (ri != null) routedTrunks.put(index, ri.getIfIndex());
			}
			Vector<WireModelConnection> conns = vlanInt.connectionsForInterfaceStack(false);
			// With several connections the whole list is shown. With exactly one, only its far end
			// is shown.
			if (conns.size() > 1) {
				connMap.put(index, conns.toString());
			} else if (conns.size() == 1) {
				WireModelConnection c = conns.elementAt(0);
				connMap.put(index, c.toStringOtherEndOnly());
				// When the single connection belongs to another interface in the stack, that
				// interface's index goes in the Other column and replaces any routed interface
				// found above.
				if (vlanInt != c.getInterface()) routedTrunks.put(index, c.getInterface().getIfIndex());
			}
		}
		Iterator<Integer> sl = sortedList.iterator();
		while (sl.hasNext()) {
			Integer listInt = sl.next();
			TreeItem treeInt = new TreeItem(bucket, SWT.NONE);
			treeInt.setText(TREE_IF, listInt.toString());
			String ri =  routedTrunks.get(listInt);
			if (ri != null) treeInt.setText(TREE_RT_IF, ri);
			String c = connMap.get(listInt);
			if (c != null) treeInt.setText(TREE_CONN, c);
			treeInt.setData(node);
			treeInt.setExpanded(true);
		}
		bucket.setExpanded(true);
	}
	
	public void widgetSelected(SelectionEvent e) { 
		TreeItem[] selection = tree.getSelection();
		if (selection.length == 0) return;
		TreeItem selected = selection[0];
		// Top node-type buckets have no data, so selecting one does nothing.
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
