/*
 * Shows which features the dumps of one folder have, in a table with a column per dump plus
 * Feature and OID columns. The header and pin button are built once; setModel rebuilds and refills
 * the table whenever the folder changes. Rows begin with Vendor and SysOID, then walk the feature
 * tree, marking each present feature with an asterisk and keeping only branches that some dump
 * has.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class MIBComparisonView extends NFView {

	public static final String TAB_TEXT = "Feature Comparison";
	public static final String HEADER_TEXT = "Feature Comparison for: ";
	public static final String HEADER_BLANK = "multiple dumps selected in the hierarchy";

	MIBDumpManager mdm;

	MIBFolder folder;
	Button pinTabButton;
	Text headerText;
	Table table;
	Menu tableMenu;
	MenuItem pinTab;
	boolean pinned = false;
	TabItem myTab;

	/**
	 * Set in constructWidgetsTable: the dumps take columns 0 to n-1, so with three dumps Feature
	 * is column 3 and OID is column 4.
	 */
	int featureNameColumnIndex;
	int featureOIDColumnIndex;

	MIBComparisonView(NFApp app, Composite parent) {
		super(app, parent);
		mdm = (MIBDumpManager) app;

		GridData data = new GridData(580, SWT.DEFAULT);
			data.verticalAlignment = GridData.FILL;
			data.grabExcessVerticalSpace = true;
		me.setLayoutData(data);
		me.setLayout(new GridLayout(1, false));

		constructWidgetsFixed();

	} // end contstructor

	private void constructWidgetsFixed() {
		Composite header = new Composite(me, SWT.NONE);
			header.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			header.setLayout(new GridLayout(3, false));

		pinTabButton = NFWidgetUtils.addPushButton(header, this, "Pin Tab", "Pin this tab to the tab bar");
		pinTabButton.setEnabled(false);
	
		NFWidgetUtils.addLabel(header, HEADER_TEXT);
		headerText = new Text(header, SWT.SINGLE | SWT.LEFT);
			headerText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
			headerText.setEnabled(false);
			headerText.setText(HEADER_BLANK);

	} // end constructWidgetsFixed

	/**
	 * Rebuilt for each folder, because the column count depends on how many dumps the folder
	 * holds.
	 */
	private void constructWidgetsTable() {
		table = new Table(me, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
 		tableStandardSettings(table);
		makeTableFitSetup(table);

		// A dump's column is its place in this iteration; fillTable and primFillTable walk
		// folder.dumps again and rely on the same order.
		Iterator<MIBDump> dumps = folder.dumps.iterator();
		int index = 0;
		while (dumps.hasNext()) {
			MIBDump dump = dumps.next();
			String name = dump.nameWithoutExtension;
			tableStandardColumn(table, index, name, 100);
			index++;
		}
		tableStandardColumn(table, index, "Feature", 100);
		featureNameColumnIndex = index;
		index++;
		tableStandardColumn(table, index, "OID", 100);
		featureOIDColumnIndex = index;

		tableMenu = new Menu(table);
			table.setMenu(tableMenu);
		pinTab = addMenuItem(tableMenu, "Pin this tab");

	} // end constructWidgetsTable

	private void fillTable() {
		// TableItems are appended in creation order, so these two rows stay at the top, above all
		// feature rows.
		TableItem vendorItem = new TableItem(table, SWT.NONE);
			vendorItem.setText(featureNameColumnIndex, "Vendor");
		TableItem sysOIDItem = new TableItem(table, SWT.NONE);
			sysOIDItem.setText(featureNameColumnIndex, "SysOID");

		Iterator<MIBDump> dumps = folder.dumps.iterator();
		int index = 0;
		while (dumps.hasNext()) {
			MIBDump dump = dumps.next();
			vendorItem.setText(index, dump.vendorString());
			sysOIDItem.setText(index, dump.sysOID());
			index++;
		}

		Iterator<MIBFeature> mainFeatures = mdm.mibDumpDB.mainFeatures.iterator();
		while (mainFeatures.hasNext()) {
			MIBFeature feature = mainFeatures.next();
			primFillTable(feature, 0);
		}

		table.requestLayout();
		NFWidgetUtils.packTable(table);
	} // end fillTable

	/**
	 * Adds this feature's row, then its children's rows below it, and returns whether the feature
	 * or any descendant is in some dump. A row with no match in its subtree is disposed. Example:
	 * a parent that no dump has, over one child that dump 0 has, keeps a bold parent row above a
	 * child row marked in column 0.
	 */
	private boolean primFillTable(MIBFeature feature, int depth) {
		TableItem item = new TableItem(table, SWT.NONE);
		int index = 0;

		boolean weHaveOne = false;
		Iterator<MIBDump> dumps = folder.dumps.iterator();
		while (dumps.hasNext()) {
			MIBDump dump = dumps.next();
			if (dump.hasFeature(feature)) {
				item.setText(index, "*");
				weHaveOne = true;
			}
			index++;
		}

		boolean childrenHaveOne = false;
		if (feature.hasChildren()) {
			Iterator<MIBFeature> children = feature.children();
			while (children.hasNext()) {
				MIBFeature child = children.next();
				boolean res = primFillTable(child, depth+1);
				childrenHaveOne |= res;
			} // end more children
		} // end deal with children

		// A child with no match has already disposed its own row, so only rows with a match here
		// or below remain.
		if (! (childrenHaveOne || weHaveOne)) {
			item.dispose();
			return false;
		}

		item.setText(featureNameColumnIndex, nameForDepth(depth, feature.name()));
		item.setText(featureOIDColumnIndex, feature.oidString());
		// Bold marks a row kept only for its descendants.
		if (! weHaveOne) item.setFont(NFApp.fontBold());
		return true;
	} // end primFillTable

	/**
	 * Five spaces per level: depth 2 gives ten spaces before the name.
	 */
	private String nameForDepth(int depth, String name) {
		String res = "";
		for (int x = 0; x < depth; x++) {
			res += "     ";
		}
		res += name;
		return res;
	} // end nameForDepth

	private void destroyTable() {
		if (null == table) return;

		table.dispose();
		table = null;
	} // end destroyTable

	/**
	 * Does nothing when there was no folder and none is given. Otherwise the old table goes first,
	 * so a new folder never shares rows or columns with the previous one; null resets the header
	 * and disables pinning.
	 */
	void setModel(MIBFolder f) {
		if ((null == folder) && (null == f)) return;

		destroyTable();
		folder = f;

		if (null == f) {
			headerText.setText(HEADER_BLANK);
			pinTabButton.setEnabled(false);
			return;
		}

		constructWidgetsTable();
		fillTable();
		pinTabButton.setEnabled(true);
	} // end setModel

	// SelectionListener interface
	public void widgetSelected(SelectionEvent e) {
		// Pinning asks mdm for a comparison tab named after the folder's first dump; unpinning
		// disposes that tab. The menu item and button labels change together.
		if ((e.widget == pinTab) || (e.widget == pinTabButton)) {
			if (pinned) {
				myTab.dispose();
				pinned = false;
				pinTab.setText("Pin this tab");
				pinTabButton.setText("Pin Tab");
			} else {
				myTab = mdm.pinTabComparison(folder.nameOfFirstDump());
				pinned = true;
				pinTab.setText("Unpin Tab");
				pinTabButton.setText("Unpin");
			}
		} // end pin tab request
	} // end widgetSelected

} // end MIBComparisonView
