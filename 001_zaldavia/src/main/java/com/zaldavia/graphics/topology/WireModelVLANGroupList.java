/*
 * Shows a table of the wire model's VLAN groups, with summary counts above it. fillTable counts
 * the model's nodes, collects the group IDs in sorted order and adds one row per group. The group
 * object is stored on each row. reloadTable then copies the counts into read-only fields. Choosing
 * a row passes its group to the owning analysis window.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;
import com.zaldavia.topology.wireModel.WireModelNode;
import com.zaldavia.topology.wireModel.WireModelVLANGroup;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class WireModelVLANGroupList extends NFView implements SelectionListener {
	
	/**
	 * Pixel widths for the four table columns, passed to tableStandardColumn.
	 */
	private static final int VLAN_WIDTH = 100;
	private static final int SW_WIDTH = 35;
	private static final int RT_WIDTH = 35;
	private static final int SG_WIDTH = 35;
	
	/**
	 * These counters are reset and recomputed on each fillTable call, and reloadTable shows them
	 * only when a model is loaded.
	 */
	int numGroups;
	Text numGroupsField;
	
	int numNodes;
	Text numNodesField;
	
	int numRouter;
	Text numRouterField;
	
	int numSwitch;
	Text numSwitchField;
	
	Table	groupList;
	Menu	groupListMenu;
	MenuItem	analyzeGroup;
	
	public WireModelVLANGroupAnalysis vlanApp;

	WireModelVLANGroupList(NFApp app, Composite parent) {
		super(app, parent, NFWidgetUtils.NF_BORDER);
		// The app must be a WireModelVLANGroupAnalysis, or this cast fails. It is set before the
		// table is built because the first reloadTable reads vlanApp.wireModel.
		vlanApp = (WireModelVLANGroupAnalysis)app;
		me.setLayoutData(new GridData(SWT.DEFAULT, SWT.FILL, false, true));
		me.setLayout(new GridLayout(1, false));
		constructWidgetsEntry();
		constructWidgetsTable();
	}
	
	private void constructWidgetsEntry() {
		Composite entry = new Composite(me, SWT.BORDER);
		entry.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		// Four columns hold two label/field pairs per row, so Groups and Nodes share the first row
		// and Routers and Switches the second.
		entry.setLayout(new GridLayout(4, false));
		
		NFWidgetUtils.addLabel(entry, "Groups: ");
		numGroupsField = new Text(entry, SWT.SINGLE | SWT.READ_ONLY | SWT.LEFT);
		numGroupsField.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		// The fields are for display only.
		numGroupsField.setEnabled(false);
		
		NFWidgetUtils.addLabel(entry, "Nodes: ");
		numNodesField = new Text(entry, SWT.SINGLE | SWT.READ_ONLY | SWT.LEFT);
		numNodesField.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		numNodesField.setEnabled(false);
		
		NFWidgetUtils.addLabel(entry, "Routers: ");
		numRouterField = new Text(entry, SWT.SINGLE | SWT.READ_ONLY | SWT.LEFT);
		numRouterField.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		numRouterField.setEnabled(false);
		
		NFWidgetUtils.addLabel(entry, "Switches: ");
		numSwitchField = new Text(entry, SWT.SINGLE | SWT.READ_ONLY | SWT.LEFT);
		numSwitchField.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		numSwitchField.setEnabled(false);
	}
	
	private void constructWidgetsTable() {
		groupList = new Table(me, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		groupList.setLayoutData(new GridData(SWT.DEFAULT, SWT.FILL, false, true));
		groupList.setHeaderVisible(true);
		groupList.setLinesVisible(true);
		groupListMenu = new Menu(groupList);
		groupList.setMenu(groupListMenu);
		analyzeGroup = addMenuItem(groupListMenu, "Analyze VLAN");
		tableStandardColumn(groupList, 0, "VLAN", VLAN_WIDTH, "The VLAN ID");
		tableStandardColumn(groupList, 1, "#SW", SW_WIDTH, "Number of switches in the group");
		tableStandardColumn(groupList, 2, "#RT", RT_WIDTH, "Number of routers in the group");
		tableStandardColumn(groupList, 3, "#SG", SG_WIDTH, "Number of sub groups");
		// With no model loaded yet, this leaves the table empty and the count fields blank.
		reloadTable();
	}
	
	public void reloadTable() {
		groupList.removeAll();
		fillTable();
		// If no model is loaded, the table is cleared but the fields keep whatever text they had
		// before.
		if (vlanApp.wireModel != null) {
			numGroupsField.setText(numGroups + "");
			numNodesField.setText(numNodes + "");
			numRouterField.setText(numRouter + "");
			numSwitchField.setText(numSwitch + "");
		}
	}
	
	private void fillTable() {
		// No model means no rows, and the counters keep their old values.
		if (vlanApp.wireModel == null) return;
		
		numGroups = 0;
		numNodes = 0;
		numRouter = 0;
		numSwitch = 0;
		
		Enumeration<WireModelNode> nodes = vlanApp.wireModel.nodes();
		while (nodes.hasMoreElements()) {
			WireModelNode node = nodes.nextElement();
			numNodes++;
			// A node can be both a bridge and a router, so it adds to both counts. numSwitch plus
			// numRouter can therefore be more than numNodes.
			if (node.isBridge())
				numSwitch++;
			if (node.isRouter())
				numRouter++;
		}
		
		// The TreeSet drops duplicate IDs and sorts them as strings, so "10" comes before "9".
		TreeSet<String> list = new TreeSet<String>();
		
		Enumeration<WireModelVLANGroup> groups = vlanApp.wireModel.getVLANGroups();
		while (groups.hasMoreElements()) {
			WireModelVLANGroup group = groups.nextElement();
			list.add(group.getId());
		}
		
		Iterator<String> i = list.iterator();
		while (i.hasNext()) {
			String id = i.next();
			WireModelVLANGroup group = vlanApp.wireModel.getVLANGroup(id);
			// Each group is fetched again by ID. An ID with no group adds no row and is not
			// counted in numGroups.
			if (group == null) continue;
			TableItem item = new TableItem(groupList, SWT.NONE);
			item.setData(group);
			item.setText(0, group.getId());
			item.setText(1, group.numSwitches() + "");
			item.setText(2, group.numRouters() + "");
			item.setText(3, group.numSubGroups() + "");
			numGroups++;
		}
	}

	public void widgetSelected(SelectionEvent e) {
		// Acts on the first selected row whatever widget sent the event. The row's data is the
		// group stored in fillTable.
		TableItem[] selection = groupList.getSelection();
		if (selection.length > 0) {
			TableItem selected = selection[0];
			WireModelVLANGroup group = (WireModelVLANGroup)selected.getData();
			vlanApp.analyzeGroup(group);
		}
	}
}
