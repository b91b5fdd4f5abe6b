/*
 * Lists every node of the app's current wire model in a table sorted by discovery IP, with a type
 * column and an interface count, above which four read-only fields show totals. reloadTable clears
 * the rows, lets fillTable rebuild them and recount, then copies the counts into the fields only
 * when a model is loaded. The table's context menu holds a fixed raw.csv browse item followed by
 * items the app adds through addItemsToIPListTable. widgetSelected puts the first selected row's
 * IP in focus on the app, then sends the event either to browseIP or to the app's
 * ipListTableWidgetSelected hook.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;
import com.zaldavia.topology.wireModel.WireModelNode;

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

public class WireModelAddressView extends NFView implements SelectionListener {
	/**
	 * Fixed pixel widths for the three columns, which are made non-resizable below.
	 */
	private static final int IP_WIDTH = 130;
	private static final int TYPE_WIDTH = 35;
	private static final int INT_WIDTH = 55;

	/**
	 * Totals recomputed by fillTable; they keep their old values when no model is loaded.
	 */
	int numNodes;
	Text numNodesField;
	int numInts;
	Text numIntsField;
	int numRouter;
	Text numRouterField;
	int numSwitch;
	Text numSwitchField;

	Table ipList;
	Menu ipListMenu;
	MenuItem browseIP;

	public WireModelApp wmApp;

	WireModelAddressView(NFApp app, Composite parent) {
		super(app, parent, NFWidgetUtils.NF_BORDER);

		wmApp = (WireModelApp)app;

		me.setLayoutData(new GridData(SWT.DEFAULT, SWT.FILL, false, true));
		me.setLayout(new GridLayout(1, false));

		// The entry fields must exist before constructWidgetsTable runs, since it calls
		// reloadTable, which writes into them.
		constructWidgetsEntry();
		constructWidgetsTable();
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	private void constructWidgetsEntry( ) {
		Composite entry = new Composite(me, SWT.BORDER);
		entry.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		// Four grid columns hold label and field pairs, giving two rows: Nodes and Routers, then
		// Interfaces and Switches.
		entry.setLayout(new GridLayout(4, false));

		NFWidgetUtils.addLabel(entry, "Nodes: ");
		this.numNodesField = new Text(entry, SWT.SINGLE | SWT.READ_ONLY | SWT.LEFT);
		this.numNodesField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.numNodesField.setEnabled(false);


		NFWidgetUtils.addLabel(entry, "Routers: ");
		this.numRouterField = new Text(entry, SWT.SINGLE | SWT.READ_ONLY | SWT.LEFT);
		this.numRouterField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.numRouterField.setEnabled(false);

		NFWidgetUtils.addLabel(entry, "Interfaces: ");
		this.numIntsField = new Text(entry, SWT.SINGLE | SWT.READ_ONLY | SWT.LEFT);
		this.numIntsField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.numIntsField.setEnabled(false);

		NFWidgetUtils.addLabel(entry, "Switches: ");
		this.numSwitchField = new Text(entry, SWT.SINGLE | SWT.READ_ONLY | SWT.LEFT);
		this.numSwitchField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.numSwitchField.setEnabled(false);
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	private void constructWidgetsTable( ) {
		// Without SWT.MULTI only one row can be selected, which widgetSelected relies on when
		// reading selection[0].
		this.ipList = new Table(this.me, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tableStandardSettings(this.ipList);
		makeTableFitSetup(this.ipList);

		this.ipListMenu = new Menu(this.ipList);
		this.ipList.setMenu(this.ipListMenu);
		// Kept so widgetSelected can tell this item apart from the items the app adds.
		this.browseIP = addMenuItem(ipListMenu, "Browse raw.csv data");

		//	Run up 1 divider
		new MenuItem(this.ipListMenu, SWT.SEPARATOR);

		//	See if someone wants to add items to this menu
		wmApp.addItemsToIPListTable(this, this.ipListMenu);

		tableStandardColumn(this.ipList, 0, "IPs", IP_WIDTH, "The IP address of the Node").setResizable(false);
		tableStandardColumn(this.ipList, 1, "Type", TYPE_WIDTH, "Router and/or Switch").setResizable(false);
		tableStandardColumn(this.ipList, 2, "Ints", INT_WIDTH, "Number of interfaces in the Node").setResizable(false);

		// The first fill runs during construction; if the app has no model yet, the table stays
		// empty and the fields blank.
		this.reloadTable();
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public void reloadTable( ) {
		this.ipList.removeAll();

		fillTable();

		// With no model the rows are cleared but the fields keep their previous text.
		if (wmApp.wireModel != null) {
			this.numNodesField.setText(this.numNodes + "");
			this.numIntsField.setText(this.numInts + "");
			this.numRouterField.setText(this.numRouter + "");
			this.numSwitchField.setText(this.numSwitch + "");
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	private void fillTable( ) {
		// Returning before the reset keeps the totals of the last model shown.
		if (wmApp.wireModel == null)
			return;

		this.numNodes = 0;
		this.numInts = 0;
		this.numRouter = 0;
		this.numSwitch = 0;

		TreeSet<String> list = new TreeSet<String>();
		TableItem item;
		String ip;
		String t;
		WireModelNode node;

		for (Enumeration<WireModelNode> nodes = wmApp.wireModel.nodes(); nodes.hasMoreElements();) {
			node = nodes.nextElement();
			list.add(node.getDiscoveryIP());
		}

		for (Iterator<String> i = list.iterator(); i.hasNext();) {
			ip = i.next();
			// Each row's node is whatever nodeWithDiscoveryIP returns for that IP.
			node = wmApp.wireModel.nodeWithDiscoveryIP(ip);
			item = new TableItem(this.ipList, SWT.NONE);
			item.setData(node);
			item.setText(0, ip);

			// A node that is both router and bridge shows "rs"; one that is neither shows an empty
			// cell.
			t = "";
			if (node.isRouter())
				t += "r";
			if (node.isBridge())
				t += "s";
			item.setText(1, t);

			// The cell shows one less than numInterfaces, except that 0 stays 0: a node with 5
			// interfaces shows 4, yet numInts below adds the full 5.
			if (node.numInterfaces() == 0)
				item.setText(2, "0");
			else
				item.setText(2, (node.numInterfaces() - 1) + "");

			// Counted per row, so nodes sharing a discovery IP are counted once.
			this.numNodes++;
			this.numInts += node.numInterfaces();
			if (node.isBridge())
				this.numSwitch++;
			if (node.isRouter())
				this.numRouter++;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public void widgetSelected(SelectionEvent e) {
		TableItem [] selection = this.ipList.getSelection();
		TableItem selected = null;
		String ip = null;

		// With nothing selected, ip stays null; browseIP returns on a null IP, and the hook still
		// runs with null.
		if (selection.length > 0) {
			selected = selection[0];
			// getText() returns column 0, the IP.
			ip = selected.getText();

			//	Give the app a chance to do something
			this.wmApp.setNodeInFocus(ip);
		}

		if (e.widget == this.browseIP) {
			this.wmApp.browseIP(ip);

		} else {
			// Every other item, including those the app added to the menu, goes to the app's hook.
			this.wmApp.ipListTableWidgetSelected(e, ip);
		}
	}
}
