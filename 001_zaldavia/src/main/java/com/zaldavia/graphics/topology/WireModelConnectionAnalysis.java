/*
 * Opens a window for comparing node interfaces: the address table in the left grid column, and a
 * vertical sash holding two interface stack views, top and bottom, each linked to the other
 * through otherPane. The menu items it adds to the address table pick a pane and a filter; the
 * address view routes their clicks back to ipListTableWidgetSelected, which maps each to
 * loadInterfacesLeft or loadInterfacesRight with its bottomsOnly and connectionsOnly flags. reload
 * updates the shell title through the superclass, then the table and both panes. Its own file menu
 * leaves out Analyze Interfaces.
 */
package com.zaldavia.graphics.topology;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class WireModelConnectionAnalysis extends WireModelApp implements SelectionListener {
	SashForm sash;
	WireModelAddressView ips;
	WireModelInterfaceStackView topView;
	WireModelInterfaceStackView bottomView;

	/**
	 * Created in addItemsToIPListTable when the address view is built, and matched by identity in
	 * ipListTableWidgetSelected.
	 */
	MenuItem loadBottomInterfacesTop;
	MenuItem loadBottomInterfacesBottom;
	MenuItem loadAllInterfacesTop;
	MenuItem loadAllInterfacesBottom;

	MenuItem loadConnectionsTop;
	MenuItem loadConnectionsBottom;


	///////////////////////////////////////////////////////////////////////////
	//  M A I N
	///////////////////////////////////////////////////////////////////////////
	public static void main(String[] args) {
		// openWindow builds the widgets and then stays in the event loop until the window is
		// closed.
		WireModelConnectionAnalysis t = new WireModelConnectionAnalysis();
		t.openWindow();
	}

	///////////////////////////////////////////////////////////////////////////
	//  M E N U   I T E M S
	///////////////////////////////////////////////////////////////////////////
	public void loadInterfacesLeft(String ip, boolean bottomsOnly,
			boolean connectionsOnly) {
		// "Left" means topView and "Right" means bottomView, matching the top and bottom wording
		// of the menu text.
		loadInterfaces(this.topView, ip, bottomsOnly, connectionsOnly);
	}

	///////////////////////////////////////////////////////////////////////////
	//  M E N U   I T E M S
	///////////////////////////////////////////////////////////////////////////
	public void loadInterfacesRight(String ip, boolean bottomsOnly,
			boolean connectionsOnly) {
		loadInterfaces(this.bottomView, ip, bottomsOnly, connectionsOnly);
	}

	///////////////////////////////////////////////////////////////////////////
	//  M E N U   I T E M S
	///////////////////////////////////////////////////////////////////////////
	private void loadInterfaces(WireModelInterfaceStackView view, String ip,
			boolean bottomsOnly, boolean connectionsOnly) {

		// The view is null before openWindow creates it; a null or empty IP means no row was
		// selected, so nothing loads.
		if (view == null || ip == null || ip.length() == 0)
			return;

		view.loadAllInterfaces(ip, bottomsOnly, connectionsOnly, null);
	}


	///////////////////////////////////////////////////////////////////////////
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void reload() {
		// ips, topView and bottomView are used without checks, so this must run after openWindow
		// has created them.
		super.reload();
		ips.reloadTable();
		topView.setWireModel(wireModel);
		bottomView.setWireModel(wireModel);
	}

	///////////////////////////////////////////////////////////////////////////
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void openWindow() {
		super.openWindow();
		// configureShell sets the size, the two-column grid and the menus on the shell.
		configureShell();

		// Created first so it takes the left grid column; its constructor calls
		// addItemsToIPListTable, which sets the six menu item fields.
		this.ips = new WireModelAddressView(this, shell);

		this.sash = new SashForm(shell, SWT.VERTICAL);
		this.sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Created in this order, the first pane sits above the second in the vertical sash.
		this.topView = new WireModelInterfaceStackView(this, this.sash);
		this.bottomView = new WireModelInterfaceStackView(this, this.sash);

		// Each pane gets a reference to the other.
		topView.otherPane = bottomView;
		bottomView.otherPane = topView;

		shell.open();
		doEventLoop();
	}

	///////////////////////////////////////////////////////////////////////////
	//  O V E R R I D E S
	///////////////////////////////////////////////////////////////////////////
	@Override
	public boolean addAnalyzeInterfacesMenuItem() {
		// Hidden because the Analyze Interfaces item opens another WireModelConnectionAnalysis,
		// which is this window.
		return false;
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	@Override
	public String appName() {
		return "Network Ferret - Interface Analysis";
	}

	///////////////////////////////////////////////////////////////////////////
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void configureShell() {
		super.configureShell();
		// 1450 by 600 pixels; two grid columns for the address view and the sash.
		shell.setSize(1450, 600);
		shell.setLayout(new GridLayout(2, false));
		// The menu bar is created before addStandardMenuItems fills the file menu, and before the
		// exit item.
		createMenuBar();
		addStandardMenuItems();
		addExitMenuItem();
	}

	///////////////////////////////////////////////////////////////////////////
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Menu-bar items are handled by the superclass chain; unmatched events are ignored.
		if (standardWidgetSelected(e))
			return;
	}


	////////////////////////////////////////////////////
	//  S U B C L A S S   O V E R R I D E S
	////////////////////////////////////////////////////
	@Override
	public void addItemsToIPListTable(WireModelAddressView listener,
			Menu ipListMenu) {
		// Each item uses the address view as listener, so a click first sets the node in focus
		// there and then calls back ipListTableWidgetSelected.
		loadAllInterfacesTop = new MenuItem(ipListMenu, SWT.CASCADE);
		loadAllInterfacesTop.setText("Load all interfaces - top");
		loadAllInterfacesTop.addSelectionListener(listener);

		loadAllInterfacesBottom = new MenuItem(ipListMenu, SWT.CASCADE);
		loadAllInterfacesBottom.setText("Load all interfaces - bottom");
		loadAllInterfacesBottom.addSelectionListener(listener);

		new MenuItem(ipListMenu, SWT.SEPARATOR);

		loadBottomInterfacesTop = new MenuItem(ipListMenu, SWT.CASCADE);
		loadBottomInterfacesTop.setText("Load bottom interfaces - top");
		loadBottomInterfacesTop.addSelectionListener(listener);

		loadBottomInterfacesBottom = new MenuItem(ipListMenu, SWT.CASCADE);
		loadBottomInterfacesBottom.setText("Load bottom interfaces - bottom");
		loadBottomInterfacesBottom.addSelectionListener(listener);

		new MenuItem(ipListMenu, SWT.SEPARATOR);

		loadConnectionsTop = new MenuItem(ipListMenu, SWT.CASCADE);
		loadConnectionsTop.setText("Load connections - top");
		loadConnectionsTop.addSelectionListener(listener);

		loadConnectionsBottom = new MenuItem(ipListMenu, SWT.CASCADE);
		loadConnectionsBottom.setText("Load connections - bottom");
		loadConnectionsBottom.addSelectionListener(listener);
	}

	////////////////////////////////////////////////////
	//
	////////////////////////////////////////////////////
	@Override
	public void ipListTableWidgetSelected(SelectionEvent e, String ip) {
		// Bottom items load with bottomsOnly true, all items with both flags false, connections
		// items with connectionsOnly true; top goes to topView, bottom to bottomView.
		if (e.widget == loadBottomInterfacesTop) {
			this.loadInterfacesLeft(ip, true, false);

		} else if (e.widget == loadBottomInterfacesBottom) {
			this.loadInterfacesRight(ip, true, false);

		} else if (e.widget == loadAllInterfacesTop) {
			this.loadInterfacesLeft(ip, false, false);

		} else if (e.widget == loadAllInterfacesBottom) {
			this.loadInterfacesRight(ip, false, false);

		} else if (e.widget == loadConnectionsTop) {
			this.loadInterfacesLeft(ip, false, true);

		} else if (e.widget == loadConnectionsBottom) {
			this.loadInterfacesRight(ip, false, true);
		}
	}
}
