package com.zaldavia.graphics.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/*
 *
 *        NFView class
 *        superclass of all "area" classes (views)
 *
 */


/**
  * All views are children of NFView.
  * My methods here make it easy to do common things.
  * Typical area-classes extend NFView.
  */

public abstract class NFView  implements SelectionListener, MouseListener
{
    public NFApp nfApp;
    /**
     * The composite that holds all of this view's widgets; subclasses lay out and fill it.
     */
    public Composite me;

    /**
     * Constructor here is for NFView(s) with border
     *
     * @param app The top-level application that owns this control
     * @param parent The parent window
     */

    public NFView(NFApp app, Composite parent) {
        // This constructor always creates the view with a border.
        this(app, parent, NFWidgetUtils.NF_BORDER);
    }

    /**
     * Constructor for NFView
     *
     * @param app The top-level application that owns this control
     * @param parent The composite that "owns" this view
     * @param border If true the view is to have a border around it
     */
    public NFView(NFApp app, Composite parent, boolean border) {
        nfApp = app;
        if (border) me = new Composite(parent, SWT.BORDER);
        else        me = new Composite(parent, SWT.NONE);
    }

    /**
     * Shortcut
     *
     * @return The Display of the top-level application that owns this control
     */
    public Display display() {
        return nfApp.display;
    }

    ////////////////////////////////////////////////////////////////////////
    // Enabling and disabling
    ////////////////////////////////////////////////////////////////////////

    public void enable( ) {
        me.setEnabled(true);
    }

    public void disable() {
        me.setEnabled(false);
    }

    public void invisible() {
        me.setVisible(false);
    }

    public void visible() {
        me.setVisible(true);
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Configure the Tree.<br>
     * Call after construction<br>
     *
     * @param tree The Tree object to be set up
     */
    public void treeStandardSettings(Tree tree) {
         tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
         tree.setHeaderVisible(true);
         tree.setLinesVisible(true);
         tree.addSelectionListener(this);
         tree.addMouseListener(this);
    }

    /**
     * Set up for making columns fill up the the width given <br>
     * Call when creating the tree
     *
     * @param tree The Tree object to set up
     */
    public void makeTreeFitSetup(Tree tree) {
        // Inside the anonymous Listener, this refers to the listener itself, so the view is
        // captured in a local.
        NFView nfv = this;  // to be effectively final
        // Refit on each resize so the last column keeps absorbing the spare width.
        tree.addListener(SWT.Resize, new Listener() {
            @Override
			public void handleEvent(Event e) { nfv.makeTreeFit(tree); }
        });
    }

    /**
     * Set up columns to fill up the the width given<br>
     * Call when refreshing the tree
     *
     * @param tree The Tree object to be filled up, based on width
     */
    public void makeTreeFit(Tree tree) {
        // Gives the last column whatever width the others leave, e.g. tree 500 wide with columns
        // of 100 and 150 gives the last 250. Needs at least one column; with none, getColumn(-1)
        // throws.
        int treeWidth = tree.getSize().x;
        int numC = tree.getColumnCount();
        int width = 0;

        for (int x=0; x<(numC-1); x++) {
            TreeColumn c = tree.getColumn(x);
            width += c.getWidth();
        }

        int lastWidth = treeWidth - width;
        // When the other columns already fill or exceed the width, the last column falls back to
        // 50.
        if (lastWidth <= 0) lastWidth = 50;

        TreeColumn c = tree.getColumn(numC-1);
        c.setWidth(lastWidth);
    }

    /**
     * Create and insert a new column at index into the tree
     *
     * @param tree
     * @param index Where to insert the new column
     * @param label The label shown in the column header
     * @param width The column width
     * @return TreeColumn The newly created column
     */
    public TreeColumn treeStandardColumn(Tree tree, int index, String label, int width) {
        return treeStandardColumn(tree, index, label, width, null);
    }

    /**
     * Create and insert a new column at index into the tree <br>
     * with a tool tip.
     *
     * @param tree The Tree to get the new column
     * @param index Where to insert the new column
     * @param label The label in the column header
     * @param width The column width
     * @param tip The tooltip text string
     * @return TreeColumn The newly created column
     */
    public TreeColumn treeStandardColumn(Tree tree, int index, String label, int width, String tip) {
        // The column is inserted at index, shifting any existing columns at or after it to the
        // right.
        TreeColumn c = new TreeColumn(tree, SWT.LEFT, index);

        c.setText(label);
        c.setWidth(width);

        if (tip != null) c.setToolTipText(tip);

        return c;
    }

    /**
     * Get the only selection in a tree <br>
     * If no selection or more than one selection return null
     *
     * @param tree The tree controlling interest
     * @return TreeItem The single selection or null if no single
     */
    public TreeItem getSingleSelection(Tree tree) {
        TreeItem[] selections = tree.getSelection();
        // Returns null for both no selection and multiple selections, so callers cannot tell the
        // two apart.
        if ((selections.length == 0) || (selections.length > 1)) return null;
        return selections[0];
    }

    /**
     * Set background to a color
     *
     * @param item Which TreeItem
     * @param color The color
     * @param columnIndex The column in the treeItem to be colored (zero based)
     */
    public void setTreeItemBGColor(TreeItem item, int color, int columnIndex) {
      // color is an SWT.COLOR_* constant; system colors belong to the Display and are not disposed
      // here.
      item.setBackground(columnIndex, display().getSystemColor(color));
    }

    public void setTreeItemBGColor(TreeItem item, int color) {
        item.setBackground(display().getSystemColor(color));
    }

    /**
     * Same effect as the three-argument setTreeItemBGColor, with the column index before the
     * color.
     */
    public void setTreeItemColumnBGColor(TreeItem item, int index, int color)
    {
       item.setBackground(index,display().getSystemColor(color));
    }

    public void setTreeItemFGColor(TreeItem item, int color) {
        item.setForeground(display().getSystemColor(color));
    }

    public void makeTableFitSetup(Table table) {
        NFView nfv = this;
        table.addListener(SWT.Resize, new Listener() {
            @Override
			public void handleEvent(Event e) { nfv.makeTableFit(table); }
        });
    }

    /**
     * Same sizing rule as makeTreeFit: the last column takes the remaining width or 50, and at
     * least one column is required.
     */
    public void makeTableFit(Table table) {
        int tableWidth = table.getSize().x;
        int numC = table.getColumnCount();
        int width = 0;

        for (int x=0; x<(numC-1); x++) {
            TableColumn c = table.getColumn(x);
            width += c.getWidth();
        }

        int lastWidth = tableWidth - width;
        if (lastWidth <= 0) lastWidth = 50;

        TableColumn c = table.getColumn(numC-1);
        c.setWidth(lastWidth);
    }

    /**
     * Unlike treeStandardSettings(), no mouse listener is added, so the mouse callbacks do not
     * fire for tables.
     */
    public void tableStandardSettings(Table table) {
         table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
         table.setHeaderVisible(true);
         table.setLinesVisible(true);
         table.addSelectionListener(this);
    }

    public TableColumn tableStandardColumn(Table table, int index, String label, int width) {
        return tableStandardColumn(table, index, label, width, null);
    }

    public TableColumn tableStandardColumn(Table table, int index, String label, int width, String tip) {
        TableColumn c = new TableColumn(table, SWT.LEFT, index);
        c.setText(label);
        c.setWidth(width);

        if (tip != null) c.setToolTipText(tip);

        return c;
    }

    public void setTableItemBGColor(TableItem item, int color) {
        item.setBackground(display().getSystemColor(color));
    }

    public void setTableItemFGColor(TableItem item, int color) {
        item.setForeground(display().getSystemColor(color));
    }

    // ===========================================================

    /** Override if a popup menu is to be used */
    public void contextMenu(Event e) {}

    /** Call contextMenu() whenever the popup menu is shown */
    public void contextMenuSetup(Menu menu) {
        NFView nfv = this;
        // SWT.Show fires each time the menu is about to appear, so contextMenu() can rebuild or
        // enable items for the current selection.
        menu.addListener(SWT.Show, new Listener() {
            @Override
			public void handleEvent(Event event) {
                nfv.contextMenu(event);
            }
        });
    }

    // ===========================================================

    public MenuItem addMenuItem(Menu addToMenu, String itemText)
    {
        // Selections on the item go to this view's widgetSelected().
        MenuItem res = new MenuItem(addToMenu, SWT.CASCADE);
        res.setText(itemText);
        res.addSelectionListener(this);
        return res;
    }

    public void addMenuSeperator(Menu menu)
    {
        new MenuItem(menu, SWT.SEPARATOR);
    }

    public Menu addCascadeMenu(Menu menuParent, String itemText)
    {
        return addCascadeMenu(menuParent, itemText, -1);
    }

    public Menu addCascadeMenu(Menu menuParent, String itemText, int index)
    {
        MenuItem cascade = null;
        // -1 appends at the end of the parent menu; any other value inserts at that position.
        if (-1 == index)
            cascade = new MenuItem(menuParent, SWT.CASCADE);
        else
            cascade = new MenuItem(menuParent, SWT.CASCADE, index);
        cascade.setText(itemText);
        // The drop-down is created on the application's shell and attached to the new cascade
        // item.
        Menu menu = new Menu(nfApp.shell, SWT.DROP_DOWN);
        cascade.setMenu(menu);
        return menu;
    }

    // === MouseListener
    @Override
	public void mouseDown(MouseEvent e)  {}
    @Override
	public void mouseUp(MouseEvent e)  {}
    @Override
	public void mouseDoubleClick(MouseEvent e)  {}

    // === SelectionListener
    @Override
	public void widgetDefaultSelected(SelectionEvent e) {}

    // === get the Single Selection
    public String getSingleSelection(List list) {
        String[] selections = list.getSelection();
        // Same rule as the tree version: null for no selection or for more than one.
        if ((selections.length == 0) || (selections.length > 1)) return null;
        return selections[0];
    }

    ////////////////////////////////////////////////////////////////////////////

    public Color color(int color) {
        return display().getSystemColor(color);
    }

    ////////////////////////////////////////////////////////////////////////////

}

/////////////////////////////////////////////////////////
// End
