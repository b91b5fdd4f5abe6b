/*
 * Builds a three-column window for the VLAN groups of a loaded wire model. A reload runs the VLAN
 * analysis on the model, then refills the group list. When a group is picked in the list,
 * analyzeGroup passes it to both the main-group and sub-group browsers, so the two browsers always
 * show the same group.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.topology.wireModel.WireModelVLANAnalysis;
import com.zaldavia.topology.wireModel.WireModelVLANGroup;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;

public class WireModelVLANGroupAnalysis extends WireModelApp {
	
	WireModelVLANGroupList				groups;
	WireModelVLANMainGroupBrowser		mainGroup;
	WireModelVLANSubGroupBrowser		subGroups;
	
	public WireModelVLANGroupAnalysis() {
		super();
	}

	public static void main(String[] args) {
		WireModelVLANGroupAnalysis t = new WireModelVLANGroupAnalysis();
		t.openWindow();
		// all done and closing
	}
	
	public void openWindow() {
		super.openWindow();
		configureShell();
		// The three views fill the three grid columns from left to right in the order they are
		// created.
		groups = new WireModelVLANGroupList(this, shell);
		mainGroup = new WireModelVLANMainGroupBrowser(this, shell);
		subGroups = new WireModelVLANSubGroupBrowser(this, shell);
		shell.open();
		doEventLoop();
	}
	
	public String appName() {
		return "Network Ferret - VLAN Group Analysis";
	}
	
	public void configureShell() {
		super.configureShell();
		shell.setLayout(new GridLayout(3, false));
		createMenuBar();
		addStandardMenuItems();
		addExitMenuItem();
	}
	
	public boolean addBrowseVLANGroupsMenuItem() {
		return false;
	}
	
	public void reload() {
		super.reload();
		// Without a loaded model, the analysis and the table refresh are skipped.
		if (wireModel == null) return;
		// The analysis must run before the table reload, because the list reads the groups that
		// this call builds on the model.
		WireModelVLANAnalysis.analyzeWireModel(wireModel, wireModel.matchBothEnds);
		groups.reloadTable();
	}
	
	public void widgetSelected(SelectionEvent e) { 
		if (standardWidgetSelected(e)) return;
	}
	
	public void analyzeGroup(WireModelVLANGroup group) {
		mainGroup.setVLANGroup(group);
		subGroups.setVLANGroup(group);
	}

}
