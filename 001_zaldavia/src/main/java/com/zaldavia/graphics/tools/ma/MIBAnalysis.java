/*
 * Runs a desktop SWT tool that loads or scans a MIB database, shows it as a tree beside a tab
 * folder of detail, dump-line and dump-table views, and attaches the lines of an SNMP dump to the
 * matching MIB records. main checks the user before openWindow, which builds the menus, restores
 * the working directories from preferences, may reload the last database, and then runs the event
 * loop that feeds menu clicks to widgetSelected. A dump analysis goes primAnalyzeMIBDump →
 * scanFile (or scanXML) → shouldIgnore → processOID. These steps share the db, the current-root
 * fields and a forward-only cursor into a sorted ignore list, so dump OIDs are expected in
 * ascending order.
 */
package com.zaldavia.graphics.tools.ma;

import com.zaldavia.graphics.core.AsnObjectId;
import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFTextInputDialog;
import com.tailf.jnc.graphicsVersion.Element;
import com.tailf.jnc.graphicsVersion.NodeSet;

import java.io.BufferedReader;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Network Ferret MIB Analysis
 */

public final class MIBAnalysis extends NFApp {
	
	//------------------------------------------------------------
	// CONSTANTS
	//------------------------------------------------------------
	
	private static final String PREF_ANNOTATEDIR = "vma_convertDir";			// preference value for directory for converting dumps
	/**
	 * Key returned by prefRootDir. It is also the starting directory for the export-directory
	 * prompts and the analyze-dump file dialog.
	 */
	private static final String PREF_ROOTDIR = "vma_rootDir";					// preference value for MIB dump location
	
	public  static final String PREF_SCANDIR = "vma_scanDir";					// preference value for the directory last scanned for MIB files
	public  static final String PREF_TEXTDIR = "vma_textDir";					// preference value that tells where MIB files are located
	
	/**
	 * Holds db.fileName after each successful save or load. tryToLoadOnOpen resolves it against
	 * rootDir and uses DB_NAME + ".dat" when it is missing or empty.
	 */
	private static final String PREF_LASTDB  = "vma_lastDB";					// what the last saved/loaded database file name was
	
	/**
	 * Stores the path of the ignore file, not its text. prepIgnoreOIDs and
	 * MIBDB.parseIgnoreTextForExtensions read the file through textFromFilePreference.
	 */
	public  static final String PREF_SCAN_IGNORE = "vma_scanIgnore";			// preferences value that says which OIDs not to process as variables
	
	/**
	 * Read back through getMaxTableChar. The dialog in setMaxTableChar tells the user that 0 means
	 * no truncation.
	 */
	public  static final String PREF_MAX_TABLE_CHAR = "vma_maxTableChar";		// preferences showing how many chars should be included in table rows
	
	/**
	 * Base file name offered in the save, load, import and favorites dialogs. The constants below
	 * extend it, e.g. BRANCH_EXPORT_NAME is "nfMIBDB_branchExport_".
	 */
	public static final String DB_NAME = "nfMIBDB";
	public static final String TC_EXPORT_NAME = DB_NAME + "_tcExport";
	public static final String BRANCH_EXPORT_NAME = DB_NAME + "_branchExport_";
	
	/**
	 * Values stored under PREF_CASE. codeGenerationForInt and codeGenerationForString compare
	 * prefCase against these, and a value matching none of them leaves the name out of the
	 * generated line.
	 */
	public static final String CASE_ASIS  = "a";
	public static final String CASE_UPPER = "u";
	public static final String CASE_LOWER = "l";
	
	/**
	 * Preference keys for the code-generation fields below. codeGenerationPreferencesLoad fills in
	 * defaults for any key that is not stored.
	 */
	public static final String PREF_CASE = "CODE_CASE";
	public static final String PREF_PREPEND	= "CODE_PREPEND";
	public static final String PREF_INT_PREFIX = "CODE_INT_PREFIX";
	public static final String PREF_INT_SUFFIX = "CODE_INT_SUFFIX";
	public static final String PREF_STR_PREFIX = "CODE_STR_PREFIX";
	public static final String PREF_STR_SUFFIX = "CODE_STR_SUFFIX";

	/**
	 * Set by codeGenerationPreferencesLoad near the end of openWindow. It must be non-null before
	 * codeGenerationForInt or codeGenerationForString runs, because both call prefCase.equals.
	 */
	public String prefCase;				// CASE_XXX
	public boolean prefPrependTable;	// put the table name on the left of the underscore for table column OIDs
	/**
	 * Text placed before the name in a generated int-array declaration; its default is "private
	 * static final int".
	 */
	public String prefIntPrefix;	
	public String prefIntSuffix;
	public String prefStrPrefix;
	public String prefStrSuffix;


	
	
	//------------------------------------------------------------
	// DATA
	//------------------------------------------------------------
	
	private boolean bobsMachine = false;
	
	
	// Layout
	
	SashForm sash;
	
	
	// Menu Bar
	
	private MenuItem setRootDir;						// all file reading and writing will use this directory

	
	// The File Menu 
	
	private MenuItem saveDB;				// Save/Load will use the RootDir directory
	private MenuItem loadDB;

	private MenuItem newDB;					// Release the current DB object

	
	private MenuItem setScanDir;			// the directory to scan for all the files of scan()

	/**
	 * Passes debug=true through selectScanDirectory and scan to the ScannerWindow.
	 */
	private MenuItem setScanDirDebug;

	
	private MenuItem analyzeMIBDump;
	private MenuItem clearAnalysis;
	private MenuItem annotateMIBDump;
	
	private MenuItem setTextDir;		
	File textDir;
	File scanDir;
	
	
	// The Exchange Menu

	public Menu exchangeMenu;
	private MenuItem tcExport;
	private MenuItem tcImport;
	
	private MenuItem importBranch;
	private MenuItem importZip;
	
	/**
	 * Each per-root export item sends one root record to exportAll(MIBRecord, File) with a null
	 * directory so that the user is asked for one. The "Export All..." item asks once and exports
	 * all five roots.
	 */
	private MenuItem exportAllPrivate;
	private MenuItem exportAllMIB2;
	private MenuItem exportAllISO;
	private MenuItem exportAllExperimental;
	private MenuItem exportAllSNMPV2;
	private MenuItem exportAll;
	
	private MenuItem importFromDownloadSite;
	
	/**
	 * Created only when determineMachine set the user flag. Otherwise it stays null, and the
	 * e.widget == stripDB test in widgetSelected never matches.
	 */
	private MenuItem stripDB;				// removes all branches except system, interfaces and ip
	
	
	// The Favorites Menu
	
	public Menu favoritesMenu;				// main menu item
	public Menu favoritesCascade;			// cascading menu with the individual favorites that can be chosen
	
	private MenuItem exportFavorites;		// export OID favorites
	private MenuItem importFavorites;
	
	private MenuItem clearFavorites;
	
	
	// The Options Menu
	
	public Menu optionsMenu;
	private MenuItem setScanIgnore;
	private MenuItem editScanIgnore;
	private MenuItem forgetScanIgnore;
	
	private MenuItem setMaxTableChar;
	private MenuItem setExternalEditor;

	private MenuItem setCodePreferences;
	
	// Data
	
	MIBView mibView;						// left view of the MIB with the search
	
	
	// MIB, Very Top Level

	TabFolder mibRecordDetail;
	/**
	 * linesView and tableView always refer to the unpinned views in their usual slots. pinTabLines
	 * and pinTabTable swap in fresh views and keep the old ones on tabs at the end.
	 */
	MIBViewDetail detailView;					// toplevel tab with details about the selected MIB record

	DumpLinesView linesView;				// the dump contents in their lines format
	TabItem linesViewTab;					// the linesView is on this tab

	DumpTableView tableView;				// the dump contents in a tabular format
	TabItem tableViewTab;					// the tableView is on this tab
	
	MIBDownloadView downloadView;			// tab for downloading MIBs
	TabItem downloadViewTab;
	/**
	 * Is 1 while the download tab is at index 0 and 0 otherwise. createLinesView and
	 * createTableView add it to their insert index so that their tabs stay after the detail tab.
	 */
	int downloadOffset = 0;

	
	MIBDB db = new MIBDB();					// the "database" created by the scan or a load
	/**
	 * Non-null only while a dump's lines are attached to records. primAnalyzeMIBDump sets it, and
	 * clearAnalysis, a failed analysis and "New Database" reset it.
	 */
	File mibDumpToAnalyze = null;				// what is currently analyzed
	
	Iterator<MIBRecord> roots;
	/**
	 * Working state for processOID. currentRootOID is the string prefix that lines must keep to
	 * stay under currentRoot, and currentRootOIDs counts the root's own components so the walk can
	 * skip them. Once theRestIsUnknown is set, every later line goes to unknown. scanFile sets
	 * firstLine to true, and processOID clears it on the first OID it accepts.
	 */
	MIBRecord currentRoot;
	String currentRootOID;
	String [] currentRootOIDs;
	boolean theRestIsUnknown;
	boolean firstLine;
	MIBRecord unknown;
	
	
	
	//------------------------------------------------------------
	// MAIN 
	//------------------------------------------------------------
	
	public static void main(String[] args) {
		// determineMachine must run before openWindow, because addCustomMenuBarItems reads the
		// flag it sets when it builds the Exchange menu.
		MIBAnalysis t = new MIBAnalysis();
		
		t.determineMachine();
		t.openWindow();
	}
	
	
	/**
	 * Determine what machine is being used so the correct features get set.
	 */
	
	private void determineMachine() {
		
		// Compares the login name from the JVM's user.name property against a fixed substring,
		// using contains.
		String user = System.getProperty("user.name");
		 if (user.contains("devuser")) bobsMachine = true;
		
	}

	//------------------------------------------------------------
	// APP IDENTITY
	//------------------------------------------------------------
	
	@Override
	public String prefRootDir() { return PREF_ROOTDIR; }

	@Override
	public String aboutMenuText() { return "&About MIB Analysis"; }

	@Override
	public String appName() { return "Network Ferret - MIB Analysis"; }

	@Override
	public String appVersion() { return "20"; }

	
	//------------------------------------------------------------
	// UI 
	//------------------------------------------------------------
	
	@Override
	public void configureShell() {
		super.configureShell();
		shell.setSize(1300, 800);
		shell.setLayout(new GridLayout(1, false));
		
		createMenuBar();
		
		addStandardMenuItems();
		
		analyzeMIBDump = addMenuItem(fileMenu, "&Analyze A MIB Dump...");
		clearAnalysis = addMenuItem(fileMenu, "Clear analysis data");
		annotateMIBDump = addMenuItem(fileMenu, "Annotate a MIB Dump...");

		// Stays disabled until primAnalyzeMIBDump succeeds, and clearAnalysis disables it again.
		clearAnalysis.setEnabled(false);
		
		new MenuItem(fileMenu, SWT.SEPARATOR);

		loadDB = addMenuItem(fileMenu, "&Load a Database...");
		saveDB = addMenuItem(fileMenu, "&Save current Database...");
		newDB = addMenuItem(fileMenu, "&New Database");
		
		new MenuItem(fileMenu, SWT.SEPARATOR);
		
		setScanDir = addMenuItem(fileMenu, "Scan A &Directory...");
		setScanDirDebug = addMenuItem(fileMenu, "Scan A Directory In Debug Mode...");
		
		new MenuItem(fileMenu, SWT.SEPARATOR);
		
		setTextDir = addMenuItem(fileMenu, "Set Location of MIB &Files...");

		addExitMenuItem();
	}
	

	// Custom cascade menu bar items
	
	@Override
	public void addCustomMenuBarItems() {
		
		exchangeMenu = addMainMenuBarMenu("&Exchange");
		
		importFromDownloadSite = addMenuItem(exchangeMenu, "Import From Download Site...");
		new MenuItem(exchangeMenu, SWT.SEPARATOR);
		
		tcImport = addMenuItem(exchangeMenu, "Import Textual Conventions...");
		tcExport = addMenuItem(exchangeMenu, "Export Textual Conventions...");
		
		new MenuItem(exchangeMenu, SWT.SEPARATOR);
		
		importBranch = addMenuItem(exchangeMenu, "Import MIB Branches...");
		importZip = addMenuItem(exchangeMenu, "Import ZIP of Branches...");
		
		new MenuItem(exchangeMenu, SWT.SEPARATOR);
		
		exportAllISO = addMenuItem(exchangeMenu, "Export ISO branches...");
		exportAllMIB2 = addMenuItem(exchangeMenu, "Export MIB-2 branches...");
		exportAllExperimental = addMenuItem(exchangeMenu, "Export Experimental branches...");
		exportAllPrivate = addMenuItem(exchangeMenu, "Export Private branches...");
		exportAllSNMPV2 = addMenuItem(exchangeMenu, "Export SNMPv2 branches...");

		exportAll = addMenuItem(exchangeMenu, "Export All...");
		
		// The Strip DB entry and its separator appear only when the user flag is set.
		if (bobsMachine) {
			new MenuItem(exchangeMenu, SWT.SEPARATOR);
			stripDB = addMenuItem(exchangeMenu, "Strip DB");
		}
		
		favoritesMenu = addMainMenuBarMenu("&Favorites");
		favoritesCascade = addCascadeMenu(favoritesMenu, "Favorites");
		
		new MenuItem(favoritesMenu, SWT.SEPARATOR);
		
		importFavorites = addMenuItem(favoritesMenu, "Import Favorites...");
		exportFavorites = addMenuItem(favoritesMenu, "Export Favorites...");

		new MenuItem(favoritesMenu, SWT.SEPARATOR);
		
		clearFavorites = addMenuItem(favoritesMenu, "Clear Favorites");
		
		optionsMenu = addMainMenuBarMenu("&Options");
		setScanIgnore = addMenuItem(optionsMenu, "Set Scan Ignore File...");
		editScanIgnore = addMenuItem(optionsMenu, "Edit Scan Ignore File...");
		forgetScanIgnore = addMenuItem(optionsMenu, "Forget the Scan Ignore File");
		
		new MenuItem(optionsMenu, SWT.SEPARATOR);
		setMaxTableChar = addMenuItem(optionsMenu, "Set Maximum Chars Per Table Cell...");
		setExternalEditor = addMenuItem(optionsMenu, "Set External Editor...");
	
		setCodePreferences = addMenuItem(optionsMenu, "Code Generation Options...");
		
	}

	
	@Override
	public void openWindow() {
		// The base window opens first, so shell exists before configureShell sizes it and adds
		// menus. The sash is then split between the MIB tree view on the left and the notebook on
		// the right.
		super.openWindow();
		configureShell();

		sash = new SashForm(shell, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		mibView = new MIBView(this, sash);
		
		createNotebookView();
		
		shell.open();
		
		// Held at 0, so the else branch runs. At 1, the stored root and scan directories are
		// deleted instead of restored.
		int debugPref = 0;
		if (1 == debugPref) {
			deletePreference(PREF_ROOTDIR);
			deletePreference(PREF_SCANDIR);
		} else {
			setRootDirAfterWindowOpen();
			
			// Fallback chain: scanDir comes from its preference or else rootDir, and textDir comes
			// from its preference or else scanDir. Both stay null when nothing is known.
			scanDir = getPreferenceAsFile(PREF_SCANDIR);
			if (scanDir == null) scanDir = rootDir;

			textDir = getPreferenceAsFile(PREF_TEXTDIR);
			if (textDir == null) textDir = scanDir;
			
			if (textDir != null) mibView.updateTextFileName(textDir.getAbsolutePath());

			// Needs rootDir, which setRootDirAfterWindowOpen may have set just above. Without it
			// nothing is loaded.
			tryToLoadOnOpen();
		}
		codeGenerationPreferencesLoad();
		// Loads the extensions listed in the ignore file at start-up, so that the first scan of
		// this session uses them. setScanIgnoreFile does the same when the file changes.
		MIBDB.parseIgnoreTextForExtensions(textFromFilePreference(PREF_SCAN_IGNORE));
		doEventLoop();
	}
	
	/**
	 * Lays out the notebook as detail at index 0, lines at index 1 and table at index 2. The
	 * download tab, once open, is inserted before them.
	 */
	private void createNotebookView() {

		// Stretch everywhere in the vertical part
		mibRecordDetail = new TabFolder(sash, SWT.NONE);
		mibRecordDetail.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		detailView = new MIBViewDetail(this, mibRecordDetail);
		TabItem t = new TabItem(mibRecordDetail, SWT.NONE);
		t.setText(MIBViewDetail.TAB_TEXT);
		t.setControl(detailView.me);
		
		createLinesView(null);
		createTableView(null);		
	}
	
	
	
	private void createLinesView(String newTabName) {

		// Runs only when called from pinTabLines, where it renames the outgoing tab. On the first
		// call linesViewTab is null, so the null name is never applied.
		if (linesViewTab != null) linesViewTab.setText(newTabName);
		
		linesView = new DumpLinesView(this, mibRecordDetail);

		// Inserting at 1 + downloadOffset puts the tab right after the detail tab, and after the
		// download tab when that one is open.
		linesViewTab = new TabItem(mibRecordDetail, SWT.NONE, 1 + downloadOffset);
		linesViewTab.setText(DumpLinesView.TAB_TEXT);
		linesViewTab.setControl(linesView.me);
		
		// A new view starts with no record until setSelection gives it one.
		linesView.setModel(null);
		
	}

	
	/**
	 * Same as createLinesView, but for the table view at index 2 + downloadOffset.
	 */
	private void createTableView(String newTabName) {
		
		if (tableViewTab != null) tableViewTab.setText(newTabName);
		
		tableView = new DumpTableView(this, mibRecordDetail);
	
		tableViewTab = new TabItem(mibRecordDetail, SWT.NONE, 2 + downloadOffset);
		tableViewTab.setText(DumpTableView.TAB_TEXT);
		tableViewTab.setControl(tableView.me);
		
		tableView.setModel(null);
	}

	
	
	/**
	 * Moves the current table view to a new tab at the end named newName and puts a fresh empty
	 * table view in the usual slot. The old TabItem is disposed before its control is given to the
	 * new tab, because disposing a TabItem takes its control back out of the tab's page.
	 */
	TabItem pinTabTable(String newName) {
		// The folder's client area is that of the selected page, and a page just added has none
		// until the folder lays it out, so the new page gets the area of the page selected now.
		Rectangle area = mibRecordDetail.getClientArea();
		// The old view and tab are kept in locals here because createTableView overwrites
		// tableView and tableViewTab.
		DumpTableView temp = tableView;
		TabItem toDestroy = tableViewTab;
		
		createTableView(newName);
		// The new empty table tab already sits in the usual slot, so only the old tab is removed.
		// Its view control survives and is reattached below.
		toDestroy.dispose();
		
		TabItem endOfList = new TabItem(mibRecordDetail, SWT.NONE);
		endOfList.setText(newName);
		endOfList.setControl(temp.me);
		
		mibRecordDetail.setSelection(endOfList);
		temp.me.setBounds(area);
		return endOfList;
		
	}
	
	
	/**
	 * Lines-view counterpart of pinTabTable, with the same ordering of capture, replace, dispose
	 * and reattach.
	 */
	TabItem pinTabLines(String newName) {
		Rectangle area = mibRecordDetail.getClientArea();
		DumpLinesView temp = linesView;
		TabItem toDestroy = linesViewTab;
		
		createLinesView(newName);
		toDestroy.dispose();
		
		TabItem endOfList = new TabItem(mibRecordDetail, SWT.NONE);
		endOfList.setText(newName);
		endOfList.setControl(temp.me);
		
		mibRecordDetail.setSelection(endOfList);
		temp.me.setBounds(area);
		return endOfList;
		
	}
	

	
	// Helper for selecting a table and changing rows
	
	void makeTableViewActiveIfLinesViewActive() {
		TabItem[] selection = mibRecordDetail.getSelection();
		// Acts only when exactly one tab is selected. Otherwise the current selection is left
		// alone.
		if (selection == null || selection.length == 0 || selection.length > 1) return;
		TabItem selected = selection[0];
		if (selected == linesViewTab) mibRecordDetail.setSelection(tableViewTab);
	}

	void makeLinesViewActiveIfTableViewActive() {
		TabItem[] selection = mibRecordDetail.getSelection();
		if (selection == null || selection.length == 0 || selection.length > 1) return;
		TabItem selected = selection[0];
		if (selected == tableViewTab) mibRecordDetail.setSelection(linesViewTab);
	}
	
	
	
	/**
	 * Reselects the tab if it is already open. The MIBDownloadView object outlives
	 * closeDownloadTab, so fillTree runs only on the very first open and a later reopen shows the
	 * same tree again.
	 */
	private void createDownloadView() {
		
		if (downloadViewTab != null) {
			mibRecordDetail.setSelection(downloadViewTab);
			return;
		}

		boolean firstTime = false;
		if (downloadView == null) {
			downloadView = new MIBDownloadView(this, mibRecordDetail);
			firstTime = true;
		}
	
		// The view is sized as in pinTabTable.
		Rectangle area = mibRecordDetail.getClientArea();
		// Index 0 pushes the existing tabs one place to the right. Setting downloadOffset = 1
		// keeps later createLinesView and createTableView calls in step with that shift.
		downloadViewTab = new TabItem(mibRecordDetail, SWT.NONE, 0);
		downloadViewTab.setText(MIBDownloadView.TAB_TEXT);
		downloadViewTab.setControl(downloadView.me);
		
		mibRecordDetail.setSelection(downloadViewTab);
		downloadView.me.setBounds(area);
		downloadOffset = 1;
		
		if (firstTime) downloadView.fillTree();
	}
	
	
	
	/**
	 * Expects the download tab to be open, because downloadViewTab is dereferenced. Resetting the
	 * offset returns later lines and table tabs to indexes 1 and 2.
	 */
	void closeDownloadTab() {
		downloadViewTab.dispose();
		downloadViewTab = null;
		downloadOffset = 0;
	}
	
		
	
	@Override
	public boolean showSplashScreen() { return true; }
	
	
	
	@Override
	public boolean okToClose () {
		// A declined save prompt still lets the window close. Only a save that is cancelled or
		// fails returns false and keeps it open.
		if (db != null && db.needsSaving()) {
			if (yesNo("Current scan has not been saved.  Save?")) {
				if (!saveDB()) return false;
			}
		}
		return true;
	}
	
	
	
	//------------------------------------------------------------
	// NOTIFICATION
	//------------------------------------------------------------
	
	@Override
	public void reload() {
		mibView.reload();
	}
	
	
	
	public void doSearch(String oid) {
		mibView.search(oid);
	}
	
	
	
	/**
	 * Completely analyze this MIB dump.
	 * 
	 * Called from MDM
	 */
	
	public void analyzeDumpFromMDM(File dump, String oid) {
		// Checks that the file is present before analyzing it. After a successful or failed
		// analysis, the OID is placed in the tree view's search field.
		if (null == dump) {
			error("Dump file is NULL!!");
			return;
		}
		if (!dump.exists()) {
			error("Dump file does not exist: " + dump.getAbsolutePath());
			return;
		}
		primAnalyzeMIBDump(dump);
		mibView.searchText.setText(oid);
	}
	
	
	/**
	 * False both when there is no db and when the db has no records.
	 */
	public boolean hasDBLoaded() {
		if (db == null) return false;
		if (db.isEmpty()) return false;
		return true;
	}
	
	
	
	//------------------------------------------------------------
	// EVENTS
	//------------------------------------------------------------
	

	@Override
	public void widgetSelected(SelectionEvent e) {
			
		// The base class handles its standard menu items first. Only items it does not claim reach
		// the chain below.
		if (standardWidgetSelected(e)) return;

		if (e.widget == setRootDir) {
			
			setRootDir();
			// Adopts the new root as the scan directory only when no scan directory is known yet.
			if (rootDir != null && scanDir == null) scanDir = rootDir;
		
		} else if (e.widget == setExternalEditor) {
			setExternalEditor();
		} else if (e.widget == setCodePreferences) {
			new CodePreferencesDialog(this).open();
			
		} else if (e.widget == saveDB) {
			saveDB();
		} else if (e.widget == loadDB) {
			loadDB();
		} else if (e.widget == setScanDir) {
			selectScanDirectory(false);
		} else if (e.widget == setScanDirDebug) {
			selectScanDirectory(true);
		} else if (e.widget == setTextDir) {
			selectTextDirectory();
		} else if (e.widget == analyzeMIBDump) {
			analyzeMIBDump();
		} else if (e.widget == clearAnalysis) {
			clearAnalysis(true);
		} else if (e.widget == annotateMIBDump) {
			annotateMIBDump();
			
		} else if (e.widget == tcExport) {
			tcExport();
		} else if (e.widget == tcImport) {
			tcImport();
		} else if (e.widget == importBranch) {
			// The filter strings are ordered so that each item's own file type is listed first in
			// the dialog.
			branchImport(BRANCH_EXPORT_NAME, "*.dat,*.zip");
		} else if (e.widget == importZip) {
			branchImport(DB_NAME, "*.zip,*.dat");
			
		} else if (e.widget == clearFavorites) {
			favoritesClear();
		} else if (e.widget == exportFavorites) {
			favoritesExport();
		} else if (e.widget == importFavorites) {
			favoritesImport();
		} else if (e.widget == setScanIgnore) {
			setScanIgnoreFile();
		} else if (e.widget == editScanIgnore) {
			editScanIgnoreFile();
		} else if (e.widget == forgetScanIgnore) {
			forgetScanIgnoreFile();
		} else if (e.widget == setMaxTableChar) {
			setMaxTableChar();
		} else if (e.widget == stripDB) {
			stripDB();
		} else if (e.widget == newDB) {
			// "New Database" checks worryAboutSave, which saveDB clears. The other prompts check
			// needsSaving instead.
			if (db.worryAboutSave) {
				if (!yesNo("Current DB has changed.  Discard changes?")) return;
			}
			// Dropping mibDumpToAnalyze without clearAnalysis is enough here, because the
			// replacement db holds no analysis data.
			db = new MIBDB();
			mibDumpToAnalyze = null;
			reload();
		} else if (e.widget == exportAllMIB2) {
			if (exportAll(db.RECORD_MIB2, null)) info("MIB2 exported");
		} else if (e.widget == exportAllPrivate) {
			if (exportAll(db.RECORD_PRIVATE, null)) info("Private exported");
		} else if (e.widget == exportAllExperimental) {
			if (exportAll(db.RECORD_EXPERIMENTAL, null)) info("Experimental exported");
		} else if (e.widget == exportAllISO) {
			if (exportAll(db.RECORD_ISO, null)) info("ISO exported");
		} else if (e.widget == exportAllSNMPV2) {
			if (exportAll(db.RECORD_SNMPV2, null)) info("SNMPv2 exported");
		} else if (e.widget == exportAll) {
			if (exportAll()) info("All branches exported");
		} else if (e.widget == importFromDownloadSite) {
			createDownloadView();
		}
	}
	
	
	
	/**
	 * Asks for the directory once and then exports the five roots into it in turn. It stops at the
	 * first failure, and files already written stay on disk.
	 */
	private boolean exportAll() {
		File dir = selectDirectoryUsingPreference("Select directory for export files", PREF_ROOTDIR);
		if (dir == null) return false;

		if (!exportAll(db.RECORD_MIB2, dir)) return false;
		if (!exportAll(db.RECORD_PRIVATE, dir)) return false;
		if (!exportAll(db.RECORD_EXPERIMENTAL, dir)) return false;
		if (!exportAll(db.RECORD_ISO, dir)) return false;
		if (!exportAll(db.RECORD_SNMPV2, dir)) return false;
		return true;
	}
	
	

	/**
	 * Writes each virtual child of r to its own file named by branchExportName, without textual
	 * conventions. A root with no children exports nothing and counts as success.
	 */
	private boolean exportAll(MIBRecord r, File inDir) {
		
		File dir = inDir;
		if (dir == null) {
			dir = selectDirectoryUsingPreference("Select directory for export files", PREF_ROOTDIR);
			if (dir == null) return false;
		}
		
		MIBRecord[] children = r.childrenVirtual();
		if (null == children) return true;
		
		for (int x = 0; x < children.length; ++x) {
			
			MIBRecord c = children[x];
			
			File exportFile = new File(dir, branchExportName(c, true));
			if (!branchExportPrim(exportFile, c, false)) return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * Opens with the stored limit and saves whatever whole number is entered, 0 included.
	 */
	private void setMaxTableChar() {
		int maxTableChar = getPreferenceAsInt(PREF_MAX_TABLE_CHAR);
		NFTextInputDialog d = new NFTextInputDialog(this);
		d.setTitle("Max Char");
		StringBuffer b = new StringBuffer(500);
		b.append("Tables are created when analysing a MIB Dump. ");
		b.append("Truncate long variable values to make table browsing smoother. ");
		b.append("The complete value can be found in each row variable. ");
		b.append("A value of 0 means no limit.");
		d.setInstructions(b.toString());
		d.setContent(maxTableChar + "");
		maxTableChar = d.openForInt();
		// -987654 is returned when no valid number was entered
		if (maxTableChar != -987654) savePreferenceInt(PREF_MAX_TABLE_CHAR, maxTableChar);
	}
	
	/**
	 * Read on every call, so a change from setMaxTableChar applies to the next table that is
	 * built.
	 */
	int getMaxTableChar() {
		return getPreferenceAsInt(PREF_MAX_TABLE_CHAR);
	}
	
	
	private void forgetScanIgnoreFile() {
		deletePreference(PREF_SCAN_IGNORE);
	}
	
	

	/**
	 * Saves the path first and then parses the file right away, so its extensions apply without a
	 * restart.
	 */
	private void setScanIgnoreFile() {
		File scan = selectSingleFileForReading("Select scan ignore file", null, DB_NAME + "_scanIgnore", ".txt");
		if (null == scan) return;
		savePreferenceFile(PREF_SCAN_IGNORE, scan);
		// its extensions hold for the next scan, as they do after a restart
		MIBDB.parseIgnoreTextForExtensions(textFromFile(scan));
	}
	
	
	/**
	 * Opens the file in the external editor only if a path is stored and that file still exists.
	 */
	private void editScanIgnoreFile() {
		File scan = getPreferenceAsFile(PREF_SCAN_IGNORE);
		if (scan == null) {
			error("No scan ignore file has been set");
			return;
		}
		if (!scan.exists()) {
			error("Scan ignore file not found: " + scan.getAbsolutePath());
			return;
		}
		externalEdit(scan);
	}
	
	
	
	/**
	 * Clears the favorites held by mibView and rebuilds the Favorites menu. The message warns that
	 * the visible tree keeps showing them until the next reload.
	 */
	private void favoritesClear() {

		if (!mibView.hasFavorites()) {
			info("There are no favorites to clear");
			return;
		}
		if (!yesNo("Are you sure you want to clear your favorites?")) return;
		
		mibView.clearFavorites();
		mibView.updateFavoritesMenu();
		info("Favorites cleared.  The current view will show them until it is reloaded");
	}
	
	
	/**
	 * Asks before overwriting only when favorites already exist. A missing or empty file ends the
	 * import without a message.
	 */
	private void favoritesImport() {
		
		if (mibView.hasFavorites()) {
			if (!yesNo("Are you sure you want to overwrite your favorites?")) return;
		}
		
		File importFile = selectSingleFileForReading("Select file to import favorites", null, DB_NAME + "_favorites", ".txt");
		if (null == importFile) return;
		
		String toParse = textFromFile(importFile);
		if (toParse == null || toParse.length() == 0) return;
		
		if (mibView.favoritesImport(toParse)) info("Favorites imported");
	}
	
	
	
	private void favoritesExport() {
		if (!mibView.hasFavorites()) {
			info("There are no favorites to export");
			return;
		}
		
		File exportFile = selectSingleFileForWriting("Enter file to export favorites", null, DB_NAME + "_favorites", ".txt");
		if (exportFile == null) return;
		
		// In this code a null result from textToFile means success, and any other result is the
		// message shown to the user.
		String res = textToFile(exportFile, mibView.favoritesExport());
		if (null == res) {
			info("Favorites exported");
		} else {
			error("Error exporting favorites: " + res);
		}
	}
	
	
	
	/**
	 * Pushes one record to the three unpinned views, so pinned tabs keep the record they had when
	 * they were pinned.
	 */
	void setSelection (MIBRecord selection) {
		detailView.setModel(selection);
		linesView.setModel(selection);
		tableView.setModel(selection);
	}
	

	MIBDB db() { return db; }
	
	
	
	/**
	 * The chosen folder becomes the scan directory, the text directory and the root directory, and
	 * all three are stored. The scan then starts into a fresh db.
	 */
	private void selectScanDirectory(boolean debug) {
		
		if (db != null && db.needsSaving()) {
			if (yesNo("Current scan has not been saved.  Save?")) {
				if (!saveDB()) return;
			}
		}
		
		File temp = selectDirectory("Select a Directory To Scan", scanDir);
		if (null == temp) return;
		scanDir = temp;
		textDir = temp;
		mibView.updateTextFileName(textDir.getAbsolutePath());
		savePreferenceFile(PREF_SCANDIR, scanDir);
		savePreferenceFile(PREF_TEXTDIR, textDir);
		setRootDir(scanDir);
		scan(debug);
	}
	
	
	
	private void selectTextDirectory() {
		
		File temp = selectDirectory("Select a Directory That Contains The MIB Text Files", scanDir);
		if (null == temp) return;
		textDir = temp;
		savePreferenceFile(PREF_TEXTDIR, textDir);
		mibView.updateTextFileName(textDir.getAbsolutePath());
	}
	
	
	
	/**
	 * Replaces db before the scanner window opens, so a db that was not saved is dropped here once
	 * the prompt in selectScanDirectory has passed.
	 */
	private void scan(boolean debug) {
		db = new MIBDB();
		ScannerWindow s = new ScannerWindow(this, null, debug);
		s.openWindow();
	}
	
	
	/**
	 * Prefers rootDir. Otherwise it promotes scanDir to root and returns it, and with neither
	 * known it returns a File made from an empty path.
	 */
	private File getDirForDisk() {
		if (rootDir != null) return rootDir;
		
		if (scanDir == null) return new File("");
		setRootDir(scanDir);
		return rootDir;
	}
	
	
	/**
	 * Save the contents of the database to disk.
	 */
	
	private boolean saveDB() {
		
		// Returning true lets okToClose, loadDB and selectScanDirectory carry on even though there
		// was nothing to write.
		if (db.isEmpty()) {
			error("There is no database to save - do a scan");
			return true;
		}
		
		File file = selectSingleFileForWriting("Select a file name for SAVING", getDirForDisk(), DB_NAME, ".dat");
		if (null == file) return false;

		setWaitCursor();
		
		try {
			db.save(file);
			
			// Recording the file name and moving the root directory to the saved file's folder
			// lets tryToLoadOnOpen find this file at the next start.
			savePreference(PREF_LASTDB, db.fileName);
			mibView.updateDBName();

			setRootDir(new File(file.getParent()));
			resetCursor();
		} catch (Exception e) {
			resetCursor();
			error("Save failed: " + e);
			return false;
		}
		info("MIB Database saved");
		// worryAboutSave is cleared only after a successful write.
		db.worryAboutSave = false;
		return true;
	}
	
	
	
	/**
	 * Runs at start-up without prompting. Without a root directory, or when the remembered file is
	 * gone, the app opens with an empty db.
	 */
	private void tryToLoadOnOpen() {
		if (rootDir == null) return;
		
		String lastDB = getPreference(PREF_LASTDB);
		if (lastDB == null || lastDB.length() == 0) lastDB = DB_NAME + ".dat";
		
		File file = new File(rootDir, lastDB);
		if (!file.exists()) return;
		
		primLoadDB(file);
	}
	
	

	/**
	 * Read a saved MIB database.
	 */
	
	private void loadDB() {

		if (db != null && db.needsSaving()) {
			if (yesNo("Current scan has not been saved.  Save?")) {
				if (!saveDB()) return;
			}
		}
		
		File file = selectSingleFileForReading("Select an existing file to LOAD", getDirForDisk(), DB_NAME, ".dat");
		if (null == file) return;
		
		// Detaches any analyzed dump before the load replaces the records that hold its data. The
		// reload comes from primLoadDB.
		clearAnalysis(false);
		primLoadDB(file);
	}
	
	
	private void primLoadDB(File file) {
		
		setWaitCursor();

		try { wait(200); } catch (Exception e) {}
		
		try {
			
			// Loads into the existing db object. On failure an error is shown and the tree is not
			// reloaded.
			db.load(file);
			savePreference(PREF_LASTDB, db.fileName);
			setRootDir(new File(file.getParent()));
			resetCursor();
		} catch (Exception e) {
			resetCursor();
			error("Load failed: " + e);
			return;
		}
		
		reload();
	}
	
	
	
	

	
	//------------------------------------------------------------
	// MIB TEXT FILES
	//------------------------------------------------------------

	
	@Override
	protected void primSetRootDir() {
		super.primSetRootDir();
	}

	
	//------------------------------------------------------------
	// CODE PREFERENCES
	//------------------------------------------------------------

	
	void codeGenerationPreferencesLoad() {
		// Fills each field from its preference or from a default. PREF_PREPEND has no default here
		// beyond what getPreferenceBoolean returns.
		prefCase = getPreference(PREF_CASE);
		if (null == prefCase) prefCase = CASE_ASIS;
		
		prefPrependTable = getPreferenceBoolean(PREF_PREPEND);
		prefIntPrefix = getPreference(PREF_INT_PREFIX);
		if (prefIntPrefix == null) prefIntPrefix = "private static final int";
		prefIntSuffix = getPreference(PREF_INT_SUFFIX);
		if (prefIntSuffix == null) prefIntSuffix = "_b[]";
		prefStrPrefix = getPreference(PREF_STR_PREFIX);
		if (prefStrPrefix == null) prefStrPrefix = "private static final String";
		prefStrSuffix = getPreference(PREF_STR_SUFFIX);
		if (prefStrSuffix == null) prefStrSuffix = "";
	}
	
	
	// After a set
	
	void codeGenerationPreferencesSave() {
		// Writes the current field values back, which CodePreferencesDialog may have changed.
		savePreference(PREF_CASE, prefCase);
		savePreferenceBoolean(PREF_PREPEND, prefPrependTable);
		savePreference(PREF_INT_PREFIX, prefIntPrefix);
		savePreference(PREF_INT_SUFFIX, prefIntSuffix);
		savePreference(PREF_STR_PREFIX, prefStrPrefix);
		savePreference(PREF_STR_SUFFIX, prefStrSuffix);
	}
	
	
	
	/**
	 * Removes only the stored keys. The fields keep their current values until
	 * codeGenerationPreferencesLoad runs again.
	 */
	void codeGenerationPreferencesRestoreDefaults() {
		removePreference(PREF_CASE);
		removePreference(PREF_PREPEND);
		removePreference(PREF_INT_PREFIX);
		removePreference(PREF_INT_SUFFIX);
		removePreference(PREF_STR_PREFIX);
		removePreference(PREF_STR_SUFFIX);
	}
	
	
	
	/**
	 * Builds an int-array declaration of the OID. With case "a", prepend on and defaults,
	 * ("ifTable", "ifIndex", "1.3.6.1.2.1.2.2.1.1") gives "private static final int
	 * ifTable_ifIndex_b[] = {1,3,6,1,2,1,2,2,1,1};". With case "u" the suffix is upper-cased too,
	 * giving "_B[]".
	 */
	String codeGenerationForInt(String tableName, String oidName, String oid) {
		String res = prefIntPrefix + " ";
		
		if (prefCase.equals(CASE_ASIS)) {
			if (prefPrependTable && tableName != null) res = res + tableName + "_";
			res = res + oidName + prefIntSuffix;
		} else if (prefCase.equals(CASE_UPPER)) {
			if (prefPrependTable && tableName != null) res = res + tableName.toUpperCase() + "_";
			res = res + oidName.toUpperCase() + prefIntSuffix.toUpperCase();
		} else if (prefCase.equals(CASE_LOWER)) {
			if (prefPrependTable && tableName != null) res = res + tableName.toLowerCase() + "_";
			res = res + oidName.toLowerCase() + prefIntSuffix.toLowerCase();
		}
		res = res + " = {";
		String newOid = oid.replace('.', ',');
		res = res + newOid + "};";
		
		return res;
	}
	
	
	
	/**
	 * Builds a String declaration of the OID. With case "u", prepend off and defaults, (null,
	 * "ifIndex", "1.3.6.1.2.1.2.2.1.1") gives "private static final String IFINDEX =
	 * "1.3.6.1.2.1.2.2.1.1";".
	 */
	String codeGenerationForString(String tableName, String oidName, String oid) {
		String res = prefStrPrefix + " ";
		
		if (prefCase.equals(CASE_ASIS)) {
			if (prefPrependTable && tableName != null) res = res + tableName + "_";
			res = res + oidName + prefStrSuffix;
		} else if (prefCase.equals(CASE_UPPER)) {
			if (prefPrependTable && tableName != null) res = res + tableName.toUpperCase() + "_";
			res = res + oidName.toUpperCase() + prefStrSuffix.toUpperCase();
		} else if (prefCase.equals(CASE_LOWER)) {
			if (prefPrependTable && tableName != null) res = res + tableName.toLowerCase() + "_";
			res = res + oidName.toLowerCase() + prefStrSuffix.toLowerCase();
		}
		res = res + " = \"" + oid + "\";";
		
		return res;
	}
	//------------------------------------------------------------
	// MIB DUMP
	//------------------------------------------------------------

	boolean hasMIBDumpToAnalyze() {
		// This is what makes clearAnalysis a no-op when no dump is attached.
		if (mibDumpToAnalyze != null) return true;
		return false;
	}
	
	
	private void annotateMIBDump() {
		
		// Starts the dialog in the directory stored under PREF_ANNOTATEDIR and passes the chosen
		// file with this app to the annotator.
		File temp = selectSingleFileForReading("Select Dump To Annotate", getPreferenceAsFile(PREF_ANNOTATEDIR) , null, null);
		if (null == temp) return;
		
		new MIBDumpAnnotator().convert(this, temp);
	}
	
	
	private void analyzeMIBDump() {
		
		File temp = selectSingleFileForReading("Select Dump To Analyze", getPreferenceAsFile(PREF_ROOTDIR), null, null);
		if (null == temp) return;
		
		primAnalyzeMIBDump(temp);
	}
	
	
	/**
	 * Any earlier analysis is cleared first so that two dumps never mix. On failure the dump field
	 * and the clear item are reset, and no reload takes place.
	 */
	private void primAnalyzeMIBDump(File dump) {
		if (mibDumpToAnalyze != null) clearAnalysis(false);
		mibDumpToAnalyze = dump;
		if (scanFile()) {
			clearAnalysis.setEnabled(true);
			reload();
		} else {
			clearAnalysis.setEnabled(false);
			mibDumpToAnalyze = null;
		}
	}

	
	//------------------------------------------------------------
	// IGNORE OIDs
	//------------------------------------------------------------
	
	int ignoreIndex = -1;
	/**
	 * Cursor over ignoreSorted, which is in the TreeSet's ascending order. ignoreIndex is -1
	 * before the first lookup, inIgnoreIndex is true while the dump is inside the current entry's
	 * subtree, and doneIgnore stops all filtering once the list is used up or a compare fails. The
	 * cursor only moves forward.
	 */
	boolean inIgnoreIndex = false;
	boolean doneIgnore = false;
	AsnObjectId ignoreSorted[];
	
	/**
	 * Resets the cursor for a new scan. An empty ignore set leaves ignoreSorted null, which turns
	 * shouldIgnore off entirely.
	 */
	private void prepIgnoreOIDs() {

		ignoreIndex = -1;
		doneIgnore = false;
		inIgnoreIndex = false;

		HashSet<String> ignoreOIDsStr = MIBDB.parseIgnoreText(textFromFilePreference(PREF_SCAN_IGNORE));
		if (ignoreOIDsStr.size() == 0) {
			ignoreSorted = null;
			return;
		}
		
		TreeSet<AsnObjectId> ignoreOIDs = new TreeSet<AsnObjectId>();
		Iterator<String> i = ignoreOIDsStr.iterator();
		while (i.hasNext()) {
			ignoreOIDs.add(new AsnObjectId(i.next()));
		}
		
		// The zero-length array only tells toArray the element type. The returned array holds
		// every entry in TreeSet order.
		ignoreSorted = new AsnObjectId[0];
		ignoreSorted = ignoreOIDs.toArray(ignoreSorted);
	}

	
	
	
	/**
	 * Moves the cursor forward at least one entry per call. It stops with true at an entry whose
	 * subtree holds test, and with false at an entry that compares past test or at the end of the
	 * list. For example, with entries [1.3.6.1.2.1.4, 1.3.6.1.2.1.6] and test 1.3.6.1.2.1.5.1, the
	 * first entry is passed and the call stops on the second, returning false.
	 */
	private boolean findNextIgnoreIndex(AsnObjectId test) {
		
		inIgnoreIndex = false;
		
		while (true) {
			ignoreIndex++;
			if (ignoreIndex == ignoreSorted.length) {
				doneIgnore = true;
				return false;
			}
			AsnObjectId ignore = ignoreSorted[ignoreIndex];
			// Prefix test on the dotted strings up to a dot, e.g. entry "1.3.6.1.2.1.4" matches
			// "1.3.6.1.2.1.4.20.1.1" but not "1.3.6.1.2.1.45".
			if ((test.toString() + ".").startsWith(ignore.toString() + ".")) {
				inIgnoreIndex = true;
				return true;
			}
			
			// Here -2 is treated as a failed comparison and 1 as the entry lying after test, which
			// is the point where the search stops.
			int compare = ignore.compare(test);
			if (-2 == compare) {
				doneIgnore = true;
				System.out.println("Something bad happened trying to compare OIDs");
				return false;
			}
			if (1 == compare) return false;				// we're past where it should be
		}

	}
	
		

	
	/**
	 * Tells whether oid lies in a subtree of the ignore list, by moving the cursor forward in step
	 * with the ascending dump. Suppose entry 1.3.6.1.2.1.4 matches 1.3.6.1.2.1.4.1.0. Then
	 * 1.3.6.1.2.1.4.2.0 is still inside it, and 1.3.6.1.2.1.5.1.0 moves the cursor on to the next
	 * entry.
	 */
	private boolean shouldIgnore(String oid) {
		if (doneIgnore) return false;
		if (ignoreSorted == null) return false;
		
		AsnObjectId test = new AsnObjectId(oid);
		
		// Typically this will be the initial setup
		
		if (-1 == ignoreIndex) {
			if (!findNextIgnoreIndex(test)) {
				return false;
			}
		}

		// We should ignore this one and possibly all descending OIDs
		
		AsnObjectId ignore = ignoreSorted[ignoreIndex];
		if (inIgnoreIndex) {
			// Still under the same entry, so the line is skipped without moving the cursor.
			if ((oid + ".").startsWith(ignore.toString() + ".")) return true;
			
			// We are now at the edge of the subtree and need to move forward
			if (!findNextIgnoreIndex(test)) return false;
		}
		
		// The search may have found a new index that takes off for a new subtree
		
		if (inIgnoreIndex) return true;
		
		// Here the cursor rests on an entry that is not a prefix of oid, and the comparison
		// decides whether that entry is still ahead or already behind.
		int compare = ignore.compare(test);
		if (-2 == compare) {
			doneIgnore = true;
			System.out.println("Something bad happened trying to compare OIDs");
			return false;
		}

		// The current ignore OID is even higher, get out of here...not within any subtree
		
		if (1 == compare) return false;
		
		// We are somewhere below the ignore
		
		// Check prefix, as above
		
		if (oid.startsWith(ignore.toString())) {
			// Remembers that the cursor has entered this entry's subtree, so the following OIDs
			// take the quick prefix path above.
			inIgnoreIndex = true;
			return true;
		}
		
		// The entry is behind oid, so the search moves on, and a later entry may hold oid.
		if (!findNextIgnoreIndex(test)) return false;

		if (inIgnoreIndex) return true;
		
		return false;
	}
	
	//------------------------------------------------------------
	// ANALYZE/CHECK A MIB DUMP FILE
	//------------------------------------------------------------
	

	/**
	 * Scan the current MIB dump to remember the variables we have seen.  This will also let
	 * us check off the variables we have come across, letting us see what variables are left.
	 */
	
	private boolean scanFile() {
		
		// Lines can only be attached to records that already exist, so a db must be loaded or
		// scanned first.
		if (db.isEmpty()) {
			error("Please load a database first");
			return false;
		}
		
		BufferedReader reader = openFile(mibDumpToAnalyze);
		if (null == reader) return false;
		
		setWaitCursor();
		
		firstLine = true;
		boolean scanXML = false;
		
		// root collecting the OIDs that fall outside the known branches
		unknown = db.rootVirtual(5);
		
		// Called on every scan, which resets the cursor; a reused cursor would skip entries left
		// behind by the previous dump.
		prepIgnoreOIDs();
		
		String line;
		boolean res = true;
		
		try {
			while ((line = reader.readLine()) != null) {
				
				// firstLine stays true until processOID accepts an OID, so a "<?xml" marker on any
				// line before the first accepted OID switches to XML parsing.
				if (firstLine && line.contains("<?xml")) {
					scanXML = true;
					break;
				}
				
				// The length check runs on the untrimmed line, so short or blank lines are dropped
				// before trimming and comment detection.
				if (line.length() < 5) continue;
				
				line = line.trim();
				
				if (line.startsWith("#")) continue;
				
				String oid = getOIDFromLine(line);
				
				if (oid == null) continue;
		
				if (shouldIgnore(oid)) continue;
				
				processOID(line, oid);
			}
		} catch (Exception e) {
			error("Error processing file: " + e);
			res = false;
		}
		
		// Controlled switching here since scanXML() opens AGAIN
		try { reader.close(); } catch (Exception e) {}
			
		// scanXML reads the file again on its own, so its result replaces that of this loop.
		if (scanXML) res = scanXML();
		
		resetCursor();
		return res;
	}

	
	
	
	/**
	 * Returns the leading dotted-number part of a dump line, dropping an "OID=" prefix and one
	 * leading dot. E.g. "OID=.1.3.6.1.2.1.1.1.0 = STRING: x" gives "1.3.6.1.2.1.1.1.0". An empty
	 * line gives null, and the first character after the start is taken without a test.
	 */
	String getOIDFromLine(String line) {

		if (line.startsWith("OID=")) {
			line = line.substring(4);
			line = line.trim();
		}
		// The check comes after the "OID=" strip, so a line holding only "OID=" also yields null.
		if (line.length() == 0) return null;
		
		int startIndex = 0;
		if (line.charAt(0) == '.') startIndex = 1;
		
		int endIndex = startIndex + 1;
		while (true) {
			if (endIndex >= line.length()) break;
			char c = line.charAt(endIndex);
			if (c == '.' || Character.isDigit(c)) { endIndex++; continue; }
			break;
		}
		String oid = line.substring(startIndex, endIndex);
		
		return oid;
	}
	
	
	/**
	 * Expects the document root to hold a first child whose children are the instances. Each
	 * instance has an "oid" attribute and a "Value" child, which are turned into "oid: value"
	 * lines and fed through the same ignore filter and processOID as a text dump. Any missing
	 * piece throws and is reported as a parse error.
	 */
	private boolean scanXML() {
		NodeSet nodes = null;
		
		try {
			nodes = NodeSet.fromFile(mibDumpToAnalyze.getAbsolutePath());
		} catch (Exception e) {
			error("Unable to parse XML file: " + e);
			return false;
		}
		if (null == nodes) {
			error("Unable to parse XML file");
			return false;
		}
		
		try {
		
			Element first = nodes.first();
			Element second = first.getChildren().first();
			NodeSet data = second.getChildren();
			Iterator<Element> instances = data.iterator();
			while (instances.hasNext()) {
				Element instance = instances.next();
				String oid = instance.getAttrValue("oid");
			
				if (oid.charAt(0) == '.') oid = oid.substring(1);
				Element valueElement = instance.getChild("Value");
				String line = oid + ": " + (String)valueElement.getValue();
				
				if (shouldIgnore(oid)) continue;
				
				processOID(line, oid);
			}
			return true;
		} catch (Exception e) {
			error("Unable to parse XML file: " + e);
			return false;
		}
		

		
	}


	
	/**
	 * Sets the root that processOID walks under, together with its prefix and component count. A
	 * root OID one character long, such as "1", keeps its one-component count, but its prefix is
	 * widened to the line's first three characters, e.g. "1.3".
	 */
	private void setCurrentRoot(String lineOID) {
		currentRoot = db.findRootForOID(lineOID);
		// The firstLine guard keeps currentRootOID, which belongs to the previous root or to an
		// earlier scan, out of this test on the first line. Later lines that land on the ISO root
		// go to the unknown root unless the previous prefix was three characters long.
		if (currentRoot.isRootISO() && !firstLine) {
			if (currentRootOID.length() != 3) currentRoot = unknown;
		}
	
		currentRootOID = currentRoot.oidCached();
		currentRootOIDs = currentRootOID.split("[.]");
		
		if (currentRootOID.length() == 1) {
			currentRootOID = lineOID.substring(0,3);
		}
	}
	
	
	/**
	 * Attaches a dump line to the deepest record matching its OID under the current root. The root
	 * is looked up again only when the line leaves the current prefix.
	 */
	private void processOID(String line, String lineOID) {
		
		if (firstLine) {
			roots = db.rootsVirtual();
			theRestIsUnknown = false;
			setCurrentRoot(lineOID);
			firstLine = false;
		}
		
		// If we get out of the current root, check all the way from the beginning
		
		if (!theRestIsUnknown && !lineOID.startsWith(currentRootOID)) {
			setCurrentRoot(lineOID);
			// Once the root lookup returns the unknown root, every remaining line of this scan
			// goes straight to it.
			if (currentRoot.isUnknownRootRecord()) theRestIsUnknown = true;
		}
		
		if (theRestIsUnknown) {
			unknown.addAnalysisData(line);
			return;
		}
		
		MIBRecord ourRecord = currentRoot;
		MIBRecord prev = ourRecord;
		String [] lineOIDs = lineOID.split("[.]");
		for (int index = currentRootOIDs.length; index < lineOIDs.length-1; ++index) {
			prev = ourRecord;
			ourRecord = ourRecord.childWithId(Long.parseLong(lineOIDs[index]));
			if (ourRecord == null) break;
		}
		
		// The whole path matched, or there was nothing to walk and the root itself takes the line.
		if (ourRecord != null) {
			ourRecord.addAnalysisData(line);
			return;
		}
		
		// A component had no child, so prev is the last record that did match, and the line is
		// kept there.
		if (prev.isInstance()) {
			prev.addAnalysisData(line);
			return;
		}
		
		prev.addAnalysisData(line);
	}
	
	

	
	/**
	 * Returns the absolute path of the analyzed dump, or "none" when there is none.
	 */
	String dumpFileName() {
		if (mibDumpToAnalyze == null) return "none";
		return mibDumpToAnalyze.getAbsolutePath();
	}
	
	
	/**
	 * Clears the data on the six virtual roots 0 to 5; index 5 is the unknown root that scanFile
	 * fills. Exceptions during the walk are ignored, and the later steps still run. Selecting tab
	 * 0 shows the detail tab, or the download tab if it is open.
	 */
	private void clearAnalysis(boolean reload) {
		if (!hasMIBDumpToAnalyze()) return;
		
		setWaitCursor();
		try {
			clearAnalysisPrim(db.rootVirtual(0));
			clearAnalysisPrim(db.rootVirtual(1));
			clearAnalysisPrim(db.rootVirtual(2));
			clearAnalysisPrim(db.rootVirtual(3));
			clearAnalysisPrim(db.rootVirtual(4));
			clearAnalysisPrim(db.rootVirtual(5));
		} catch (Exception e) {}
		clearAnalysis.setEnabled(false);
		mibDumpToAnalyze = null;
		
		mibView.clearAnalysis();
		if (reload) this.reload();
		mibRecordDetail.setSelection(0);
		resetCursor();
	}

	
	
	/**
	 * Depth-first walk that clears r before its children.
	 */
	private void clearAnalysisPrim(MIBRecord r) {
		r.analysisDataClear();
		for (int x = 0; x < r.numChildrenVirtual(); ++x) {
			MIBRecord child = r.child(x);
			clearAnalysisPrim(child);
		}
	}
	
	
	//------------------------------------------------------------
	// BRANCH MANAGEMENT
	//------------------------------------------------------------
	
	
	private String branchExportName(MIBRecord r, boolean withExtension) {
		// Builds the export file name from the parent name, a zero-padded id and the branch name.
		// Private children are padded to five digits and prefixed with their folder: parent
		// "enterprises", id 42, folder "dir", name "xyz" gives
		// "nfMIBDB_branchExport_enterprises_00042_dir_xyz". MIB-2 and experimental children are
		// padded to three digits, e.g. id 7 gives "007", and other parents are not padded.
		String fName = r.name;
		String idStr = r.id + "";
		
		// Add the source folder to the name of private MIB branches
		
		if (r.parent().isRootPrivate()) {
			fName = r.fromFolder() + "_" + r.name;
			if (idStr.length() == 1) {
				idStr = "0000" + idStr;
			} else
			if (idStr.length() == 2) {
				idStr = "000" + idStr;
			} else
			if (idStr.length() == 3) {	// 100-999								
				idStr = "00" + idStr;
			} else
			if (idStr.length() == 4) {	// 1000-9999								
				idStr = "0" + idStr;
			}
		} else if (r.parent().isRootMIB2() || r.parent().isRootExperimental()) {
			if (idStr.length() == 1) {								// prefix two zeros for single digit IDs
				idStr = "00" + idStr;
			} else
			if (idStr.length() == 2) {								// prefix a zero for two digit IDs
				idStr = "0" + idStr;
			}
		}
		
		fName = BRANCH_EXPORT_NAME + r.parent().name + "_" + idStr + "_" + fName;
		if (withExtension) fName = fName + ".dat";
		return fName;
	}
	
	
	
	/**
	 * The name is built without ".dat" because the dialog takes the extension separately.
	 */
	void branchExport(MIBRecord r, boolean includeTCs) {
		
		// Prepare the name to have just enough detail to create its unique name
		File file = selectSingleFileForWriting("Select a file name for EXPORT", getDirForDisk(), branchExportName(r, false) , ".dat");
		if (null == file) return;
		
		if (branchExportPrim(file, r, includeTCs)) {
			info("Branch " + r.name + " was exported");
		}
	}
	
	
	/**
	 * Resets the cursor on both paths. Failures become an error message and a false result, so
	 * exportAll stops at the first bad file.
	 */
	private boolean branchExportPrim(File file, MIBRecord r, boolean includeTCs) {
		
		setWaitCursor();
		try {
			db.exportBranch(file, r, includeTCs);
			resetCursor();
			return true;
		} catch (Exception e) {
			resetCursor();
			error("Export failed: " + e);
			return false;
		}
	}
	
	

	/**
	 * Removes the branch from the in-memory db only, as the message says; it reaches disk only
	 * through a later save.
	 */
	void branchDelete(MIBRecord r) {
		
		if (!yesNo("Are you sure you want to delete " + r.name)) return;
		db.deleteBranch(r);
		reload();
		info("Branch " + r.name + " was deleted.  The database still needs to be saved");
	}
	
	
	/**
	 * Files are imported in the order they were selected. The first failing file ends the import,
	 * and branches added from earlier files stay in the db.
	 */
	private void branchImport(String nameBase, String filter) {
		File [] files = selectMultipleFiles("Select one or more files for IMPORT", getDirForDisk(), nameBase, filter);
		if (null == files) return;
		
		int numBranches = 0;
		setWaitCursor();
		
		for (int x = 0; x < files.length; ++x) {
			try {
				// importBranch returns the number of branches each file added, and the totals are
				// summed across files for the final message.
				numBranches += db.importBranch(files[x]);
			} catch (Exception e) {
				resetCursor();
				error("Import failed on file: " + files[x].getAbsolutePath() + " : " + e);
				return;
			}
		}
		
		resetCursor();
		reload();
		info("Number of branches imported: " + numBranches);
	}
	
	
	
	/**
	 * Writes the db's textual conventions to one file, starting from the default name
	 * TC_EXPORT_NAME + ".dat".
	 */
	private void tcExport() {
		File file = selectSingleFileForWriting("Select a file name for EXPORT", getDirForDisk(), TC_EXPORT_NAME , ".dat");
		if (null == file) return;
	
		setWaitCursor();
		try {
			db.exportTCs(file);
			resetCursor();
			
		} catch (Exception e) {
			resetCursor();
			error("Export failed: " + e);
			return;
		}
		info("Textual Conventions were exported");
	}
	
	
	/**
	 * Reads textual conventions from a chosen file into the current db, reporting any exception as
	 * a failed import.
	 */
	private void tcImport() {
		File file = selectSingleFileForReading("Select a file name for IMPORT", getDirForDisk(), TC_EXPORT_NAME , ".dat");
		if (null == file) return;
	
		setWaitCursor();
		try {
			db.importTCs(file);
			resetCursor();
			
		} catch (Exception e) {
			resetCursor();
			error("Import failed: " + e);
			return;
		}
		info("Textual Conventions were imported");
	}
	
	
	
	/**
	 * Strips the ISO, MIB-2, experimental and private roots, then reloads the tree. The message
	 * reminds the user that the change is not yet saved.
	 */
	private void stripDB() {
		primStripDB(db.RECORD_ISO);
		primStripDB(db.RECORD_MIB2);
		primStripDB(db.RECORD_EXPERIMENTAL);
		primStripDB(db.RECORD_PRIVATE);
		reload();
		info("Done stripping - save DB");
	}
	
	
	/**
	 * Keeps the direct children named exactly "system", "interfaces" or "ip" and deletes every
	 * other child branch of r.
	 */
	private void primStripDB(MIBRecord r) {

		MIBRecord c;
		MIBRecord[] children = r.childrenVirtual();
		
		for (int x = 0; x < children.length; ++x) {
			 c = children[x];
			 if (c.name.equals("system")) continue;
			 if (c.name.equals("interfaces")) continue;
			 if (c.name.equals("ip")) continue;
			 db.deleteBranch(c);
		}
	}
}
