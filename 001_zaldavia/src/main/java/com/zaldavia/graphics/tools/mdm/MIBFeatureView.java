/*
 * Shows the database's main features as an SWT tree with name, full OID and shortened OID columns.
 * Its context menu filters dumps by the selected features, extracts features, copies an OID or
 * opens MIB Analysis at an OID. fillTree builds the items from mdm's database and drops branches
 * whose vendor differs from the current dump's vendor. update then colours the existing items
 * green where the current container has the feature, and expands only branches with a hit. Both
 * passes read the container field, and each TreeItem carries its MIBFeature as data for the
 * selection handlers.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;
import com.zaldavia.graphics.tools.ma.MIBAnalysis;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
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

final class MIBFeatureView extends NFView
		implements SelectionListener, MouseListener {
	public static final String TAB_TEXT = "Features";
	public static final int TREE_NAME = 0;
	public static final int TREE_OID = 1;
	public static final int TREE_OID_SHORT = 2;
	public static final String OID_MIB2 = "1.3.6.1.2.1";
	public static final String OID_EXP = "1.3.6.1.3.1";
	public static final String OID_PRIVATE = "1.3.6.1.4.1";
	MIBDumpManager mdm;
	Tree tree;
	Menu treeMenu;
	MenuItem hasFeatureItem;
	MenuItem doesNotHaveFeatureItem;
	MenuItem extractFeatures;
	MenuItem copyOIDToClipboard;
	MenuItem openMIBAnalysis;
	MIBContainer container;

	/**
	 * The app is cast to MIBDumpManager at once, and mdm must be set before constructWidgetsTree
	 * because the tree is filled during construction.
	 */
	MIBFeatureView(NFApp app, Composite parent) {
		super(app, parent, NFWidgetUtils.NF_BORDER);

		mdm = (MIBDumpManager) app;
		me.setLayoutData(new GridData(SWT.DEFAULT, SWT.FILL, false, true));
		me.setLayout(new GridLayout(1, false));

		constructWidgetsTree();
	}

	private void constructWidgetsTree() {
		// MULTI lets several features be selected, and the filter and copy actions receive them as
		// a list.
		tree = new Tree(me, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		treeStandardSettings(tree);
		makeTreeFitSetup(tree);
		treeStandardColumn(tree, TREE_NAME, "Feature Name", 200);
		treeStandardColumn(tree, TREE_OID, "OID", 200);
		treeStandardColumn(tree, TREE_OID_SHORT, "OID Short", 200);
		treeMenu = new Menu(tree);
		tree.setMenu(treeMenu);
		contextMenuSetup(treeMenu);
		hasFeatureItem = addMenuItem(treeMenu, "Which dumps have this feature");
		doesNotHaveFeatureItem = addMenuItem(treeMenu, "Which dumps DO NOT have this feature");
		new MenuItem(treeMenu, SWT.SEPARATOR);
		extractFeatures = addMenuItem(treeMenu, "Extract features from file...");
		copyOIDToClipboard = addMenuItem(treeMenu, "Copy feature OID to the clipboard");
		new MenuItem(treeMenu, SWT.SEPARATOR);
		openMIBAnalysis = addMenuItem(treeMenu, "Open MIB Analysis to this OID");
		fillTree();
	}

	/**
	 * Leaves the tree empty when there is no database or no main features yet; reload runs this
	 * again later.
	 */
	private void fillTree() {
		MIBFeature feature;
		tree.removeAll();
		if (mdm == null || mdm.mibDumpDB == null || mdm.mibDumpDB.mainFeatures == null) {
			return;
		}
		for (Iterator<MIBFeature> mainFeatures = mdm.mibDumpDB.mainFeatures.iterator();
			 mainFeatures.hasNext(); ) {
			feature = mainFeatures.next();
			primFillTree(feature, null);
		}
	}

	private void primFillTree(MIBFeature feature, TreeItem parent) {
		if (feature == null) {
			return;
		}
		// When the container is a dump, a feature whose vendor differs from the dump's vendor is
		// skipped along with its whole subtree; if either vendor is null, the feature is shown.
		if (container != null && !container.isFolder()) {
			MIBDump dump = (MIBDump) container;
			if (feature.vendor != null && dump.vendor != null) {
				if (feature.vendor != dump.vendor) {
					return;
				}
			}
		}
		TreeItem featureItem = null;
		// Only top-level items are tinted cyan.
		if (parent == null) {
			featureItem = new TreeItem(tree, SWT.NONE);
			setTreeItemBGColor(featureItem, SWT.COLOR_CYAN);
		} else {
			featureItem = new TreeItem(parent, SWT.NONE);
		}
		featureItem.setData(feature);
		featureItem.setText(TREE_NAME, feature.name());
		if (!feature.isAbstract()) {
			featureItem.setText(TREE_OID, feature.oid.toString());
			shortenOID(featureItem, feature);
		} else {
			// Abstract features get bold text and no OID cells.
			featureItem.setFont(NFWidgetUtils.fontBold());
		}
		if (feature.hasChildren()) {
			MIBFeature child;
			for (Iterator<MIBFeature> children = feature.children();
				 children.hasNext(); ) {
				child = children.next();
				primFillTree(child, featureItem);
			}
		}
		featureItem.setExpanded(true);
	}

	/**
	 * Rewrites the OID after its prefix, e.g. 1.3.6.1.2.1.1.1 becomes "mibII  .1.1". Under the
	 * private prefix the next arc is looked up as a vendor: for 1.3.6.1.4.1.9.2.1, startIndex is
	 * 12, endIndex 13 and vendorOID "9", so a vendor named V gives "private.V   .2.1".
	 */
	private void shortenOID(TreeItem featureItem, MIBFeature feature) {
		String oid = feature.oid.toString();
		String res = null;
		if (oid.startsWith(OID_MIB2)) {
			res = "mibII  " + oid.substring(OID_MIB2.length());
		} else if (oid.startsWith(OID_EXP)) {
			res = "experimental  " + oid.substring(OID_EXP.length());
		} else if (oid.startsWith(OID_PRIVATE)) {
			// skip the dot that follows the private prefix
			int startIndex = OID_PRIVATE.length() + 1;
			int endIndex = oid.indexOf('.', startIndex);
			String vendorOID = null;
			String vendorName = null;
			// An OID that stops right after the vendor arc has no further dot, so no lookup
			// happens and the plain private form is used.
			if (-1 != endIndex) {
				vendorOID = oid.substring(startIndex, endIndex);
				Vendor vendor = mdm.mibDumpDB.vendorWithOID(vendorOID);
				if (vendor != null) {
					vendorName = vendor.name;
				}
			}
			if (vendorName == null) {
				res = "private   " + oid.substring(OID_PRIVATE.length());
			} else {
				res = "private." + vendorName + "   "
						+ oid.substring(OID_PRIVATE.length() + 1 + vendorOID.length());
			}
		}
		// OIDs outside the three prefixes leave the short column empty.
		if (res == null) {
			return;
		}
		featureItem.setText(TREE_OID_SHORT, res);
	}

	/**
	 * Vendor filtering happens only while building, so a change of container needs reload, not
	 * update, to change which branches exist.
	 */
	void reload() {
		fillTree();
		NFWidgetUtils.packTree(tree);
	}

	/**
	 * Recolours without rebuilding; with no container the selection is cleared, otherwise the tree
	 * scrolls to it.
	 */
	void update() {
		if (tree == null) {
			return;
		}
		int numRows = tree.getItemCount();
		for (int x = 0; x < numRows; x++) {
			TreeItem featureItem = tree.getItem(x);
			primUpdateTree(featureItem);
		}
		if (container == null) {
			tree.deselectAll();
		} else {
			tree.showSelection();
		}
	}

	// returns true if it finds something it should highlight
	private boolean primUpdateTree(TreeItem featureItem) {
		// A non-abstract item turns green only when the container reports the feature; otherwise
		// its background is cleared, which also removes the cyan tint from a top-level row.
		boolean highlightedOne = false;
		MIBFeature feature = (MIBFeature) featureItem.getData();
		if (!feature.isAbstract()) {
			if (container != null) {
				if (container.hasFeatures() && container.hasFeature(feature)) {
					featureItem.setText(TREE_OID, feature.oid.toString());
					setTreeItemBGColor(featureItem, SWT.COLOR_GREEN);
					highlightedOne = true;
				} else {
					featureItem.setText(TREE_OID, feature.oid.toString());
					featureItem.setBackground(null);
				}
			} else {
				featureItem.setText(TREE_OID, feature.oid.toString());
				featureItem.setBackground(null);
			}
		}
		if (featureItem.getItemCount() > 0) {
			int count = featureItem.getItemCount();
			TreeItem child;
			for (int x = 0; x < count; x++) {
				child = featureItem.getItem(x);
				highlightedOne |= primUpdateTree(child);
			}
			// With a container, a branch stays open only if a descendant was highlighted, and that
			// result passes upward through the |= above; without a container every branch opens.
			if (container != null) {
				featureItem.setExpanded(highlightedOne);
				return highlightedOne;
			}
			featureItem.setExpanded(true);
			return highlightedOne;
		}
		return highlightedOne;
	}

	/**
	 * Returns null, not an empty list, when nothing is selected, and callers treat that as no
	 * action.
	 */
	private ArrayList<MIBFeature> getSelectedFeatures() {
		TreeItem[] selections = tree.getSelection();
		if (selections.length == 0) {
			return null;
		}
		ArrayList<MIBFeature> selectedFeatures = new ArrayList<>();
		TreeItem selection;
		Object itemObj;
		for (int x = 0; x < selections.length; x++) {
			selection = selections[x];
			itemObj = selection.getData();
			selectedFeatures.add((MIBFeature) itemObj);
		}
		return selectedFeatures;
	}

	MIBFeature getFirstSelectedFeature() {
		TreeItem[] selections = tree.getSelection();
		if (selections.length == 0) {
			return null;
		}
		TreeItem selection = selections[0];
		Object itemObj = selection.getData();
		return (MIBFeature) itemObj;
	}

	/**
	 * Reads the OID from the item's text, so an abstract feature, whose OID cell is empty, reaches
	 * the empty-OID error.
	 */
	private void openVendorMIBAnalysis() {
		TreeItem[] selections = tree.getSelection();
		if (selections.length == 0) {
			return;
		}
		if (selections.length > 1) {
			nfApp.error("Select a single OID");
			return;
		}
		TreeItem selection = selections[0];
		String oid = selection.getText(TREE_OID);
		if (oid == null || oid.length() == 0) {
			nfApp.error("OID is empty for some reason");
			return;
		}
		// typically an OID ends with ".0" or worse, "objects.0"
		// let's be smart and strip an ending of ".0"
		if (oid.endsWith(".0")) {
			// For example "1.3.6.1.2.1.1.1.0" becomes "1.3.6.1.2.1.1.1".
			oid = oid.substring(0, oid.length() - 2);
		}
		MIBAnalysis vma = mdm.getMIBAnalysis();
		try {
			if (vma.hasDBLoaded()) {
				vma.doSearch(oid);
			} else {
				nfApp.error("MIB Analysis has no database.  "
						+ "You may need to scan some MIBs definitions or load an existing database");
			}
		} catch (Exception e) {
			nfApp.error("Error - unable to communicate with MIB Analysis");
			mdm.clearMIBAnalysis();
		}
	}

	/**
	 * Extraction is enabled only for a non-XML dump, since widgetSelected casts container to
	 * MIBDump for that action.
	 */
	public void contextMenu(Event event) {
		// have to eliminate "xml" files
		if (container == null || container instanceof MIBFolder) {
			extractFeatures.setEnabled(false);
			return;
		} else {
			MIBDump d = (MIBDump) container;
			if (d.isTypeXML()) {
				extractFeatures.setEnabled(false);
				return;
			}
		}
		extractFeatures.setEnabled(true);
	}

	// SelectionListener

	public void widgetSelected(SelectionEvent e) {
		// Every action returns early on an empty selection, including Open MIB Analysis, which
		// reads the selection again itself.
		ArrayList<MIBFeature> selectedFeatures = getSelectedFeatures();
		if (selectedFeatures == null) {
			return;
		}
		if (e.widget == hasFeatureItem) {
			mdm.setFilterForFeatures(selectedFeatures, true);
		} else if (e.widget == doesNotHaveFeatureItem) {
			mdm.setFilterForFeatures(selectedFeatures, false);
		} else if (e.widget == extractFeatures) {
			new ExtractorWindow(mdm, (MIBDump) container, selectedFeatures).openWindow();
		} else if (e.widget == copyOIDToClipboard) {
			copyOIDToClipboard(selectedFeatures);
		} else if (e.widget == openMIBAnalysis) {
			openVendorMIBAnalysis();
		}
	}

	/**
	 * Copies only the first non-abstract feature, in the order getSelection returned them;
	 * selecting an abstract group and two leaves copies the first leaf.
	 */
	private void copyOIDToClipboard(ArrayList<MIBFeature> selectedFeatures) {
		MIBFeature feature;
		boolean didCopy = false;
		for (int x = 0; x < selectedFeatures.size(); x++) {
			feature = selectedFeatures.get(x);
			if (feature.isAbstract()) {
				continue;
			}
			nfApp.copyToClipboard(feature.oid.toString());
			didCopy = true;
			break;
		}
		if (!didCopy) {
			nfApp.error("Nothing to copy");
		}
	}

	// MouseListener

	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
	}

	/**
	 * A double-click does the same as the "Which dumps have this feature" menu item.
	 */
	public void mouseDoubleClick(MouseEvent e) {
		ArrayList<MIBFeature> selectedFeatures = getSelectedFeatures();
		if (selectedFeatures == null) {
			return;
		}
		mdm.setFilterForFeatures(selectedFeatures, true);
	}
}
