/*
 * Shows polling results as a three-level tree: address rows from analysis.groupsByAddress, group
 * rows under each address, and interface rows under each group built by the inherited addGroup.
 * The data object stored on each row marks its level (String address, group or interface), and all
 * navigation here relies on that. A find starts from any selected row, climbs to its address row,
 * then scans that address's groups for an interface whose ifNumber equals findInt, selects it and
 * asks the analysis to show the group detail and focus the interface. focusOnInterface sets
 * findInt itself from an address and ifIndex, so it works without the find dialog.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsGroup;
import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsInterface;
import com.zaldavia.graphics.core.NFApp;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

public class PollingNodeView extends PollingTreeView {
	
	PollingNodeView(NFApp app, Composite parent) {
		super(app,parent);
	}

	public void fillTree() {
		tree.removeAll();
		// With no grouped data the tree is left empty after removeAll.
		if ( analysis.groupsByAddress == null ) return;
		
		Iterator<String> addresses = analysis.groupsByAddress.keySet().iterator();
		
		while ( addresses.hasNext() ) {
			String address = addresses.next();
			TreeItem addressItem = new TreeItem(tree,SWT.NORMAL);
			addressItem.setText(0,address);
			addressItem.setData(address);
			
			Iterator<AtiInterfaceGroupsGroup> groups = analysis.groupsByAddress.get(address).iterator();
			while ( groups.hasNext() ) {
				AtiInterfaceGroupsGroup group = groups.next();
				addGroup(addressItem,group);
			}
		}		
	}	

	public String firstColumnHeader() {
		return "IP/Group/IF";
	}

	public boolean findMenu() {
		return true;
	}

	public void executeFind(TreeItem selection) {
	
		Object itemObj = selection.getData();
		
		// Climbing is done in two fixed steps, interface to group and then group to address, so a
		// selection at any of the three levels ends on its address row; the String check below
		// rejects any other kind of row.
		if ( itemObj instanceof AtiInterfaceGroupsInterface ) {
			selection = selection.getParentItem();
			itemObj = selection.getData();
		}
		
		if ( itemObj instanceof AtiInterfaceGroupsGroup ) {
			selection = selection.getParentItem();
			itemObj = selection.getData();
		}
		
		if ( ! (itemObj instanceof String) ) {
			analysis.error("Something wrong with find");
			return;
		}
		
		findInterface(selection);
		
	}
	
	private void findInterface(TreeItem selection) {
		
		TreeItem intItem = null;
		TreeItem[] groups = selection.getItems();
		
		if ( groups.length == 0 ) {
			analysis.error("No groups for this IP");
			return;
		}
		AtiInterfaceGroupsGroup currentGroup = null;
		AtiInterfaceGroupsInterface currentInt = null;
		
		for ( int x = 0; x < groups.length; x++ ) {
			
			TreeItem groupItem = groups[x];
			currentGroup = (AtiInterfaceGroupsGroup)groupItem.getData();
			TreeItem[] interfaces = groupItem.getItems();
			
			for ( int y = 0; y < interfaces.length; y++ ) {
				TreeItem testItem = interfaces[y];
				AtiInterfaceGroupsInterface testInt = (AtiInterfaceGroupsInterface)testItem.getData();
				
				// The first match wins: the inner break stops at that interface, and the check
				// below then stops the group loop, so currentGroup still holds that interface's
				// own group.
				if ( testInt.ifNumber == findInt ) {
					intItem = testItem;
					currentInt = testInt;
					break;
				}
			}
			
			if ( intItem != null ) break;
		}
		
		if ( intItem == null ) {
			analysis.error("Interface not found "+findInt);
			return;
		}
		
		tree.setSelection(intItem);
		analysis.detailForGroup(currentGroup);
		analysis.lrDetail.focusOnThisInteface(currentInt);
	}


	public void focusOnSelectedInterface(TreeItem selection) {
		
		// The selection parameter is not read; the current single tree selection is used instead
		// and is expected to be an interface row whose parent is a group row.
		TreeItem intItem = getSingleSelection(tree);
		AtiInterfaceGroupsInterface i = (AtiInterfaceGroupsInterface)intItem.getData();
		
		TreeItem groupItem = intItem.getParentItem();
		AtiInterfaceGroupsGroup group = (AtiInterfaceGroupsGroup)groupItem.getData();
		
		analysis.detailForGroup(group);
		analysis.lrDetail.focusOnThisInteface(i);
	}
	
	public void focusOnInterface(String ip,int ifIndex) {
		if ( ip == null || ip.length() == 0 ) return;
		
		int numItems = tree.getItemCount();
		
		// Only top-level rows are checked, comparing ip against the address string stored as each
		// row's data.
		for ( int x = 0; x < numItems; x++ ) {
			TreeItem item = tree.getItem(x);
			Object itemObj = item.getData();
			
			if ( itemObj instanceof String ) {
				String testIP = (String)itemObj;
				if ( testIP.equals(ip) ) {
					findInt = ifIndex;
					findInterface(item);
					return;
				}
			}
		}
		
		analysis.error("IP not found in current round: "+ip);
	}
	
}
