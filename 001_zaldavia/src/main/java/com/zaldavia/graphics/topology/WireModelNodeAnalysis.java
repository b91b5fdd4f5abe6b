/*
 * Builds a two-column window that lists addresses on the left and shows one chosen node on the
 * right. The address view's context menu gets an "Analyze Connections" item from this class, and a
 * choice there is handed back with its IP. That IP is looked up in the loaded wire model, and the
 * matching node is put into the node view. A reload refreshes the address table and shows any
 * pending focus node once.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.topology.wireModel.WireModelNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class WireModelNodeAnalysis extends WireModelApp implements SelectionListener {
	
	WireModelAddressView		ips;
	HexLayout					nodeView;
	MenuItem					analyze;
	
	public WireModelNodeAnalysis() {
		super();
	}

	public static void main(String[] args) {
		WireModelNodeAnalysis t = new WireModelNodeAnalysis();
		t.openWindow();
		// all done and closing
	}
	
	public void analyzeNode(String ip) {
	}

	public void reload() {
		super.reload();
		ips.reloadTable();
		// A pending focus node is shown in the node view once and then cleared, so later reloads
		// leave the view alone.
		if (nodeInFocus != null) {
			nodeView.setNode(nodeInFocus);
			nodeInFocus = null;
		}
	}
	
	public void openWindow() {
		super.openWindow();
		// The shell must be configured first, because both views are created as its children and
		// fill the two grid columns.
		configureShell();
		ips = new WireModelAddressView(this, shell);
		nodeView = new HexLayout(this, shell, SWT.BORDER);
		shell.open();
		doEventLoop();
	}
	
	public String appName() {
		return "Network Ferret - Node Analysis";
	}
	
	public void configureShell() {
		super.configureShell();
		shell.setLayout(new GridLayout(2, false));
		shell.setSize(1000, 920);
		createMenuBar();
		addStandardMenuItems();
		addExitMenuItem();
	}
	
	public boolean addAnalyzeNodesMenuItem() {
		return false;
	}
	
	public void widgetSelected(SelectionEvent e) { 
		// Standard menu items are handled first; the VLAN group window opens only when a wire
		// model is loaded.
		if (standardWidgetSelected(e)) return;
		if (e.widget == browseVLANGroups) {
			if (wireModel != null)
				(new WireModelVLANGroupAnalysis()).openFrom(this);
			else
				error("Load a Wire Model first");
		}
	}

	public void addItemsToIPListTable(WireModelAddressView listener, Menu ipListMenu) {
		analyze = new MenuItem(ipListMenu, SWT.CASCADE);
		analyze.setText("Analyze Connections");
		// Selections on this item go to the given address view, not to this app.
		analyze.addSelectionListener(listener);
	}

	public void ipListTableWidgetSelected(SelectionEvent e, String ip) {
		// Only the analyze item acts; other items of the IP list menu are ignored here.
		if (e.widget == analyze) {
			analyze(ip);
		}
	}
	
	private void analyze(String ip) {
		WireModelNode n = wireModel.nodeWithDiscoveryIP(ip);
		// An IP that has no node in the wire model leaves the node view unchanged.
		if (n == null) return;
		nodeView.setNode(n);
	}

}
