/*
 * Fills the inherited tree with three levels: each group size, the addresses under it, and the
 * groups at each address added through the inherited addGroup. The data comes from
 * analysis.groupsBySize, and after the parent's fillTree runs nothing is added when that map is
 * null.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsGroup;
import com.zaldavia.graphics.core.NFApp;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

public class PollingGroupView extends PollingTreeView {

	PollingGroupView(NFApp app, Composite parent) {
		super(app, parent);
	}
	
	@Override
	public void fillTree() {
		super.fillTree();
		if (this.analysis.groupsBySize==null) return;

		Long size;
		Iterator<Long> sizes;
		Iterator<String> addresses;
		Iterator<AtiInterfaceGroupsGroup> groups;
		TreeMap<String, TreeSet<AtiInterfaceGroupsGroup>> nodes;
		TreeSet<AtiInterfaceGroupsGroup> groupList;
		AtiInterfaceGroupsGroup group;
		String address;
		TreeItem sizeItem;
		TreeItem addressItem;
		
		for (sizes = this.analysis.groupsBySize.keySet().iterator(); sizes.hasNext(); ) {
			size = sizes.next();
			
			sizeItem = new TreeItem(tree, SWT.NONE);
			String label = size.toString();
			// Negative sizes get " log", and 0 or sizes above 99 get " phy", e.g. -3 becomes "-3
			// log", 120 "120 phy", and 48 stays "48".
			if (size<0) label += " log";
			else if (size>99 || size==0) label += " phy";
			sizeItem.setText(0, label);
			// Only size rows carry data; address rows carry none.
			sizeItem.setData(size);
			
			nodes = this.analysis.groupsBySize.get(size);
			// Addresses come from a TreeMap, so they appear in string order, and groups follow
			// their TreeSet's order.
			for (addresses = nodes.keySet().iterator(); addresses.hasNext(); ) {
				address = addresses.next();
				addressItem = new TreeItem(sizeItem, SWT.NONE);
				addressItem.setText(0, address);
				
				groupList = nodes.get(address);
				for (groups = groupList.iterator(); groups.hasNext(); ) {
					group = groups.next();
					this.addGroup(addressItem, group);
				}
			}
		}
	}

	@Override
	public String firstColumnHeader() {
    	return "Group/IP/Group(n)/IF";
    }
    
	@Override
	public boolean findMenu() {
		return false;
	}
}
