/*
 * Shows the interfaces of one group size, or of one cluster's groups, as a table for the chosen
 * polling round, and compares their octet counters with a focused interface. The combo picks a
 * snapshot through setPollingRound, detailForSize or detailForGroup fill groups and size, and
 * reload rebuilds the rows via fillTable. Choosing "Focus on this interface" stores focusItem and
 * focusInt, then checkRecalculate either marks the recorded match or runs calculateDiffs, which
 * fills the diff and percent columns for rows within the Max % Filter. Releasing the scale after
 * changing it reruns that check with the new threshold.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsCluster;
import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsGroup;
import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsInterface;
import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsSnapshot;
import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class PollingDetailLRView extends NFView implements SelectionListener {

	/**
	 * Column indexes used both to create the columns and to address cells, so the creation order
	 * in constructWidgetsTable must match these values.
	 */
	private static final int COL_NAME        = 0;
	private static final int COL_IN          = 1;
	private static final int COL_IN_DIFF     = 2;
	private static final int COL_IN_PERCENT  = 3;
	private static final int COL_OUT         = 4;
	private static final int COL_OUT_DIFF    = 5;
	private static final int COL_OUT_PERCENT = 6;
	
	/**
	 * Formats counts, diffs and percents with at most one fraction digit in the default locale,
	 * e.g. 12.345 shows as 12.3.
	 */
	NumberFormat format;

	PollingAnalysis analysis;
	
	Combo pollingRound;
	
	Text maxPercentValue;
	Scale maxPercent;
	/**
	 * Scale value at the last mouse release; mouseUp compares against it so a release that leaves
	 * the value unchanged does not recalculate.
	 */
	int maxPercentPrevious;
	
	Text sizeName;
	Text clusterName;
	Text address;
	Text ifIndex;
	
	Table table;
	/**
	 * Row and interface picked through the context menu; both are null while nothing is focused,
	 * and reloadTable clears them because removeAll disposes the old rows.
	 */
	TableItem focusItem;
	AtiInterfaceGroupsInterface focusInt;
	Menu tableMenu;
	MenuItem focus;

	/**
	 * Set when a clustered group is chosen in detailForGroup, and reset to null whenever the round
	 * changes.
	 */
	AtiInterfaceGroupsCluster cluster;
	/**
	 * Groups whose interfaces fill the table; null means nothing is chosen yet, and fillTable then
	 * leaves the table empty.
	 */
	Vector<AtiInterfaceGroupsGroup> groups;
	/**
	 * Size being shown; detailForSize and detailForGroup compare against it to skip reloading the
	 * same size.
	 */
	Long size;
	
	/**
	 * The app must be the PollingAnalysis instance, or the cast throws ClassCastException. The
	 * view is 900 pixels wide and stretches vertically, and the entry area is built before the
	 * table so it sits above it in the one-column grid.
	 */
	PollingDetailLRView(NFApp app, Composite parent) {
		super(app, parent, NFWidgetUtils.NF_BORDER);
		analysis = (PollingAnalysis) app;
		
		format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(1);
		
		GridData data = new GridData(900, SWT.DEFAULT);
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		me.setLayoutData(data);
		me.setLayout(new GridLayout(1, false));
		
		constructWidgetsEntry();
		constructWidgetsTable();
	}
	
	/**
	 * Builds four rows: the polling round combo, the Max % Filter scale with its read-only value
	 * box, the size and cluster boxes filled by fillTable, and the IP and IFIndex boxes filled by
	 * setTableFocus.
	 */
	private void constructWidgetsEntry() {
		Composite entry;
		Composite row;
		GridData g;
		GridLayout layout;
		
		entry = new Composite(me, SWT.BORDER);
		entry.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		layout = new GridLayout(1, false);
		layout.verticalSpacing = 1;
		entry.setLayout(layout);
		
			row = new Composite(entry, SWT.NONE);
			row.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
			row.setLayout(new GridLayout(2, false));
			
				NFWidgetUtils.addLabelBold(row, "Polling Round: ");
				
				pollingRound = new Combo(row, SWT.DROP_DOWN | SWT.READ_ONLY);
				pollingRound.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				// Stays disabled until loadPollingRounds has put the snapshot names in.
				pollingRound.setEnabled(false);
				pollingRound.addSelectionListener(this);
			
			row = new Composite(entry, SWT.NONE);
			row.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
			row.setLayout(new GridLayout(3, false));
			
				NFWidgetUtils.addLabelBold(row, "Max % Filter: ");
				
				maxPercentValue = new Text(row, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER | SWT.LEFT);
				g = new GridData(SWT.FILL, SWT.FILL, false, true);
				g.widthHint = 30;
				maxPercentValue.setLayoutData(g);
				// This text must agree with the scale's starting selection of 20 below, since the
				// box is only refreshed on later scale events.
				maxPercentValue.setText("20");
				
				maxPercent = new Scale(row, SWT.HORIZONTAL | SWT.SHADOW_IN | SWT.BORDER);
				g = new GridData(SWT.FILL, SWT.FILL, false, true);
				g.heightHint = 12;
				g.widthHint = 300;
				maxPercent.setLayoutData(g);
				// The threshold ranges from 1 to 60 percent; calculateDiffs reads the current
				// selection as the cutoff.
				maxPercent.setMinimum(1);
				maxPercent.setMaximum(60);
				maxPercent.setIncrement(1);
				maxPercent.setPageIncrement(5);
				maxPercent.setSelection(20);
				maxPercentPrevious = 20;
				
				// Selection events only refresh the value box; the recalculation runs from
				// mouseUp, so dragging does not redo the diffs at every step.
				maxPercent.addSelectionListener(this);
				maxPercent.addMouseListener(this);
				
			row = new Composite(entry, SWT.NONE);
			row.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
			row.setLayout(new GridLayout(4, false));
			
				NFWidgetUtils.addLabelBold(row, "Size: ");
					
				sizeName = new Text(row, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER | SWT.LEFT);
				g = new GridData(SWT.FILL, SWT.FILL, false, true);
				g.widthHint = 140;
				sizeName.setLayoutData(g);
				sizeName.setEnabled(false);
				
				NFWidgetUtils.addLabelBold(row, "Cluster: ");
				
				clusterName = new Text(row, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER | SWT.LEFT);
				g = new GridData(SWT.FILL, SWT.FILL, false, true);
				g.widthHint = 50;
				clusterName.setLayoutData(g);
				clusterName.setEnabled(false);
			
			row = new Composite(entry, SWT.NONE);
			row.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
			row.setLayout(new GridLayout(4, false));

				NFWidgetUtils.addLabelBold(row, "IP: ");
									
				address = new Text(row, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER | SWT.LEFT);
				g = new GridData(SWT.FILL, SWT.FILL, false, true);
				g.widthHint = 150;
				address.setLayoutData(g);
				address.setEnabled(false);
				
				NFWidgetUtils.addLabelBold(row, "IFIndex: ");
				
				ifIndex = new Text(row, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER | SWT.LEFT);
				g = new GridData(SWT.FILL, SWT.FILL, false, true);
				g.widthHint = 70;
				ifIndex.setLayoutData(g);
				ifIndex.setEnabled(false);
	}

	/**
	 * fillTable fills only Name, In and Out; the Diff and Percent pairs stay empty until
	 * calculateDiffs writes them for rows within the filter.
	 */
	private void constructWidgetsTable() {
		table = new Table(me, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		tableStandardSettings(table);
		makeTableFitSetup(table);
		
		tableStandardColumn(table, COL_NAME,         "Name",    120);
		tableStandardColumn(table, COL_IN,           "In",      120);
		tableStandardColumn(table, COL_IN_DIFF,      "Diff",    100);
		tableStandardColumn(table, COL_IN_PERCENT,   "Percent",  50);
		tableStandardColumn(table, COL_OUT,          "Out",     120);
		tableStandardColumn(table, COL_OUT_DIFF,     "Diff",    100);
		tableStandardColumn(table, COL_OUT_PERCENT,  "Percent",  50);

		tableMenu = new Menu(table);
		table.setMenu(tableMenu);
		// widgetSelected recognises this item by comparing the event widget with focus.
		focus = addMenuItem(tableMenu, "Focus on this interface");
	}

    /**
     * Adds one combo entry per snapshot in list order, so a combo index equals a snapshot index as
     * setPollingRound expects. Groups, size and cluster are reset, so the following reload leaves
     * the table empty until detailForSize or detailForGroup is called.
     */
    public void loadPollingRounds() {
    	AtiInterfaceGroupsSnapshot s;
    	
    	pollingRound.removeAll();
    	for (int x=0; x<analysis.groupSnapshots.size(); x++) {
    		s = analysis.groupSnapshots.get(x);
    		pollingRound.add(s.name);
    	}
    	pollingRound.select(0);
    	pollingRound.setEnabled(true);

    	cluster = null;
    	groups = null;
    	size = null;

    	this.reload();
    }
	
    public void reload() {
    	// Returns silently if called before the table exists.
    	if (table==null) return;

    	this.reloadTable();
    }
    
	public void reloadTable() {
		if (table==null) return;
		table.removeAll();
		// Focus must be cleared after removeAll, since the old focusItem is disposed with the
		// rows.
		this.clearTableFocus();
		fillTable();
	}
	
	private void fillTable() {
    	AtiInterfaceGroupsGroup g;
    	AtiInterfaceGroupsInterface gInt;
    	TableItem i;
    	TreeMap<String, AtiInterfaceGroupsInterface> sortedInterfaces;
    	String name;
    	String address;
    	Iterator<AtiInterfaceGroupsGroup> groupIterator;
    	Iterator<AtiInterfaceGroupsInterface> sortedIterator;
    	Iterator<AtiInterfaceGroupsInterface> ints;
    	
    	if (groups==null) return;
    	
    	// sort the interfaces
    	boolean first = true;
    	sortedInterfaces = new TreeMap<String, AtiInterfaceGroupsInterface>();
    	for (groupIterator = groups.iterator(); groupIterator.hasNext(); ) {
    		g = groupIterator.next();

    		// The size and cluster boxes come from the first group only; the size text gets "
    		// (LR)" appended when that group is an LR group, e.g. "48 (LR)".
    		if (first) {
    			first = false;
    			String sn = "" + size;
    			if (g.isLRGroup()) sn += " (LR)";
    			sizeName.setText(sn);
    			if (g.cluster!=null) clusterName.setText(""+g.cluster.id);
    		}
    		address = g.address();
    		for(ints = g.interfaces.iterator(); ints.hasNext(); ) {
        		gInt = ints.next();
        		// Links the interface back to its group when missing, since the row text,
        		// setTableFocus and calculateDiffs all call gInt.group.address().
        		if (gInt.group==null) gInt.group = g;
    			name = address + "__" + gInt.ifNumber;
    			sortedInterfaces.put(name, gInt);
    		}
    	}
    	    	
    	// display in sorted order
    	for(sortedIterator = sortedInterfaces.values().iterator(); sortedIterator.hasNext(); ) {
    		gInt = sortedIterator.next();
			i = new TableItem(table, SWT.NONE);
    		i.setData(gInt);

	        i.setText(COL_NAME,      gInt.group.address() + "__" + gInt.ifNumber);
	        i.setText(COL_IN,        format.format(gInt.inOctets));
	        i.setText(COL_OUT,       format.format(gInt.outOctets));
    	}
	}

	/**
	 * Dispatches on the source widget: the context menu focuses the selected row, the combo
	 * switches the snapshot, and the scale only updates its value box.
	 */
	public void widgetSelected(SelectionEvent e) {
    	if(e.widget==focus) {
    		this.setTableFocus();
    		
    	} else if (e.widget==pollingRound) {
    		int index = pollingRound.getSelectionIndex();
    		setPollingRound(index);
    		
    	} else if(e.widget==maxPercent) {
    		
    		maxPercentValue.setText(""+maxPercent.getSelection());
    	}
	}

	public void setPollingRound(int index) {
		// Ignores indexes outside the snapshot list, e.g. -1 from a combo with no selection.
		if (index<0 || index>=this.analysis.groupSnapshots.size()) return;
		
		// Selecting the entry here keeps the combo in step when another view calls this method
		// directly.
		this.pollingRound.select(index);

		AtiInterfaceGroupsSnapshot selected = this.analysis.groupSnapshots.get(index);
		this.analysis.setWaitCursor();
		
		this.cluster = null;
		this.groups = null;
		// Clearing size before setSnapShot stops a later detailForSize for the same size from
		// being skipped by its equality check.
		this.size = null;
		this.analysis.setSnapShot(selected);
		
		this.analysis.resetCursor();
	}

	/**
	 * Passing null restores the default backgrounds of the IP and IFIndex boxes.
	 */
	private void clearTableFocus() {
		focusItem = null;
		focusInt = null;
		address.setText("");
		address.setBackground(null);
		ifIndex.setText("" );
		ifIndex.setBackground(null);
	}
	
	/**
	 * Uses the first selected row only and does nothing without a selection. The previous focus
	 * row loses its bold font before the new row is marked bold and cyan, and the comparison then
	 * runs with the current threshold.
	 */
	private void setTableFocus() {
		TableItem[] selection = table.getSelection();
		if (selection.length==0) return;
		
		if (focusItem!=null) {
			focusItem.setFont(null);
			focusItem = null;
			focusInt = null;
		}
		
		TableItem selected = selection[0];
		focusItem = selected;
		focusInt = (AtiInterfaceGroupsInterface) selected.getData();
		
		address.setText(focusInt.group.address());
		address.setBackground(this.color(SWT.COLOR_CYAN));
		
		ifIndex.setText(""+focusInt.ifNumber);
		ifIndex.setBackground(this.color(SWT.COLOR_CYAN));
		
		selected.setFont(NFWidgetUtils.fontBold());
		setColumnColors(selected, this.color(SWT.COLOR_CYAN));
		checkRecalculate(false);
	}
	
	/**
	 * Does nothing until both groups and a focused interface exist. When both focused counters are
	 * -1 there is nothing to compare, so only the recorded match is marked; a threshold change
	 * cannot alter that marking, hence the return when percentChanged is true.
	 */
	private void checkRecalculate(boolean percentChanged) {
		if (groups==null || focusInt==null) return;

		if(focusInt.inOctets==-1 && focusInt.outOctets==-1) {
			if (percentChanged) return;
			highlightMatchOnly(focusInt);
			
		} else {
			calculateDiffs(focusInt);
		}
	}

	/**
	 * Matches rows by object identity, not equality; nothing happens if the interface is not in
	 * the table.
	 */
	public void focusOnThisInteface(AtiInterfaceGroupsInterface gInt) {
		int numItems = table.getItemCount();
		for (int x=0; x<numItems; x++) {
			TableItem item = table.getItem(x);
			AtiInterfaceGroupsInterface testInt = (AtiInterfaceGroupsInterface) item.getData();
			if (gInt==testInt) {
				table.setSelection(x);
				this.setTableFocus();
			}
		}
	}
	
	/**
	 * Returns a row to its unfocused state: normal font, empty diff and percent cells and default
	 * colors.
	 */
	private void clearItem(TableItem item) {
		item.setFont(null);
		item.setText(COL_IN_DIFF,      "");
		item.setText(COL_IN_PERCENT,   "");
		item.setText(COL_OUT_DIFF,     "");
		item.setText(COL_OUT_PERCENT,  "");
		setColumnColors(item, null);
	}
	
	private void setColumnColors(TableItem item, Color c) {
		// Resets the whole-row background before setting each cell, so no color remains from
		// earlier highlighting.
		item.setBackground(null);
		item.setBackground(COL_NAME,         c);
		item.setBackground(COL_IN,           c);
		item.setBackground(COL_IN_DIFF,      c);
		item.setBackground(COL_IN_PERCENT,   c);
		item.setBackground(COL_OUT,          c);
		item.setBackground(COL_OUT_DIFF,     c);
		item.setBackground(COL_OUT_PERCENT,  c);
	}
	
	/**
	 * Clears every row except the focused one and gives the row holding the focused interface's
	 * match a green row background.
	 */
	private void highlightMatchOnly(AtiInterfaceGroupsInterface gInt) {
    	int numItems = table.getItemCount();
    	TableItem item;
    	AtiInterfaceGroupsInterface testInt;
    	
		for (int x=0; x<numItems; x++) {
			item = table.getItem(x);
			item.setBackground(this.color(SWT.COLOR_WHITE));
			testInt = (AtiInterfaceGroupsInterface) item.getData();
			if (gInt==testInt) continue;
			clearItem(item);

			if (gInt.match==testInt) {
				item.setBackground(this.color(SWT.COLOR_GREEN));
			}
		}
	}
	
	/**
	 * Compares the focused interface with every other row in the opposite direction: what the
	 * focus sends should arrive on the other side's In counter, and what it receives should leave
	 * the other side's Out counter. Each difference is taken as a percent of the focused
	 * interface's own counter.
	 */
	private void calculateDiffs(AtiInterfaceGroupsInterface gInt) {
    	int numItems = table.getItemCount();
    	TableItem item;
    	AtiInterfaceGroupsInterface testInt;
    	float sendDiff, recvDiff, percentDiffSend, percentDiffRecv;
    	
    	for (int x=0; x<numItems; x++) {
    		item = table.getItem(x);
    		testInt = (AtiInterfaceGroupsInterface) item.getData();
    		if (gInt==testInt) continue;

    		clearItem(item);
    		// Rows are cleared before these checks, so skipped rows still lose diffs left from an
    		// earlier focus.
    		if (gInt.group.address().equals(testInt.group.address())) continue;// skip same IP
    		if (testInt.inOctets < 0 || testInt.outOctets < 0) continue;       // skip bad data

			// highlight the best match
			if (testInt==gInt.match) item.setFont(NFWidgetUtils.fontBold());

			// calculate diffs
			sendDiff        = Math.abs(gInt.outOctets - testInt.inOctets);  // out - in = opposite direction in
			recvDiff        = Math.abs(gInt.inOctets  - testInt.outOctets); // in - out = opposite direction out
			// Example: focus outOctets 1000 and other inOctets 950 give sendDiff 50 and
			// percentDiffSend 5; with the default threshold 20 the row's In diff cells show 50 and
			// 5 in green. A focused counter of 0 gives Infinity or NaN in float, and both fail the
			// <= test.
			percentDiffSend = (sendDiff / gInt.outOctets) * 100;
			percentDiffRecv = (recvDiff / gInt.inOctets)  * 100;
			// Read fresh from the scale, so a recalculation after mouseUp uses the new threshold.
			float mp = (float) maxPercent.getSelection();

			// The receive comparison fills the Out columns, since it uses the other interface's
			// outOctets; the send comparison below fills the In columns.
			if (percentDiffRecv <= mp) {
				item.setText(COL_OUT_DIFF,     format.format(recvDiff) );
				item.setText(COL_OUT_PERCENT,  format.format(percentDiffRecv) );
				item.setBackground(COL_NAME,        this.color(SWT.COLOR_GREEN));
				item.setBackground(COL_OUT,         this.color(SWT.COLOR_GREEN));
				item.setBackground(COL_OUT_DIFF,    this.color(SWT.COLOR_GREEN));
				item.setBackground(COL_OUT_PERCENT, this.color(SWT.COLOR_GREEN));
			}
			
			if (percentDiffSend <= mp) {
				item.setText(COL_IN_DIFF,      format.format(sendDiff) );
				item.setText(COL_IN_PERCENT,   format.format(percentDiffSend) );
				item.setBackground(COL_NAME,        this.color(SWT.COLOR_GREEN));
				item.setBackground(COL_IN,          this.color(SWT.COLOR_GREEN));
				item.setBackground(COL_IN_DIFF,     this.color(SWT.COLOR_GREEN));
				item.setBackground(COL_IN_PERCENT,  this.color(SWT.COLOR_GREEN));
			}
		}
	}
	
	/**
	 * Shows all groups of one size from the current snapshot. The call is skipped when that size
	 * is already shown, and sizes 1 to 30 are refused with an error. If any group of the size
	 * belongs to a cluster, the view is left unchanged.
	 */
	public void detailForSize(Long inSize) {
		if (Objects.equals(inSize, size)) return;
		if (inSize>=1 && inSize<=30) {
			this.nfApp.error("Only analyzing LR groups for now - sizes <= 0 and > 30");
			return;
		}
		
		Vector<AtiInterfaceGroupsGroup> tempGroups = this.analysis.currentSnapshot.groups.get(inSize);
		AtiInterfaceGroupsGroup g;
		boolean haveClusters = false;
		for (int y=0; y<tempGroups.size(); y++) {
			g = tempGroups.elementAt(y);
			if (g.cluster!=null) {
				haveClusters = true;
				break;
			}
		}
		if (haveClusters) return;
		
		size   = inSize;
		groups = this.analysis.currentSnapshot.groups.get(size);
    	this.reload();
	}
	
	/**
	 * Takes the group's size from groupSizes and returns if there is none. An unclustered group
	 * shows its whole size and is skipped if that size is already shown; a clustered group always
	 * reloads and shows only its cluster's groups.
	 */
	public void detailForGroup(AtiInterfaceGroupsGroup group) {
		Long tempSize = this.analysis.groupSizes.get(group);
		if (tempSize==null) return;
		if (group.cluster==null && Objects.equals(tempSize, size)) return;
		if (tempSize>=1 && tempSize<=30) {
			this.nfApp.error("Only analyzing LR groups for now - sizes <= 0 and > 30");
			return;
		}
		
		Vector<AtiInterfaceGroupsGroup> tempGroups = new Vector<AtiInterfaceGroupsGroup>();
		
		if (group.cluster==null) {
			groups = this.analysis.currentSnapshot.groups.get(tempSize);
		} else {
			cluster = group.cluster;
			// Copies the cluster's group references into a new Vector, so the view's list is
			// separate from the cluster's own list.
			tempGroups.addAll(cluster.groups);
			groups = tempGroups;
		}

		this.size = tempSize;
		this.reload();
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// Nothing is done on press; the recalculation waits for mouseUp.
		if (e.widget != maxPercent) return;
		
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (e.widget != maxPercent) return;
		
		// Example: moving the scale from 20 to 25 and releasing recalculates once with 25; a
		// release that leaves it at 20 returns here.
		if (maxPercent.getSelection()==maxPercentPrevious) return;
		maxPercentPrevious = maxPercent.getSelection();
		
		// Passing true leaves an interface without counters marked as it was.
		this.checkRecalculate(true);
	}
}
