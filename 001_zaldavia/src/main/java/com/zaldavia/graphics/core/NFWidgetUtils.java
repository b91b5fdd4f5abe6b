package com.zaldavia.graphics.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class NFWidgetUtils
{
    /**
     * Named booleans so call sites read as intent, e.g. new NFView(app, parent, NF_NO_BORDER).
     */
    public static boolean NF_BORDER = true;
    public static boolean NF_NO_BORDER = false;

    public static boolean NF_BOLD = true;
    public static boolean NF_NORMAL = false;

    public static boolean NF_SELECTED = true;
    public static boolean NF_NOT_SELECTED = false;

    /**
     * Add a Label control to the container with a bold font
     *
     * @param container The Composite in which the Label is constructed
     * @param labelText The label text string
     * @return Label The Label object constructed bold font
     */
    public static Label addLabelBold(Composite container, String labelText) {
        return addLabelPrim(container, labelText, NF_BOLD);
    }

    /**
     * Add a Label control to the container with a normal font
     *
     * @param container The Composite in which the Label is constructed
     * @param labelText The label text string
     * @return Label The Label object constructed non-bold
     */
    public static Label addLabel(Composite container, String labelText) {
        return addLabelPrim(container, labelText, NF_NORMAL);
    }

    /**
     * Primitive for addLabelBold and addLabel
     * @param container
     * @param labelText
     * @param bold
     * @return Label
     */
    private static Label addLabelPrim(Composite container, String labelText, boolean bold)
    {
        Label label = new Label(container, SWT.HORIZONTAL);
        label.setText(labelText);
        if (bold) {
            // Uses the application's shared bold font rather than creating a new one.
            label.setFont(NFApp.fontBold());
        }
        return label;
    }

    /**
     * Add a Button control to the container
     *
     * @param container The Composite in which the Button is constructed
     * @param listener The listener for this button
     * @param label The label of the button control
     * @param help The hint displayed on hover
     * @return Button The Button object constructed
     */
    public static Button addPushButton(Composite container, SelectionListener listener, String label, String help) {
        Button button = new Button(container, SWT.PUSH);
        button.setText(label);
        // help may be null; a null tooltip in SWT means no tooltip is shown.
        button.setToolTipText(help);
        button.addSelectionListener(listener);
        return button;
    }

    /**
     * Add a Radio Button control to the container
     *
     * @param container The Composite in which the Button is constructed
     * @param listener The listener for this button
     * @param label The label of the button control
     * @param help The hint displayed on hover
     * @return Button The Radio Button object constructed
     */
    public static Button addRadioButton(Composite container, SelectionListener listener, String label, String help)
    {
        Button button = new Button(container, SWT.RADIO);
        button.setText(label);
        button.setToolTipText(help);
        button.addSelectionListener(listener);
        return button;
    }

    /**
     * Add a Check Box Button control to the container
     *
     * @param container The Composite in which the Button is constructed
     * @param listener The listener for this button
     * @param label The label of the button control
     * @param help The hint displayed on hover
     * @param checked The initial state of the checker
     * @return Button The Check Box Button object constructed
     */
    public static Button addCheckBox(Composite container, SelectionListener listener,
        String label, String help, boolean checked) {
             Button button = new Button(container, SWT.CHECK);
        button.setText(label);
        button.setToolTipText(help);
        button.setSelection(checked);
        button.addSelectionListener(listener);
        return button;
    }

    /**
     * Creates a single-line text entry box
     * @param container
     * @param width
     * @param enabled
     * @return Text
     */
    public static Text addTextEntry(Composite container, int width, boolean enabled) {
        Text text = new Text(container, SWT.SINGLE | SWT.LEFT);
        // A width of 0 stretches the field across the cell; any other width becomes a fixed width
        // hint, with no horizontal stretch but vertical fill.
        if(width == 0) {
            text.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        } else {
            GridData g = new GridData(SWT.FILL, SWT.FILL, false, true);
            g.widthHint = width;
            text.setLayoutData(g);
        }
        text.setEnabled(enabled);
        return text;
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Getter for font bold
     *
     * @return Font bold
     */
    public static Font fontBold() {
        return NFApp.fontBold();
    }

    /**
     * Getter for font fixed
     * @return Fixed Font
     */
    public static Font fontFixed() {
        return NFApp.fontFixed();
    }

    /**
     * Getter for font fixed large
     *
     * @return Large Fixed Font
     */
    public static Font fontFixedLarge() {
        return NFApp.fontFixedLarge();
    }

    ///////////////////////////////////////////////////////////////////////////

    public static Color colorGreen(NFApp app) {
        // A null app or view yields a null color rather than an exception.
        if (app == null) return null;
        return app.display().getSystemColor(SWT.COLOR_GREEN);
    }

    public static Color colorGreen(NFView view) {
        if (view == null) return null;
        return colorGreen(view.nfApp);
    }

    public static Color colorYellow(NFApp app) {
        if (app == null) return null;
        return app.display().getSystemColor(SWT.COLOR_YELLOW);
    }

    public static Color colorYellow(NFView view) {
        if (view == null) return null;
        return colorYellow(view.nfApp);
    }

    public static Color colorRed(NFApp app) {
        if (app == null) return null;
        return app.display().getSystemColor(SWT.COLOR_RED);
    }

    public static Color colorRed(NFView view) {
        if (view == null) return null;
        return colorRed(view.nfApp);
    }

    public static Color colorCyan(NFApp app) {
        if (app == null) return null;
        return app.display().getSystemColor(SWT.COLOR_CYAN);
    }

    public static Color colorCyan(NFView view) {
        if (view == null) return null;
        return colorCyan(view.nfApp);
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Get a regex search expression for the string passed
     *
     * @param findStr The text to search for
     * @return The text converted for search string
     */
    public static String searchRegex(String findStr) {
        // findStr is inserted as regex syntax, so characters such as "." or "(" keep their regex
        // meaning. The outer ".*" with (?i:) makes String.matches() true when the text contains
        // findStr in any case, e.g. "foo" gives "(?i:.*foo.*)", which matches "My FOO bar". Since
        // "." does not match line breaks, multi-line text does not match.
        return "(?i:.*" + findStr + ".*)";
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Pack all columns in a table to fit the contents
     *
     * @param table The Table object to be packed
     */
    public static void packTable(Table table) {
        // Each column is resized to fit its header and current items, so call after the rows are
        // filled.
        for (TableColumn tc: table.getColumns()) tc.pack();
    }

    /**
     * Pack all columns in a Tree to fit the contents
     *
     * @param tree The Tree object to be packed
     */
    public static void packTree(Tree tree) {
        for (TreeColumn tc: tree.getColumns()) tc.pack();
    }

    /**
     * Pack one column in a Tree to fit the contents
     *
     * @param tree The Tree object with the column to be packed
     * @param index The index of the column to be packed
     */
    public static void packTreeColumn(Tree tree, int index) {
        // An index outside the column range makes getColumn() throw IllegalArgumentException.
        TreeColumn tc = tree.getColumn(index);
        tc.pack();
    }

    ///////////////////////////////////////////////////////////////////////////
}
