/*
 * Shows one SWT pane for browsing a wire model's interface stack. The user enters a discovery IP
 * and an interface key, a WireModelInterfaceStack analyzes them, and the resulting chain of tree
 * nodes is listed as table rows, with each node's index placed in a column for its level. The main
 * path runs through the shared address and ifKey in wmStack: each action writes them, reloadTable
 * runs the analysis, and fillTable redraws the rows and rebuilds the two filter combos. Every
 * widget and menu event arrives through widgetSelected, which dispatches on the source widget. A
 * second pane can be linked through otherPane so that row actions load there instead.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;
import com.zaldavia.topology.analysis.WireModelInterfaceStack;
import com.zaldavia.topology.analysis.WireModelInterfaceTreeNode;
import com.zaldavia.topology.wireModel.WireModel;
import com.zaldavia.topology.wireModel.WireModelBridgePort;
import com.zaldavia.topology.wireModel.WireModelConnection;
import com.zaldavia.topology.wireModel.WireModelInterface;
import com.zaldavia.topology.wireModel.WireModelObjectWithConnections;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class WireModelInterfaceStackView extends NFView 
        implements SelectionListener
{
    /**
     * Column indices of the table. SWT numbers columns in creation order, so these must match the
     * order of the tableStandardColumn calls in constructWidgetsTable. Columns 1 through
     * TREE_NUMLEVELS are the child level columns, which is why TREE_CONNECTOR starts at 6.
     */
    public static final int TREE_NUMLEVELS = 5;
    public static final int TREE_ROOTIF    = 0;
    public static final int TREE_CONNECTOR = 6;
    public static final int TREE_MAC       = 7;
    public static final int TREE_BP        = 8;
    public static final int TREE_VLAN      = 9;
    public static final int TREE_TYPE      = 10;
    public static final int TREE_INFO      = 11;
    public static final int TREE_IPS       = 12;
    public static final int TREE_PCON      = 13;
    public static final int TREE_LCON      = 14;

	/**
	 * The owning app, cast from the constructor's NFApp; used for cursor changes and error popups.
	 */
	WireModelApp				wmApp;

	/**
	 * Holds the current analysis. It is null until setWireModel runs, and most handlers return
	 * early while it is null.
	 */
	public WireModelInterfaceStack wmStack;
	/**
	 * Linked pane that receives the "other pane" menu actions; when it is null those actions load
	 * into this pane.
	 */
	public WireModelInterfaceStackView otherPane;
    Text      ipText;
	Text      ifText;
	Button    analyze;
    Text      ipSearchText;
    Button    ipSearch;
    Text      sysNameText;
    Text      oidText;
    Combo     ifList;
    /**
     * Set by the IF List handler so the next reloadTable keeps the combo's selection instead of
     * clearing it; reloadTable resets it after use.
     */
    boolean   reloadFromIfListWidget = false;
    Combo     ifTypeFilter;
    Combo     connTypeFilter;
    /**
     * Read-only display of the selected row's physical and logical connections, filled by
     * setCellContents.
     */
    Text      cellContents;

	Table     table;
	Menu      tableMenu;
	MenuItem  analyzeThis;
	MenuItem  analyzeThisInOtherPane;
	MenuItem  loadConnection;
	MenuItem  filterConnections;

    /**
     * The view fills its parent in both directions and stacks the entry rows above the table in a
     * single column.
     */
    WireModelInterfaceStackView(NFApp app, Composite parent)
    {
        super(app, parent,
                    NFWidgetUtils.NF_BORDER);
        otherPane = null;
        wmApp=(WireModelApp)app;
        me.setLayoutData(new GridData(GridData.FILL,
                                      GridData.FILL,
                                      true,
                                      true));
        me.setLayout(new GridLayout(1, false));
        constructWidgets();
    }
    
    public void setWireModel(WireModel wm)
    {
    	// Replacing the stack discards any previous address and key. reloadTable then analyzes
    	// with bottomsOnly and connectionsOnly both false.
    	wmStack = new WireModelInterfaceStack(wm, null, null);
    	reloadTable(false, false, null);
		// These clears run after the reload, so the SysName and OID fields that reloadTable fills
		// end up empty as well.
		ifText.setText("");
		ipText.setText("");
		sysNameText.setText("");
		oidText.setText("");
    }

    private void constructWidgets()
    {
        constructWidgetsEntry();
        constructWidgetsTable();
    }
    
    private void constructWidgetsEntry()
    {
        constructWidgetsEntryFirstRow();
        constructWidgetsEntrySecondRow();
    }
    
    private void constructWidgetsEntryFirstRow()
    {
    	// Three bordered groups share one row: the node entry, the IP search, and the read-only
    	// SysName/OID display.
    	Composite entry = new Composite(me, SWT.NONE);
    	entry.setLayoutData(new GridData(GridData.FILL,
                SWT.DEFAULT,
                true,
                false));
        entry.setLayout(new GridLayout(3, false));

    	Composite nodeEntry = new Composite(entry, SWT.BORDER);
    	nodeEntry.setLayoutData(new GridData(GridData.FILL,
                SWT.DEFAULT,
                true,
                false));
        // Five columns hold a label, the IP field, a label, the interface field and the Analyze
        // button.
        nodeEntry.setLayout(new GridLayout(5, false));
        
        NFWidgetUtils.addLabel(nodeEntry, "IP Address: ");

        ipText = new Text(nodeEntry, SWT.LEAD | SWT.SINGLE);
        // The field is prefilled from the stack only if a stack exists and already holds an
        // address; the interface field below follows the same rule.
        if (wmStack != null && wmStack.address != null)
        	ipText.setText(wmStack.address);
        ipText.setLayoutData(new GridData(GridData.FILL,
                GridData.FILL,
                true,
                true));
        ipText.setFont(NFWidgetUtils.fontBold());

        NFWidgetUtils.addLabel(nodeEntry, "  Interface index/name: ");

        ifText = new Text(nodeEntry, SWT.LEAD | SWT.SINGLE);
        if (wmStack != null && wmStack.ifKey != null)
        	ifText.setText(wmStack.ifKey);
        ifText.setLayoutData(new GridData(GridData.FILL,
                GridData.FILL,
                true,
                true));
        ifText.setFont(NFWidgetUtils.fontBold());

        analyze = NFWidgetUtils.addPushButton(nodeEntry, this,
                "Analyze", "Load this interface and all of its higher and lower children");

        Composite ipSearchEntry = new Composite(entry, SWT.BORDER);
        ipSearchEntry.setLayoutData(new GridData(GridData.FILL,
                SWT.DEFAULT,
                true,
                false));
        ipSearchEntry.setLayout(new GridLayout(2, false));

        ipSearchText = new Text(ipSearchEntry, SWT.LEAD | SWT.SINGLE);
        ipSearchText.setLayoutData(new GridData(GridData.FILL,
                GridData.FILL,
                true,
                true));

        ipSearch = NFWidgetUtils.addPushButton(ipSearchEntry, this, 
                "Find IP", "Find the interface with this IP");

        Composite info = new Composite(entry, SWT.BORDER);
        info.setLayoutData(new GridData(GridData.FILL,
                GridData.FILL,
                true,
                true));
        info.setLayout(new GridLayout(4, false));

        NFWidgetUtils.addLabel(info, "     SysName: ");

        sysNameText = new Text(info, SWT.LEAD | SWT.SINGLE);
        sysNameText.setLayoutData(new GridData(GridData.FILL,
                GridData.FILL,
                true,
                true));
        // SysName and OID are output only; reloadTable writes them from the analyzed node.
        sysNameText.setEnabled(false);
        sysNameText.setFont(NFWidgetUtils.fontBold());

        NFWidgetUtils.addLabel(info, "OID: ");

        oidText = new Text(info, SWT.LEAD | SWT.SINGLE);
        oidText.setLayoutData(new GridData(GridData.FILL,
                GridData.FILL,
                true,
                true));
        oidText.setEnabled(false);
        oidText.setFont(NFWidgetUtils.fontBold());
    }

    private void constructWidgetsEntrySecondRow()
    {
    	Composite entry = new Composite(me, SWT.NONE);
    	entry.setLayoutData(new GridData(GridData.FILL,
                SWT.DEFAULT,
                true,
                false));
        entry.setLayout(new GridLayout(3, false));

        Composite subEntry = new Composite(entry, SWT.BORDER);
        subEntry.setLayoutData(new GridData(SWT.DEFAULT,
                SWT.DEFAULT,
                false,
                false));
        subEntry.setLayout(new GridLayout(2, false));

        Label interfacesLabel = NFWidgetUtils.addLabel(subEntry, "IF List");
        interfacesLabel.setToolTipText("There must be an IP address above");

        // Item order matters: widgetSelected maps indexes 0, 1 and 2 to the All, Bottoms and
        // Connections loads. The combo stays disabled until the first reloadTable enables it.
        ifList = new Combo(subEntry, SWT.DROP_DOWN | SWT.READ_ONLY);
        ifList.add("All");
        ifList.add("Bottoms");
        ifList.add("Connections");
        ifList.setEnabled(false);
        
        ifList.addSelectionListener(this);

        subEntry = new Composite(entry, SWT.BORDER);
        subEntry.setLayoutData(new GridData(SWT.DEFAULT,
                GridData.FILL,
                false,
                true));
        subEntry.setLayout(new GridLayout(5, false));

        NFWidgetUtils.addLabel(subEntry, "Filters: ");
        NFWidgetUtils.addLabel(subEntry, "IF Type");

        // Both filter combos start disabled; fillTable repopulates them and enables them once
        // there are types to offer.
        ifTypeFilter    = new Combo(subEntry, SWT.DROP_DOWN | SWT.READ_ONLY);
        ifTypeFilter.setEnabled(false);
        ifTypeFilter.addSelectionListener(this);
        GridData d = new GridData();
        d.minimumWidth = 70;
        d.grabExcessHorizontalSpace = true;
        ifTypeFilter.setLayoutData(d);

        NFWidgetUtils.addLabel(subEntry, "Conn Type");
        connTypeFilter  = new Combo(subEntry, SWT.DROP_DOWN | SWT.READ_ONLY);
        connTypeFilter.setEnabled(false);
        connTypeFilter.addSelectionListener(this);
        d = new GridData();
        d.minimumWidth = 60;
        d.grabExcessHorizontalSpace = true;
        connTypeFilter.setLayoutData(d);

        subEntry = new Composite(entry, SWT.BORDER);
        subEntry.setLayoutData(new GridData(GridData.FILL,
                GridData.FILL,
                true,
                true));
        subEntry.setLayout(new GridLayout(1, false));
        
        cellContents = new Text(subEntry, SWT.LEAD | SWT.SINGLE);
        cellContents.setLayoutData(new GridData(GridData.FILL,
                                                GridData.FILL,
                                                true, 
                                                true));
        cellContents.setEnabled(false);
    }
    
    /**
     * Returns true if any physical or logical connection of the interface has exactly this type
     * string. Physical connections are checked first, and an interface with neither kind returns
     * false.
     */
    private boolean interfaceHasConnectionType(WireModelInterface wireInt, String type)
    {
        if (wireInt.hasAnyConnectionsPhysical())
    	{
            Vector<WireModelConnection> conns = wireInt.physicalConnections();
            for(int x=0; x<conns.size(); ++x)
        	{
                WireModelConnection c = conns.elementAt(x);
                if (c.getType().equals(type))
                	return true;
        	}
    	}

        if (wireInt.hasAnyConnectionsLogical())
    	{
            Vector<WireModelConnection> conns = wireInt.logicalConnections();
            for(int x=0; x<conns.size(); ++x)
        	{
                WireModelConnection c = conns.elementAt(x);
                if (c.getType().equals(type))
                	return true;
        	}
            return false;
    	}
        return false;
    }
    
    /**
     * Adds the type of every physical and logical connection into the sorted set, so a type
     * repeated across interfaces collapses into one filter entry.
     */
    private void getConnTypes(WireModelInterface wireInt, TreeSet<String> list)
    {
        if (wireInt.hasAnyConnectionsPhysical())
    	{
            Vector<WireModelConnection> conns = wireInt.physicalConnections();
            for(int x=0; x<conns.size(); ++x)
        	{
                WireModelConnection c = conns.elementAt(x);
                list.add(c.getType());
        	}
    	}

        if (wireInt.hasAnyConnectionsLogical())
    	{
            Vector<WireModelConnection> conns = wireInt.logicalConnections();
            for(int x=0; x<conns.size(); ++x)
        	{
                WireModelConnection c = conns.elementAt(x);
                list.add(c.getType());
        	}
    	}
    }
    
    /**
     * With several connections, the vector's own string form lists each one; with exactly one,
     * only its far end is shown. No physical connections gives an empty string, which callers test
     * for.
     */
    private String physicalConnections(WireModelInterface wireInt)
    {
    	if (wireInt.hasAnyConnectionsPhysical())
    	{
            Vector<WireModelConnection> conns = wireInt.physicalConnections();
            if (conns.size() > 1)
            	return conns.toString();
            else
            	return conns.elementAt(0).toStringOtherEndOnly();
    	}
    	else 
    		return "";
    }

    /**
     * Same formatting as physicalConnections, applied to logical connections.
     */
    private String logicalConnections(WireModelInterface wireInt)
    {
    	if (wireInt.hasAnyConnectionsLogical())
    	{
            Vector<WireModelConnection> conns = wireInt.logicalConnections();
            if (conns.size() > 1)
            	return conns.toString();
            else
            	return conns.elementAt(0).toStringOtherEndOnly();
    	}
    	else 
    		return "";
    }

    /**
     * Joins the two strings with " ::: " only when both are non-empty; for example, physical "A"
     * with logical "" shows just "A".
     */
    private void setCellContents(WireModelInterface wireInt)
    {
    	String phy = physicalConnections(wireInt);
    	String log = logicalConnections(wireInt);
    	if (phy.length()==0 && log.length()==0)
    		cellContents.setText("");
    	else if (phy.length()>0 && log.length()==0)
    		cellContents.setText(phy);
    	else if (phy.length()==0 && log.length()>0)
    		cellContents.setText(log);
    	else
    		cellContents.setText(phy + " ::: " + log);
    }

    /**
     * Single entry point for every control and menu item. Nothing is handled until a wire model
     * has been set.
     */
    public void widgetSelected(SelectionEvent e)
    {
    	if (wmStack == null)
    		return;

        // A row click copies the row's interface index into the interface field without reloading,
        // so pressing Analyze afterwards analyzes that row.
        if(e.widget == table)
        {
        	WireModelInterface wireInt = getWireInt();
        	if (wireInt == null)
        		return;
        	ifText.setText(wireInt.getIfIndex());
        	setCellContents(wireInt);
        }
        else if (e.widget == analyze)
        {
        	// Analyze takes whatever is typed, even if it differs from the loaded stack, and
        	// reloads with bottomsOnly set.
        	wmStack.address = ipText.getText();
    		wmStack.ifKey   = ifText.getText();
    		reloadTable(true, false, null);
        }
        else if (e.widget == ifList)
        {
        	int index = ifList.getSelectionIndex();
        	// The flag is set before loading so the reload keeps the chosen list mode visible in
        	// the combo.
        	reloadFromIfListWidget = true;
        	if (index == 0)
        	{
                loadAllInterfaces(ipText.getText(), false, false, null);
        	}
        	else if (1 == index)
        	{
                loadAllInterfaces(ipText.getText(), true, false, null);
        	}
        	else if (2 == index)	//Connections
        	{
                loadAllInterfaces(ipText.getText(), false, true, null);
        	}
        }
        else if (e.widget == ifTypeFilter)
        {
        	// Filter changes only redraw from the stack already analyzed; no new analysis runs.
        	fillTable();
        }
        else if (e.widget == connTypeFilter)
        {
        	fillTable();
        }
        else if (e.widget == filterConnections)
        {
        	// filterIP accepts a null interface and returns null, so an empty selection ends at
        	// the null check below.
        	WireModelInterface wireInt = getWireInt();
        	String filter = filterIP(wireInt);
        	if (filter == null)
        	{
        		return;
        	}
            // Reloads the whole node at the current IP in connections mode, passing the far-end IP
            // as the connection filter.
            loadAllInterfaces(ipText.getText(), false, true, filter);
        }
        else if (e.widget == analyzeThis)
        {
        	WireModelInterface wireInt = getWireInt();
        	if (wireInt == null)
        		return;
        	loadInterface(wireInt);
        }
        else if (e.widget == analyzeThisInOtherPane)
        {
        	WireModelInterface wireInt = getWireInt();
        	if (wireInt == null)
        	{
        		return;
        	}
        	if (otherPane == null)
        	{
	        	loadInterface(wireInt);
        	}
        	else
        	{
	        	// The other pane loads the same interface object, which updates that pane's text
	        	// fields and stack, not this pane's.
	        	otherPane.loadInterface(wireInt);
        	}
        }
        else if (e.widget == loadConnection)
        {
        	WireModelInterface wireInt = getWireInt();
        	if (wireInt == null)
        		return;
        	if (otherPane == null)
        	{
	        	// loadConnection follows the row's first connection to its far end, so with a
	        	// linked pane the far end opens there.
	        	loadConnection(wireInt);
        	}
        	else
        	{
        		otherPane.loadConnection(wireInt);
        	}
        }
        else if(e.widget == ipSearch)
        {
        	// Empty search text does nothing; otherwise the rows currently in the table are
        	// scanned.
        	String s = ipSearchText.getText();
        	if (s == null || s.length()==0)
        		return;
        	searchForIP(s);
    	}
    }
    
    private void searchForIP(String ip)
    {
        TableItem[] list = table.getItems();
        for(int x=0; x<list.length; ++x)
        {
        	TableItem item = list[x];
            String ips  = item.getText(TREE_IPS);
            if (ips==null || ips.length()==0)
            	continue;
            if (ips.contains(ip))
            {
                table.setSelection(x);
                table.showSelection();
                return;
            }
        }
        wmApp.error("Not found");
    }

    /**
     * Only the first selected row counts; its data is the WireModelInterface that fillTable
     * stored.
     */
    private WireModelInterface getWireInt()
    {
        TableItem selection[] = table.getSelection();
        if (selection.length == 0)
        	return null;
        TableItem selected = selection[0];
        return (WireModelInterface) selected.getData();
    }
    
    /**
     * Follows one connection: the first physical one if any exist, otherwise the first logical
     * one. Unknown connections are ignored, and so are interfaces with no connections.
     */
    public void loadConnection(WireModelInterface wireInt)
    {
    	if (wireInt == null)
    		return;
    	
    	WireModelConnection wireCon = null;
    	if (wireInt.hasAnyConnectionsPhysical())
        {
    		wireCon = wireInt.physicalConnections().firstElement();
        }
    	else if (wireInt.hasAnyConnectionsLogical())
        {
    		wireCon = wireInt.logicalConnections().firstElement();
        }
    	if (wireCon == null || wireCon.isUnknown())
    	{
            return;
    	}
    	// The far end may be an interface or a bridge port; loadInterface resolves either one.
    	WireModelObjectWithConnections toLoad = wireCon.otherObject();
    	loadInterface(toLoad);
    }

    /**
     * Any object that is not an interface is cast to a bridge port, so only those two kinds may be
     * passed. The interface's discovery IP and index become the new address and key.
     */
    private void loadInterface(WireModelObjectWithConnections wireObj)
    {
    	if (wireObj == null)
    		return;

    	WireModelInterface wireInt;
    	if (wireObj.isInterface())
    	{
    		wireInt = (WireModelInterface)wireObj;
    	}
    	else
    	{
    		WireModelBridgePort port = (WireModelBridgePort)wireObj;
    		wireInt = port.getInterface();
    	}
		wmStack.address = wireInt.getDiscoveryIP();
		ipText.setText(wireInt.getDiscoveryIP());
		wmStack.ifKey   = wireInt.getIfIndex();
		ifText.setText(wireInt.getIfIndex());
		// Loads the full stack, without the bottoms-only or connections-only restriction.
		reloadTable(false, false, null);
    }
    
    /**
     * Loads every interface of a node by using the interface key "0" with the given IP; an empty
     * or null IP does nothing. An exception during the reload is reported through the app, and the
     * cursor is reset after success or a caught failure.
     */
    public void loadAllInterfaces(String ip, boolean bottomsOnly, boolean connectionsOnly, String connectionIPFilter)
    {
    	if (ip == null || ip.length()==0)
    		return ;
        wmApp.setWaitCursor();
    	try
    	{
    		wmStack.address = ip;
    		ipText.setText(ip);
    		wmStack.ifKey   = "0";
    		ifText.setText("0");
    		reloadTable(bottomsOnly, connectionsOnly, connectionIPFilter);
    	}
    	catch(Exception e)
    	{
    		wmApp.error("Unable to load the interfaces of " + ip + ": " + e);
    	}
        wmApp.resetCursor();
    }

    /**
     * Runs the analysis, redraws the table and resets the per-selection state, including the cell
     * text and the search text. The IF List combo becomes usable only from the first completed
     * reload on.
     */
    private void reloadTable(boolean bottomsOnly, boolean connectionsOnly, String connectionIPFilter)
    {
    	if (wmStack == null)
    		return;

    	wmStack.analyzeInterface(bottomsOnly, connectionsOnly, connectionIPFilter);
        fillTable();
        cellContents.setText("");
        ipSearchText.setText("");
        ifList.setEnabled(true);
        // Loads not started from the IF List combo clear its selection, so the combo doesn't show
        // a mode that the current rows don't reflect.
        if (!reloadFromIfListWidget)
        	ifList.deselectAll();
        reloadFromIfListWidget = false;
        // SysName and OID come from the analyzed node when the analysis produced one; otherwise
        // the previous values stay in the fields.
        if (wmStack.wireNode != null)
        {
	    	sysNameText.setText(wmStack.wireNode.hasSysName() ? wmStack.wireNode.getSysName() : "");
	    	oidText.setText(wmStack.wireNode.getOID() != null ? wmStack.wireNode.getOID() : "");
        }
    }

    private void constructWidgetsTable()
    {
        // FULL_SELECTION makes a click anywhere in a row select the whole row.
        int style = SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;

        table = new Table(me, style);
        tableStandardSettings(table);
        makeTableFitSetup(table);

    	tableMenu = new Menu(table);
    	table.setMenu(tableMenu);
        // widgetSelected compares the event source against these fields by identity, so they must
        // keep the instances created here.
        analyzeThis = addMenuItem(tableMenu, "Analyze This Interface");
        analyzeThisInOtherPane = addMenuItem(tableMenu, "Analyze This Interface In Other Pane");
        new MenuItem(tableMenu, SWT.SEPARATOR);
        loadConnection = addMenuItem(tableMenu, "Load Connection In Other Pane");
        filterConnections = addMenuItem(tableMenu, "Show All Connections To Other End");

    	
        tableStandardColumn(table, TREE_ROOTIF, "Root If",  70, "The interface that was analyzed");
        // Child columns are created with width 0; fillTable widens only the levels that actually
        // appear.
        for (int x=1; x <= TREE_NUMLEVELS; x++)
            tableStandardColumn(table, TREE_ROOTIF+x,  "Child " + x, 0, "Interfaces above or below the interface being analyzed");
        tableStandardColumn(table, TREE_CONNECTOR, "C",  25, "Does this interface have a Connector").setResizable(false);
        tableStandardColumn(table, TREE_MAC, "MAC",  100, "MAC address for the interface");
        tableStandardColumn(table, TREE_BP,  "BP",   40,  "Bridge Port index for the interface");
        tableStandardColumn(table, TREE_VLAN,"VLAN", 80, "VLAN Number + t=trunk, rt=routed or l2VPN");
        tableStandardColumn(table, TREE_TYPE,"Type", 80, "IfType - some are translated to a string");
        tableStandardColumn(table, TREE_INFO,"Info", 50, "Use in connection analysis - Connectivity or L3");
        tableStandardColumn(table, TREE_IPS, "IPs",  150, "IP addresses for the interface");
        tableStandardColumn(table, TREE_PCON,"PhyCon",  200, "Physical connections for the interface");
        tableStandardColumn(table,TREE_LCON,"LogCon",   200, "Logical connections for the interface");
        
        // With no stack yet, reloadTable returns at once, so the table starts empty.
        reloadTable(true, false, null);
    }
    
    /**
     * Collapses the five child-level columns before each redraw, so columns from an earlier,
     * deeper stack do not linger.
     */
    private void hideExtraColumns()
    {
        for (int x=1; x <= TREE_NUMLEVELS; x++)
            table.getColumn(x).setWidth(0);
    }

    /**
     * Walks the stack's linked list from top through next and adds one row for each node that
     * passes both filters. Type sets are collected before the filters are applied, so the combos
     * keep offering types whose rows are hidden.
     */
    private void fillTable()
    {
    	if (wmStack == null)
    		return;

	    if (table != null)
    	{
    	    table.removeAll();
        	hideExtraColumns();

        	TreeSet<String> ifTypes = new TreeSet<String>();
        	TreeSet<String> connTypes = new TreeSet<String>();
            WireModelInterfaceTreeNode current = wmStack.top;
            while(current != null)
            {
            	WireModelInterface wireInt = current.wireInt;

            	ifTypes.add(current.ifType());
            	getConnTypes(wireInt, connTypes);

            	// Suppress line if filtering by iftype
            	String ifTypeFilterStr = ifTypeFilter.getText();
            	if (ifTypeFilterStr != null && ifTypeFilterStr.length() > 0)
                    if (!ifTypeFilterStr.equals("<none>") && !current.ifType().contains(ifTypeFilterStr))
                    {
                    	current = current.next;
                    	continue;
                    }

            	// Suppress line if filtering by conntype
            	String connTypeFilterStr = connTypeFilter.getText();
            	// The connection type must match exactly, on any physical or logical connection of
            	// the interface.
            	if (connTypeFilterStr != null && connTypeFilterStr.length() > 0)
                    if (!connTypeFilterStr.equals("<none>") && !interfaceHasConnectionType(wireInt, connTypeFilterStr))
                    {
                    	current = current.next;
                    	continue;
                    }

                TableItem i = new TableItem(table, SWT.NONE);
                i.setData(wireInt);
                
                if (wireInt.hasConnector())
                    i.setText(TREE_CONNECTOR, "*");
                
                if (wireInt.hasMac())
                	i.setText(TREE_MAC, wireInt.getMac());

                if (wireInt.hasBridgePortIndex())
                	i.setText(TREE_BP,  wireInt.getBridgePortIndex());

                i.setText(TREE_VLAN,  current.vlanInfo());
                i.setText(TREE_TYPE,  current.ifType());
                i.setText(TREE_INFO,  current.keyWords());
                i.setText(TREE_IPS, current.ips());
                i.setText(TREE_PCON, physicalConnections(wireInt));
                i.setText(TREE_LCON, logicalConnections(wireInt));

                // Each node's interface index goes into the column for its level. Level 0 fills
                // Root If; level 2, for example, fills column 2, Child 2, which is then widened to
                // 70.
                int index = current.level + TREE_ROOTIF;
                i.setText(index,  wireInt.getIfIndex());
                if (current.level > 0)
                    table.getColumn(index).setWidth(70);

                current = current.next;
            }
            // The combos are rebuilt after the rows, from every type seen during the walk.
            fillIfFilterList(ifTypes);
            fillConnFilterList(connTypes);
	    }
    }

    private void fillIfFilterList(TreeSet<String> ifTypes)
    {
        String selection = ifTypeFilter.getText();
        ifTypeFilter.setEnabled(false);
        ifTypeFilter.deselectAll();
        ifTypeFilter.removeAll();
        Iterator<String> list = ifTypes.iterator();
        ifTypeFilter.add("<none>");
        while(list.hasNext())
        {
            ifTypeFilter.add(list.next());
        }
        if (ifTypes.size() > 0)
        {
            ifTypeFilter.setEnabled(true);
            if (selection != null && selection.length() > 0 && ifTypeFilter.indexOf(selection) >= 0)
            	ifTypeFilter.setText(selection);
        }
    }

    /**
     * Same rebuild as fillIfFilterList, applied to connection types.
     */
    private void fillConnFilterList(TreeSet<String> connTypes)
    {
        String selection = connTypeFilter.getText();
        connTypeFilter.setEnabled(false);
        connTypeFilter.deselectAll();
        connTypeFilter.removeAll();
        Iterator<String> list = connTypes.iterator();
        connTypeFilter.add("<none>");
        while(list.hasNext())
        {
            connTypeFilter.add(list.next());
        }
        if (connTypes.size() > 0)
        {
            connTypeFilter.setEnabled(true);
            if (selection != null && selection.length() > 0 && connTypeFilter.indexOf(selection) >= 0)
            	connTypeFilter.setText(selection);
        }
    }

    /**
     * Finds the far-end IP used by "Show All Connections To Other End". Physical connections take
     * precedence, and logical ones are consulted only when there are no physical ones. More than
     * one connection of the chosen kind gives null, and the handler then does nothing.
     */
    private String filterIP(WireModelInterface wireInt)
    {
    	String res = null;

    	if (wireInt == null)
    		return res;
    	
    	if (wireInt.hasAnyConnectionsPhysical())
        {
            Vector<WireModelConnection> conns = wireInt.physicalConnections();
            if (conns.size() > 1)
            	return res;
            WireModelConnection c = conns.elementAt(0);
            // A known connection yields the discovery IP of the far node; an unknown one falls
            // back to the IP recorded for the far end.
            if (c.isKnown())
            {
            	return c.otherEnd().getNode().getDiscoveryIP();
            }
            else
            {
            	return c.otherEndIP();
            }
        }

    	if (wireInt.hasAnyConnectionsLogical())
        {
            Vector<WireModelConnection> conns = wireInt.logicalConnections();
            if (conns.size() > 1)
            	return res;
            WireModelConnection c = conns.elementAt(0);
            if (c.isKnown())
            {
            	return c.otherEnd().getNode().getDiscoveryIP();
            }
            else
            {
            	return c.otherEndIP();
            }
        }

    	return res;
    }
}
