/*
 * Shows a MIB database as a lazily filled SWT tree, with search, favorites, a context menu and
 * checkboxes whose state is kept in preferences. fillTree sets only the root count; SWT then asks
 * for each visible item, and populateItem maps that item to a MIBRecord through its parent's data
 * and sets its child count. How many children an item gets depends on whether a dump is loaded and
 * on the prune setting. When a dump is loaded, the private node's children are narrowed through
 * privateBranchAnalysisMap. Search walks the records depth-first, and expandToRecord then opens
 * the tree path to the match. Favorites are an OID-ordered map that is saved as a
 * whitespace-separated string and mirrored into a cascade menu whose items come back through
 * widgetSelected.
 */
package com.zaldavia.graphics.tools.ma;

import com.zaldavia.graphics.core.AsnObjectId;
import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFOutputWindow;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * View the contents of a MIB in a tree.  This widget can work with a compiled MIB (MIBRoot)
 * or it can work with a MIB dump if a MIBRoot.
 *
 * <p>MIBRecord's are the data elements in the Tree.  A given MIBRecord is handled
 * differently depending upon state conditions (presence of hasMIBDumpToAnalyze()
 * or not) and these information states are determined indirectly by calling
 * vma.hasMIBDumpToAnalyze()
 * 
 */
final class MIBView
    extends NFView
    implements SelectionListener
{
    //
    // configuration
    //
    public static final int TREE_ID = 0;
    /**
     * Column indices passed to TreeItem.setText; they must follow the order in which
     * constructWidgetsTree creates the columns, starting at TREE_ID = 0.
     */
    public static final int TREE_NAME = 1;
    public static final int TREE_MIBNAME = 2;
    public static final int TREE_FILE = 3;
    
    //
    // constants
    //
    public static final String PREF_MATCH_CASE = "MATCH_CASE";
    /**
     * Preference keys; the four boolean ones back the checkboxes, and PREF_FAVORITES holds the
     * serialized favorites string.
     */
    public static final String PREF_WHOLE_WORD = "WHOLE_WORD";
    public static final String PREF_IN_SELECTION = "IN_SELECTION";
    public static final String PREF_PRUNE = "PRUNE";
    public static final String PREF_FAVORITES = "FAVORITES";
    
    // runtime
    public boolean prefMatchCase;
    /**
     * The stored checkbox values read by preferencesLoad; they only give the widgets their first
     * state. Search reads the widgets directly, while prefPrune is also read by populateItem when
     * it sets child counts.
     */
    public boolean prefWholeWord;
    public boolean prefInSelection;
    public boolean prefPrune;

    // objects
    MIBAnalysis vma;
    
    // visual components
    Button prune;
    Text searchText;
    Button matchCase;
    Button wholeWord;
    Button inSelection;
    Button searchButton;
    Text scanDir;
    Text textFileDir;
    Text dbName;
    Tree tree;
    Menu treeMenu;
    MenuItem favorite;
    MenuItem openFile;
    MenuItem scanFile;
    MenuItem exportBranch;
    MenuItem exportBranchPlusTCs;
    MenuItem deleteBranch;
    MenuItem generateCode;

    // favorites
    TreeMap<AsnObjectId, String> favorites;

    // if there is a dump loaded, CHILD idx of child map offest index (idx)
    // if there is no dump loaded, null
    TreeMap<Integer, Integer> privateBranchAnalysisMap;
    
    /**
     *
     * @param   vma  parent application
     */
    MIBView(
        NFApp vma,
        Composite superParent
        )
    {
        // The constructor's steps must stay in this order: the widgets must exist before
        // favoritesLoad, which rebuilds the application's favorites cascade menu.
        super(vma, superParent, NFWidgetUtils.NF_BORDER);
        this.vma = (MIBAnalysis)vma;
        me.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        me.setLayout(new GridLayout(1, false));
        
        constructWidgets();
        favoritesLoad();
    }
    
    private void constructWidgets()
    {
        constructWidgetsEntry();
        constructWidgetsTree();

    }

    private void constructWidgetsEntry()
    {
        // setup
        Composite inner = new Composite(me, SWT.NONE);
        inner.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        inner.setLayout(new GridLayout(1, false));

        Composite firstRow = new Composite(inner, SWT.NONE);
        firstRow.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        firstRow.setLayout(new GridLayout(2, false));
        NFWidgetUtils.addLabelBold(firstRow, "Scan directory of loaded DB:");
        scanDir = NFWidgetUtils.addTextEntry(firstRow, 300, false);

        Composite secondRow = new Composite(inner, SWT.NONE);
        secondRow.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        secondRow.setLayout(new GridLayout(2, false));
        NFWidgetUtils.addLabelBold(secondRow, "Directory with MIB text files:");
        textFileDir = NFWidgetUtils.addTextEntry(secondRow, 300, false);

        // db and file name
        Composite thirdRow = new Composite(inner, SWT.NONE);
        thirdRow.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        thirdRow.setLayout(new GridLayout(2, false));

        // db name
        Composite dbComposite = new Composite(thirdRow, SWT.BORDER);
        dbComposite.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        dbComposite.setLayout(new GridLayout(2, false));
        NFWidgetUtils.addLabelBold(dbComposite, "DB Name:");
        dbName = NFWidgetUtils.addTextEntry(dbComposite, 150, false);

        Composite legendComposite = new Composite(thirdRow, SWT.BORDER);
        legendComposite.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        legendComposite.setLayout(new GridLayout(6, false));
        NFWidgetUtils.addLabelBold(legendComposite, "Legend:   ");
        Label legendLabel;
        legendLabel = NFWidgetUtils.addLabelBold(legendComposite, "Table");
        legendLabel.setBackground(NFWidgetUtils.colorCyan(this));
        NFWidgetUtils.addLabelBold(legendComposite, "   ");
        legendLabel = NFWidgetUtils.addLabelBold(legendComposite, "Name Clash");
        legendLabel.setBackground(NFWidgetUtils.colorYellow(this));
        NFWidgetUtils.addLabelBold(legendComposite, "   ");
        legendLabel = NFWidgetUtils.addLabelBold(legendComposite, "Favorite");
        legendLabel.setBackground(NFWidgetUtils.colorGreen(this));

        // search
        Composite fourthRow = new Composite(inner, SWT.NONE);
        fourthRow.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        fourthRow.setLayout(new GridLayout(2, false));

        // Must run before the checkboxes below are built, because their starting state comes from
        // the pref fields it fills.
        preferencesLoad();
        prune = NFWidgetUtils.addCheckBox(
            fourthRow,
            this,
            "Prune Tree",
            "Hide things like Traps, Notifications, Conformance, Statistics, etc.",
            prefPrune);

        Composite search = new Composite(fourthRow, SWT.BORDER);
        search.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        search.setLayout(new GridLayout(5, false));
        matchCase = NFWidgetUtils.addCheckBox(search, this, "Match case", "", prefMatchCase);
        wholeWord = NFWidgetUtils.addCheckBox(search, this, "Whole word", "", prefWholeWord);
        inSelection = NFWidgetUtils.addCheckBox(
            search,
            this,
            "In Selection",
            "Search only in the MIB branch from the current selection",
            prefInSelection);
        searchButton = NFWidgetUtils.addPushButton(
            search,
            this,
            "Search",
            "Search in var name, MIB name and OID");
        searchText = NFWidgetUtils.addTextEntry(search, 0, true);

        // Return in the search box runs a search; setting doit to false stops SWT from doing its
        // normal traversal for that key as well.
        searchText.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e)
            {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    enterHitInSearch();
                    e.doit = false;
                }
            }
        });
    }
    
    private void constructWidgetsTree()
    {
        // SWT.VIRTUAL makes SWT create items empty and fire SetData the first time each one is
        // shown, so large MIBs are not built in full.
        tree = new Tree(me, SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
        treeStandardSettings(tree);
        makeTreeFitSetup(tree);
        final MIBView view = this;

        // virtual tree: items are filled in on demand
        tree.addListener(SWT.SetData, new Listener() {
            public void handleEvent(Event e)
            {
                TreeItem item = (TreeItem)e.item;
                view.populateItem(item);
            }
        } );

        treeMenu = new Menu(tree);
        contextMenuSetup(treeMenu);
        tree.setMenu(treeMenu);

        treeStandardColumn(tree, TREE_ID, "Id", 200, "The ID number");
        treeStandardColumn(tree, TREE_NAME, "Name", 130, "The variable name");
        treeStandardColumn(tree, TREE_MIBNAME, "MIB Name", 150, "The MIB this variable came from");
        treeStandardColumn(tree, TREE_FILE, "File", 100, "The file this variable came from");

        favorite = addMenuItem(treeMenu, "Add to Favorites");
        addMenuSeperator(treeMenu);
        openFile = addMenuItem(treeMenu, "Open the MIB file");
        scanFile = addMenuItem(treeMenu, "Scan file in debug window");
        addMenuSeperator(treeMenu);
        exportBranch = addMenuItem(treeMenu, "Export Branch...");
        exportBranchPlusTCs = addMenuItem(treeMenu, "Export Branch + TCs...");
        deleteBranch = addMenuItem(treeMenu, "Delete Branch");
        generateCode = addMenuItem(treeMenu, "Generate Code...");

    }
    
    /**
     * Builds the visible-to-real index map for the private node when a dump is loaded. Only
     * children whose analysis flag is set are kept, and they are numbered densely. For example,
     * flags [false, true, false, true] give {0→1, 1→3}, so the node shows two items.
     */
    private void createPrivateMap(MIBRecord privateRecord)
    {
        privateBranchAnalysisMap = new TreeMap<Integer, Integer>();
        
        // A private node without children still leaves an empty map rather than null, so
        // populateItem gives it zero items.
        if (!privateRecord.hasChildrenVirtual()) return;
        
        int itemIndex = 0;
        for (int x=0; x<privateRecord.childrenVirtual().length; x++) {
            MIBRecord child = privateRecord.childrenVirtual()[x];
            if (child.analysisFlagIsSet()) {
                privateBranchAnalysisMap.put(itemIndex, x);
                itemIndex++;
            }
        }
    }
    
    /**
     * Removes the analysis map for a privateBranch
     */
    void clearAnalysis()
    {
        privateBranchAnalysisMap = null;
    }
    
    /**
     * Handles SetData for one item. A parent item is always filled before its children are shown,
     * so parentItem.getData() already holds the parent's MIBRecord. The item's own child count is
     * set here, which decides whether it can be expanded.
     */
    private void populateItem(TreeItem item)
    {
        TreeItem parentItem = item.getParentItem();
        MIBRecord r = null;

        // A top-level item's position in the tree is used as the index into the database's virtual
        // roots.
        if (parentItem == null) {
            int x = tree.indexOf(item);
            r = vma.db.rootVirtual(x);
        }
        else {
            // dereference parent
            MIBRecord parent = (MIBRecord)parentItem.getData();
            // Whether the map is null decides the lookup, not hasMIBDumpToAnalyze(); the map
            // becomes non-null once a private node has been filled, and clearAnalysis sets it back
            // to null.
            if (privateBranchAnalysisMap == null) {
                // no dump to analyze
                r = parent.child(parentItem.indexOf(item));
            }
            else {
                if (parent.name.equals(MIBDB.NAME_PRIVATE)) {
                    // special case
                    int childIndex = privateBranchAnalysisMap.get(parentItem.indexOf(item));
                    r = parent.child(childIndex);
                }
                else {
                    // standard case
                    r = parent.child(parentItem.indexOf(item));
                }
            }
        }
        
        // Fill the item with the record's data
        fillItem(item, r);
        // With a dump, private shows only the flagged children. Other nodes show all their virtual
        // children, but when pruning only flagged nodes get any. Without a dump, pruning hides the
        // children of records whose prune field is set. Any case that sets no count leaves the
        // item as a leaf.
        if (vma.hasMIBDumpToAnalyze()) {
            // if we have a dump, only show object we have, not straight out of the MIB
            if (r.name.equals(MIBDB.NAME_PRIVATE)) {
                createPrivateMap(r);
                item.setItemCount(privateBranchAnalysisMap.size());
            }
            else {
                // anything but private...we get our counts from the MIB
                if (!prefPrune) {
                    item.setItemCount(r.numChildrenVirtual());
                }
                else if (r.analysisFlagIsSet()){
                    item.setItemCount(r.numChildrenVirtual());
                }
            }
        }
        else {
            if (!prefPrune) {
                item.setItemCount(r.numChildrenVirtual());
            }
            else if (!r.prune){
                item.setItemCount(r.numChildrenVirtual());
            }
        }

        // Set a nice default expansion
        if (parentItem == null) {
            // Top-level items open by themselves, which makes SWT fill their first level at once.
            item.setExpanded(true);
        }
    }
    
    /**
     * Reloads the tree/DB.
     */
    void reload()
    {
        fillTree();
    }
    
    /**
     * Rebuilds the tree from the database. The old items are gone, so the application's selection
     * is cleared before the new root count starts lazy filling again.
     */
    private void fillTree()
    {
        vma.setWaitCursor();
        tree.removeAll();
        vma.setSelection(null);
        updateDBName();
        tree.setItemCount(vma.db.numRootsVirtual());
        vma.resetCursor();
    }

    
    void updateDBName()
    {
        // With no database both fields read "none"; if the database has no scan directory, the
        // scan field keeps whatever text it had before.
        if (vma.db == null) {
            dbName.setText("none");
            scanDir.setText("none");
        }
        else {
            dbName.setText(vma.db.fileName);
            if (vma.db.scanDir != null) scanDir.setText(vma.db.scanDir.getAbsolutePath());
        }
    }
    
    void updateTextFileName(String name)
    {
        textFileDir.setText(name);
    }

    /**
     * Stores the record on the item, where populateItem, search and the menu handlers read it
     * back. The backgrounds are set in order, so a later color wins: favorite green over
     * name-clash yellow over table cyan, as the legend shows.
     */
    private void fillItem(TreeItem item, MIBRecord r)
    {
        item.setData(r);
        item.setText(TREE_ID, ""+r.id);
        item.setText(TREE_NAME, r.name);
        item.setText(TREE_MIBNAME, r.mibNameOrBlank());
        item.setText(TREE_FILE, getFileName(r));

        if (vma.hasMIBDumpToAnalyze()) {
            if (r.analysisFlagIsSet()) {
                // make bold
                item.setFont(NFApp.fontBold());
                item.setFont(NFApp.fontBold());
                item.setFont(NFApp.fontBold());
                item.setFont(NFApp.fontBold());
            }
        }

        if (r.isTable()) {
            item.setBackground(NFWidgetUtils.colorCyan(this));
        }

        if (r.hasNameClash()) {
            item.setBackground(NFWidgetUtils.colorYellow(this));
        }

        if (isFavorite(r)) {
            item.setBackground(NFWidgetUtils.colorGreen(this));
        }
    }
    
    /**
     * Gives a blank string when the record has no file name; otherwise the file name followed by
     * the record's folder in parentheses.
     */
    private String getFileName(MIBRecord r)
    {
        String s = r.mibFileNameOrBlank();
        if (s==null || s.length()==0) return "";
        return s + " (" + r.fromFolder() + ")";
    }

    //
    // Search functions
    //

    boolean search(String oid)
    {
        // Searches by OID text: widget options are ignored and only OIDs are matched, so a partial
        // OID such as "1.3.6" matches the first OID that contains it.
        if (oid==null || oid.length()==0) return false;
        searchText.setText(oid);
        return search(true,true);
    }
    
    boolean search(boolean ignoreWidgetValues)
    {
        return search(ignoreWidgetValues, false);
    }

    /**
     * Returns whether a match was found. On a match, the record is expanded to, selected and
     * scrolled into view; otherwise an error is shown. When ignoreWidgetValues is true, case and
     * whole-word are turned off, so the term is uppercased here and primPassesSearch uppercases
     * each field too.
     */
    boolean search(boolean ignoreWidgetValues, boolean oidOnlySearch)
    {
        boolean found;

        if (tree == null) return false;

        String search = searchText.getText();
        if (search == null || search.isEmpty()) return false;

        if (matchCase.getSelection() == false || ignoreWidgetValues) search = search.toUpperCase();

        nfApp.setWaitCursor();

        found = false;
        TreeItem selection = getSingleSelection(tree);
        // The search starts from the selected record only when something is selected, "In
        // Selection" is ticked and the widget values are in use. Otherwise it covers every root in
        // order and stops at the first root that gives a match.
        if (selection == null || inSelection.getSelection() == false || ignoreWidgetValues) {
            if (oidOnlySearch == false) {
                for (int x=0; x<vma.db.numRootsVirtual(); x++) {
                    MIBRecord r = vma.db.rootVirtual(x);
                    boolean res = primSearch(r, search, ignoreWidgetValues, oidOnlySearch);
                    found |= res;
                    if (found) break;
                }
            }
            else {
                // OID-only searches start from the one root the database picks for the OID;
                // primSearch returns false if that root is null.
                MIBRecord root = vma.db.findRootForOID(search);
                found = primSearch(root, search, ignoreWidgetValues, oidOnlySearch);
            }
        }
        else {
            MIBRecord r = (MIBRecord)selection.getData();
            found = primSearch(r, search, ignoreWidgetValues, oidOnlySearch);
        }

        nfApp.resetCursor();

        if (!found) {
            nfApp.error("Not Found: " + search);
        }
        else {
            tree.showSelection();
        }
        return found;
    }

    /**
     * Depth-first, parent before children. The first record that passes is the only one expanded
     * to and selected; the calls above it just return true without selecting anything, so the
     * search stops at that first match.
     */
    private boolean primSearch(
        MIBRecord r,
        String search,
        boolean ignoreWidgetValues,
        boolean oidOnlySearch)
    {
        boolean found = false;

        if (r == null) return false;

        if (passesSearch(r, search, ignoreWidgetValues, oidOnlySearch)) {
            found = true;
        }

        if (!found && r.numChildrenVirtual() > 0) {
            int count = r.numChildrenVirtual();
            for (int x=0; x<count; x++) {
                MIBRecord child = r.child(x);
                if (primSearch(child, search, ignoreWidgetValues, oidOnlySearch) == true) {
                    return true;
                }
            }
        }

        if (found) {
            expandToRecord(r);
            vma.setSelection(r);
        }

        return found;

    }

    private boolean passesSearch(
        MIBRecord r,
        String search,
        boolean ignoreWidgetValues,
        boolean oidOnlySearch)
    {
        if (!oidOnlySearch) {
            if (primPassesSearch(r.name, search, ignoreWidgetValues)) return true;
            if (primPassesSearch(r.mibName(), search, ignoreWidgetValues)) return true;
        }

        for (int x=0; x<search.length(); x++) {
            char c = search.charAt(x);
            if (Character.isDigit(c) == false && '.' != c) return false;
        }
        if (primPassesSearch(r.oidCached(), search, ignoreWidgetValues)) return true;

        return false;
    }

    /**
     * Case-insensitive matching uppercases the field, and search has already uppercased the term.
     * Whole word means the whole field must equal the term, not a word inside it; otherwise a
     * substring is enough.
     */
    private boolean primPassesSearch(
        String in,
        String search,
        boolean ignoreWidgetValues)
    {
        if (in == null) return false;

        boolean mCase = matchCase.getSelection();
        boolean mWhole = wholeWord.getSelection();

        if (ignoreWidgetValues) {
            mCase = false;
            mWhole = false;
        }

        String test = in;
        if (!mCase) test = in.toUpperCase();

        if (mWhole) return test.equals(search);
        return test.contains(search);
    }
    
    /**
     * Walks the record's tree path from the root, opening each item so that SWT fills the next
     * level before getItem is called on it, then selects the last item reached.
     */
    private void expandToRecord(MIBRecord r)
    {
        TreeItem current;
        int[] oid = vma.db.treeFor(r);
        
        // Expand root
        int index = oid[0];
        current = tree.getItem(index);
        current.setExpanded(true);

        // special case for vendor
        if (TREE_FILE==index && vma.hasMIBDumpToAnalyze()) {
            MIBRecord vendor = vma.db.vendorFor(r);
            TreeItem[] children = current.getItems();
            current = null;
            for (int x=0; x<children.length; x++) {
                TreeItem i = children[x];
                if (i.getData() == vendor) {
                    current = i;
                    break;
                }
            }
        }
        else {
            // general case, either no dump loaded, or the expansion hasn't hit father folder.
            index = oid[1];
            TreeItem child = current.getItem(index);
            child.setExpanded(true);
            current = child;
        }
        if (current == null) {
            vma.error("Search OID does not exist in this dump");
            return;
        }
        
        // Expand and return the item
        for (int x=2; x<oid.length; x++) {
            int childIndex = oid[x];
            TreeItem child = current.getItem(childIndex);
            child.setExpanded(true);
            current = child;
        }
        tree.setSelection(current);
    }
    
    //
    // Context Menu
    //

    private boolean isFavorite(MIBRecord r)
    {
        // Favorites are keyed by the record's OID, so any record with the same OID counts as a
        // favorite.
        if (favorites == null) return false;
        return favorites.containsKey(r.oidAsAsn());
    }
    
    @Override
    public void contextMenu(Event event)
    {
        // Sets the menu's text and enabled state for the one selected record before the menu is
        // shown; with no single selection the items keep their earlier state.
        TreeItem selection = getSingleSelection(tree);
        if (selection == null) return;
        MIBRecord r = (MIBRecord)selection.getData();

        // Set Favorites
        if (isFavorite(r)) {
            favorite.setText("Remove from Favorites");
        }
        else {
            favorite.setText("Add to Favorites");
        }

        // Open File
        if (r.mibFile(vma.db) == null) {
            openFile.setEnabled(false);
            scanFile.setEnabled(false);
        }
        else {
            openFile.setEnabled(true);
            scanFile.setEnabled(true);
        }

        // delete branch

        deleteBranch.setEnabled(true);
        // Delete is allowed only for a record that has a parent and virtual children and is not an
        // entry, and never while a dump is loaded.
        if (r.hasParent() == false || r.hasChildrenVirtual() == false || r.isEntry()) {
            deleteBranch.setEnabled(false);
        }
        if (vma.hasMIBDumpToAnalyze()) {
            deleteBranch.setEnabled(false);
        }

        // export branch

        exportBranch.setEnabled(false);
        exportBranchPlusTCs.setEnabled(false);
        // Export is offered only for records whose parent is one of the listed roots, which means
        // direct children of those roots.
        if (r.hasParent()) {
            if (r.parent().isRootExperimental()
                || r.parent().isRootMIB2()
                || r.parent().isRootPrivate()
                || r.parent().isRootISO()
                || r.parent().isRootSNMPV2()) {
                exportBranch.setEnabled(true);
                exportBranchPlusTCs.setEnabled(true);
            }
        }
        
    }

    //
    // Events
    //
    
    /**
     * The users hit enter in the search text box.
     */
    public void enterHitInSearch()
    {
        search(false);
    }

    /**
     * A selection event.
     */
    public void widgetSelected(SelectionEvent e)
    {
        // Child counts are worked out when items are filled, so changing prune rebuilds the whole
        // tree before the setting is saved.
        if (e.widget == prune) {
            prefPrune = prune.getSelection();
            fillTree();
            preferencesSave();
            return;
        }
        else if (e.widget == searchButton) {
            search(false);
            return;
        }
        else if (e.widget == inSelection || e.widget == matchCase || e.widget == wholeWord) {
            preferencesSave();
            return;
        }
        else if ( e.widget.getData() != null && e.widget.getData() instanceof AsnObjectId) {
            // favorite
            AsnObjectId oid = (AsnObjectId)e.widget.getData();
            search(oid.toString());
        }

        // The remaining handlers all act on the single selected tree record; with none selected
        // they do nothing.
        TreeItem selection = getSingleSelection(tree);
        if (selection == null) return;
        MIBRecord r = (MIBRecord)selection.getData();

        if (e.widget == tree) {
            // Single selection event
            vma.setSelection(r);
        }

        else if (e.widget == favorite) {
            // Toggles the record in the favorites map and recolors its item. favoritesSave then
            // rebuilds the cascade menu and saves or deletes the stored string.
            if (isFavorite(r)) {
                favorites.remove(r.oidAsAsn());
                selection.setBackground(null);
            }
            else {
                favorites.put(r.oidAsAsn(), r.name);
                selection.setBackground(NFWidgetUtils.colorGreen(this));
            }
            favoritesSave();
        }

        else if (e.widget == openFile) {
            // The file name is resolved against the application's text directory, and a missing
            // file is reported instead of opened.
            File f = new File(vma.textDir, r.mibFile(vma.db));
            if (!f.exists()) {
                vma.error("File does not exist: " + f.getAbsolutePath());
            }
            else {
                nfApp.externalEdit(f);
            }
        }

        else if (e.widget == scanFile) {
            File f = new File(vma.textDir, r.mibFile(vma.db));
            if (!f.exists()) {
                vma.error("File does not exist: " + f.getAbsolutePath());
            }
            else {
                ScannerWindowDebug scanner = new ScannerWindowDebug(vma, f.getAbsolutePath());
                scanner.openWindow();
            }
        }

        else if (e.widget == exportBranch) {
            vma.branchExport(r, false);
        }

        else if (e.widget == exportBranchPlusTCs) {
            vma.branchExport(r, true);
        }

        else if (e.widget == deleteBranch) {
            vma.branchDelete(r);
        }

        else if (e.widget == generateCode) {
            String code = r.generateCode(vma);
            new NFOutputWindow(vma, code, "Generated code for: " + r.name);
        }

    }

    //
    // Preferences
    //

    void preferencesLoad()
    {
        prefMatchCase = nfApp.getPreferenceBoolean(PREF_MATCH_CASE);
        prefWholeWord = nfApp.getPreferenceBoolean(PREF_WHOLE_WORD);
        prefInSelection = nfApp.getPreferenceBoolean(PREF_IN_SELECTION);
        prefPrune = nfApp.getPreferenceBoolean(PREF_PRUNE);
    }

    /**
     * Reads all four checkboxes, so it may only be called once constructWidgetsEntry has built
     * them.
     */
    void preferencesSave()
    {
        nfApp.savePreferenceBoolean(PREF_MATCH_CASE, matchCase.getSelection());
        nfApp.savePreferenceBoolean(PREF_WHOLE_WORD, wholeWord.getSelection());
        nfApp.savePreferenceBoolean(PREF_IN_SELECTION, inSelection.getSelection());
        nfApp.savePreferenceBoolean(PREF_PRUNE, prune.getSelection());
    }

    //
    // Favorites
    //

    void updateFavoritesMenu()
    {
        // The cascade menu is rebuilt completely: the old items are disposed and one item is added
        // per favorite in the map's key order. Each item shows the name and carries the OID that
        // widgetSelected recognizes. favorites must not be null here.
        Menu menu = vma.favoritesCascade;

        // Clear
        MenuItem[] items = menu.getItems();
        for (int x=0; x<items.length; x++) items[x].dispose();

        // Build New Menu Items
        Iterator<Map.Entry<AsnObjectId, String>> list = favorites.entrySet().iterator();
        while (list.hasNext()) {
            Map.Entry<AsnObjectId, String> e = list.next();
            MenuItem item = new MenuItem(menu, SWT.CASCADE);
            item.setText(e.getValue());
            item.setData(e.getKey());
            item.addSelectionListener(this);
        }
    }

    /**
     * This method clears the favorites.
     */
    void clearFavorites()
    {
        // Removes the stored value and leaves an empty map, so later calls never see null; the
        // cascade menu is not rebuilt here.
        favorites = null;
        nfApp.deletePreference(PREF_FAVORITES);
        favorites = new TreeMap<AsnObjectId, String>();
    }


    /**
     * Returns the Favorites as a string.
     */
    String favoritesExport()
    {
        return favoritesString();
    }

    /**
     * Returns the Favorites as a string.
     */
    private String favoritesString()
    {
        // Each favorite becomes one line, the OID, a tab and the name, which parseFavoriteString
        // can read back because it splits on any whitespace.
        if (favorites == null) return "No Favorites";

        StringBuffer buf = new StringBuffer(1000);
        Iterator<Map.Entry<AsnObjectId, String>> list = favorites.entrySet().iterator();
        while (list.hasNext()) {
            Map.Entry<AsnObjectId, String> e = list.next();
            buf.append(e.getKey());
            buf.append('\t');
            buf.append(e.getValue());
            buf.append('\n');
        }
        return buf.toString();
    }

    /**
     * Method to parse and import old Favorites.  Any existing favorites are
     * replaced by the imported ones.
     */
    boolean favoritesImport(String toParse)
    {
        // The map is replaced by whatever was parsed and then saved. If parsing fails partway, the
        // entries read before the error stay in the map and are saved.
        boolean res = parseFavoriteString(toParse);
        favoritesSave();
        return res;
    }

    void favoritesLoad()
    {
        String toParse = nfApp.getPreference(PREF_FAVORITES);
        parseFavoriteString(toParse);
        updateFavoritesMenu();
    }

    private boolean parseFavoriteString(String toParse)
    {
        // The map is always replaced, so a null string leaves no favorites and counts as success.
        favorites = new TreeMap<AsnObjectId, String>();
        if (toParse == null) return true;

        try {
            String[] tokens = toParse.split("\\s+");
            for (int x=0; x<tokens.length; x+=2) {
                favorites.put(new AsnObjectId(tokens[x]), tokens[x+1]);
            }
        }
        catch (Exception e) {
            nfApp.error("Error parsing favorites - check syntax (oid(ws)name(ws)oid(ws)name(ws)...");
            return false;
        }
        return true;
    }


    void favoritesSave()
    {
        // Edit the menu

        updateFavoritesMenu();

        // An empty map is not written; the stored value is deleted instead.
        if (!hasFavorites()) {
            nfApp.deletePreference(PREF_FAVORITES);
            return;
        }

        nfApp.savePreference(PREF_FAVORITES, favoritesString());
    }

    boolean hasFavorites()
    {
        // True only when the map exists and holds at least one entry; favoritesSave uses it to
        // decide between saving and deleting the preference.
        if (favorites == null || favorites.size()<=0) return false;
        return true;
    }

}
