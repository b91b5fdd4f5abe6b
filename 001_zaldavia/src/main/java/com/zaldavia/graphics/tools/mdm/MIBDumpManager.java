/*
 * Runs the MIB Dump Manager window. A horizontal sash holds the container tree on the left and, on
 * the right, a tab folder of feature, notes, simulator, simulator-detail and comparison views.
 * Every menu selection arrives in widgetSelected, which checks for a root directory or a loaded
 * database before it opens a scanner window or sets a filter on the container view. Choosing a
 * root directory finds the local definition file, replaces mibDumpDB with a fresh database, loads
 * it when its data file exists, and then calls reload to refresh each view. The Code menu loads a
 * class by name through reflection and builds one instance per dump file, collecting their text in
 * a shared buffer that is shown in an output window.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.AsnObjectId;
import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFOutputWindow;
import com.zaldavia.graphics.core.NFTextInputDialog;
import com.zaldavia.graphics.tools.ma.MIBAnalysis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The views receive this instance in their constructors and reach mibDumpDB, the definition files
 * and the helper methods through it, so this class holds the state they share.
 */
public class MIBDumpManager extends NFApp implements SelectionListener {

	public static void main( String[] args ) {
		// Construction only sets field defaults; openWindow builds the shell, creates the views,
		// applies saved preferences and then enters doEventLoop.
		MIBDumpManager t = new MIBDumpManager();
		t.openWindow();
	}
	
	/**
	 * Preference keys: PREF_ROOTDIR is returned by prefRootDir, PREF_DEFFILE holds the default
	 * definition file, PREF_FILEWARNING holds a size in MB, and PREF_CODE_CLASS holds the class
	 * name used by the Code menu.
	 */
	public static final String PREF_ROOTDIR = "mdm_rootDir";
	private static final String PREF_DEFFILE = "mdm_defFile";
	static final String PREF_FILEWARNING = "mdm_fileWarning";
	static final String PREF_CODE_CLASS = "mdm_codeClass";

	/**
	 * Cached analysis window, created again by getMIBAnalysis whenever it is null or no longer
	 * open.
	 */
	MIBAnalysis vma;
	
	/**
	 * Null when no default is chosen or the chosen file no longer exists (see
	 * primSetDefaultDefinitionFile).
	 */
	public File dbXMLDefault;
	/**
	 * The XML_FILE_NAME file inside the root directory, or null when the root has none.
	 */
	public File dbXMLLocal;
	public File dbData;
	/**
	 * Replaced on each root change and after each successful scan save; it starts empty, so the
	 * isEmpty checks in widgetSelected block database commands until something is loaded.
	 */
	public MIBDumpDB mibDumpDB = new MIBDumpDB();
	
	public Clipboard clipboard;
	SashForm sash;

	
	MenuItem setRootDir,setDefFile,setExternalEditor,setFileSizeWarning;
	MenuItem editLocalDefFile,editDefaultDefFile;


	Menu scanMenu;
		MenuItem scanCascade;
			MenuItem scanAll;
			MenuItem scanAllStepByStep;
			MenuItem scanNew;
			MenuItem scanRandomFile;
			MenuItem scanRandomOID;	
						
	Menu filterMenu;
		MenuItem filterCascade;
			MenuItem filterNotTranslated;
			MenuItem filterNotes;
			MenuItem filterNotesContaining;
			MenuItem filterSysDescrContaining;
			MenuItem filterSysOIDContaining;
			MenuItem filterFileNameContaining;
			MenuItem filterExpandHighlighted;
			MenuItem filterClear;

	Menu codeMenu;
		MenuItem codeCascade;
			MenuItem codeSetClass;
			MenuItem codeRunAgainstFilter;
			MenuItem codeRunAgainstAll;

	Menu simulatorMenu;
		MenuItem simulatorCascade;
			MenuItem simulatorScan;
			MenuItem unusedDumps;	
			

	
	MIBContainerView mibContainerView;
	TabFolder mibContainerDetail;	
		MIBFeatureView featuresView;
		MIBComparisonView comparisonView;
			TabItem comparisonViewTab;
		NotesView notesView;
		SimulatorView simulatorView;
			SimulatorDetailView simulatorDetailView;
				/**
				 * Tab positions that follow the order in which createNotebookView adds tabs;
				 * reordering those tabs means updating these values too.
				 */
				int projectViewIndex;
				int detailViewIndex;

	@Override public boolean showSplashScreen() { return true; }
	@Override public String appName() { return "Network Ferret - MIB Dump Manager"; }
	@Override public String appVersion() { return "18"; } 
	@Override public String aboutMenuText() { return "&About MIB Dump Manager"; }
	@Override public String prefRootDir() { return PREF_ROOTDIR; }
	
	
	/* To Create and Open the Application Window */
	@Override public void openWindow() {
		super.openWindow();
	    configureShell();
	    
	    // Create view.
	    mibContainerView = new MIBContainerView(this,sash);
		// Create Notebook view
		createNotebookView();
	    

	    // The weights go to the sash children in creation order: the container view first, then
	    // the tab folder. The array needs one entry per child, so it is set only after both exist.
	    sash.setWeights(new int[] {55,45});
	    shell.open();

	    // Runs after the views exist, because setting the root dir and the default file both call
	    // into mibContainerView. The default file comes first, so the root dir keeps it.
	    loadDefFilePref();
	    setRootDirAfterWindowOpen();
	    
	    doEventLoop();
	}
	
	@Override public void configureShell() {
	    super.configureShell();
	    
	    shell.setSize(1300, 800);
	    
		// The sash must exist before openWindow creates MIBContainerView and the tab folder on it.
		sash = new SashForm (shell, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    
	    
	    /****** C R E A T E   M E N U   B A R (start) ********/

	    createMenuBar();

	    addStandardMenuItems();
		
		// File Menu  
		
		setRootDir = addMenuItem(fileMenu,"Set &Root Directory...");
		setDefFile = addMenuItem(fileMenu,"Set &Default Definition File...");
	
		new MenuItem(fileMenu,SWT.SEPARATOR);

		editDefaultDefFile = addMenuItem(fileMenu,"Edit default definition file...");
		editLocalDefFile = addMenuItem(fileMenu,"Edit local definition file...");
		
		new MenuItem(fileMenu,SWT.SEPARATOR);
		
		setExternalEditor = addMenuItem(fileMenu,"Set &External Editor...");
		setFileSizeWarning = addMenuItem(fileMenu,"Set File Size &Warning...");
		
		// Scan Menu
		scanAll = addMenuItem(scanMenu,"Scan &All");	
		// scanMenu, filterMenu, codeMenu and simulatorMenu are created in addCustomMenuBarItems,
		// so that method must already have run when these items are added.
		scanNew = addMenuItem(scanMenu,"Scan For &New");
		scanRandomOID = addMenuItem(scanMenu,"Scan Random &OID");	
		scanRandomFile = addMenuItem(scanMenu,"Scan Random &File");			
		
		// Filters
		filterNotTranslated   = addMenuItem(filterMenu,"Dumps with no translated vendor");			
		filterNotes           = addMenuItem(filterMenu,"Dumps with notes");
		filterNotesContaining = addMenuItem(filterMenu,"Dumps with notes containing...");
		filterSysDescrContaining = addMenuItem(filterMenu,"Dumps with sysDescr containing...");
		filterSysOIDContaining = addMenuItem(filterMenu,"Dumps with sysOID containing...");
		filterFileNameContaining = addMenuItem(filterMenu,"Dumps with file name containing...");
		
		new MenuItem(filterMenu,SWT.SEPARATOR);
		filterExpandHighlighted = addMenuItem(filterMenu,"Expand highlighted");
		filterClear = addMenuItem(filterMenu,"Clear Filter");
		
		// Code Menu.
		codeSetClass = addMenuItem(codeMenu,"Set the class to be called with each dump file name");
		codeRunAgainstFilter = addMenuItem(codeMenu,"Run your class against dump passing the filter");
				
		codeRunAgainstAll = addMenuItem(codeMenu,"Run your class against all dumps");

		// Simulator Menu
		simulatorScan = addMenuItem(simulatorMenu,"Scan Simulator XML Section");
		unusedDumps   = addMenuItem(simulatorMenu,"Dumps not in any project");
		
	    
	    addExitMenuItem();
	}
	
	@Override public void addCustomMenuBarItems() {
		// Each cascade item on the menu bar gets its own drop-down Menu owned by the shell; the
		// fields keep those menus so that configureShell can fill them.
		scanCascade = new MenuItem(menuBar,SWT.CASCADE); 
		scanCascade.setText("&Scan");
			 scanMenu = new Menu(shell,SWT.DROP_DOWN);
			 scanCascade.setMenu(scanMenu);
		
		filterCascade = new MenuItem(menuBar,SWT.CASCADE); 
		filterCascade.setText("&Filter");
			 filterMenu = new Menu(shell,SWT.DROP_DOWN);
			 filterCascade.setMenu(filterMenu);
		
		codeCascade = new MenuItem(menuBar,SWT.CASCADE); 
		codeCascade.setText("&Code");
			 codeMenu = new Menu(shell,SWT.DROP_DOWN);
			 codeCascade.setMenu(codeMenu);

		simulatorCascade = new MenuItem(menuBar,SWT.CASCADE); 
		simulatorCascade.setText("&Simulator");
			 simulatorMenu =  new Menu(shell,SWT.DROP_DOWN);
			 simulatorCascade.setMenu(simulatorMenu);
	}

				

	private void createNotebookView() {

		// The tab folder becomes the second child of the sash, which matches the second weight set
		// in openWindow.
		mibContainerDetail = new TabFolder(sash,SWT.NONE);
		mibContainerDetail.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		featuresView = new MIBFeatureView(this,mibContainerDetail);
		TabItem t = new TabItem(mibContainerDetail,SWT.NONE);
		t.setText(MIBFeatureView.TAB_TEXT);
		t.setControl(featuresView.me);
		
		notesView = new NotesView(this,mibContainerDetail);
		t = new TabItem(mibContainerDetail,SWT.NONE);
		t.setText(NotesView.TAB_TEXT);
		t.setControl(notesView.me);

		simulatorView = new SimulatorView(this,mibContainerDetail);
		t = new TabItem(mibContainerDetail,SWT.NONE);
		t.setText("Simulator");
		t.setControl(simulatorView.me);
		// Tabs are added as features 0, notes 1, simulator 2 and simulator detail 3, which leaves
		// index 4 for the comparison tab.
		projectViewIndex = 2;

		simulatorDetailView = new SimulatorDetailView(this,mibContainerDetail);
		t = new TabItem(mibContainerDetail,SWT.NONE);
		t.setText(SimulatorDetailView.TAB_TEXT);
		t.setControl(simulatorDetailView.me);
		detailViewIndex = 3;
		
		// comparisonViewTab is still null at this point, so the rename inside createComparisonView
		// is skipped and the null name never reaches setText.
		createComparisonView(null);
	}
	
	/**
	 * Gives the current comparison tab its new name, then builds a fresh, empty comparison view
	 * and inserts its tab at index 4, which pushes any existing tab to index 5.
	 */
	private void createComparisonView(String newTabName)        {
		if( comparisonViewTab != null )
			comparisonViewTab.setText(newTabName);
		comparisonView = new MIBComparisonView(this,mibContainerDetail);
		comparisonViewTab = new TabItem(mibContainerDetail,SWT.NONE,4);
		comparisonViewTab.setText(MIBComparisonView.TAB_TEXT);
		comparisonViewTab.setControl(comparisonView.me);
		comparisonView.setModel(null);
	}
	
	TabItem pinTabComparison(String newName) {
		// Trace: before the call, tab 4 holds the old view. After createComparisonView, tab 4
		// holds a new empty view and tab 5 holds the old item, now renamed. The old view's control
		// then moves to a new item at the end, and the item at 5 is removed.
		MIBComparisonView temp = comparisonView;   TabItem toDestroy = comparisonViewTab;
		// Move the comparison view to the end of the list
		createComparisonView(newName);
		TabItem endOfList = new TabItem(mibContainerDetail,SWT.NONE);
		endOfList.setText(newName);
		endOfList.setControl(temp.me);
		// Destroy the old one at #4
		toDestroy.dispose();
		mibContainerDetail.setSelection(endOfList);
		return endOfList;
	}
	
/********************************************************************************
* 
*  EVENT HANDLERS
*  
*********************************************************************************/
	
	@Override public void widgetSelected( SelectionEvent e ) {
		// The menu items shared by all NFApp windows are handled first; a true result means the
		// event is finished.
		if( standardWidgetSelected(e) )
			return;
		if( e.widget == setRootDir ) {
			setRootDir();
			return;
		}
		if( e.widget == setDefFile ) {
			setDefaultDefinitionFile();
			return;
		}
		if( e.widget == scanAll || e.widget == scanAllStepByStep )  {
			// A full scan needs only a root directory, because it builds the database. The later
			// scan commands need a loaded, non-empty database to compare against.
			if( rootDir == null ) {
				error("Please set the root directory before scanning");
				return;
			}
			ScannerWindow s = new ScannerWindow(this);
			if( e.widget == scanAllStepByStep )
				s.setStepByStep();
			s.openWindow(); return;}
		if( e.widget == scanNew ) {
			if( rootDir == null || mibDumpDB == null || mibDumpDB.isEmpty() ) {
				error("Please load a database - we need to compare");
				return;
			}
			ScannerWindowNewStuff s = new ScannerWindowNewStuff(this);
			s.openWindow(); return;}
		if( e.widget == scanRandomFile ) {
			if( rootDir == null || mibDumpDB == null || mibDumpDB.isEmpty() ) {
				error("Please load a database - we need the features defined");
				return;
			}
			// The dialog opens in rootDir, which is known to be non-null because of the check
			// above.
			String randomFile = selectRandomFile();
			ScannerWindowAdhoc s = new ScannerWindowAdhoc(this,randomFile);
			s.openWindow(); return;}
		if( e.widget == scanRandomOID ) {
			if( rootDir == null || mibDumpDB == null || mibDumpDB.isEmpty() ) {
				error("Please load a database");
				return;
			}
			String oidStr = null; AsnObjectId oid = null;
			// Keeps prompting until the text builds an AsnObjectId without an exception. Cancel or
			// empty input leaves the command without opening any window.
			do {
				oidStr = new NFTextInputDialog(this).setTitle("Enter OID").open();
				if( oidStr == null || oidStr.length() == 0 )
					return;
				try {
					oid = new AsnObjectId(oidStr);
				}
				catch( Exception eOID ) {
					error("Bad OID - try again"); oid = null; continue;
				}
				ScannerWindowAdhoc s = new ScannerWindowAdhoc(this,oid);
				s.openWindow(); return;
			} while( true );
		}
		if( e.widget == filterClear ) {
			if( mibDumpDB == null || mibDumpDB.isEmpty() ) {
				error("Please load a database");
				return;
			}
			mibContainerView.clearFilter();
			return;
		}
		if( e.widget == filterExpandHighlighted ) {
			if( mibDumpDB == null || mibDumpDB.isEmpty() ) {
				error("Please load a database");
				return;
			}
			mibContainerView.expandHighlighted();
			return;
		}
		if( e.widget == filterNotTranslated ) {
			if( mibDumpDB == null || mibDumpDB.isEmpty() ) {
				error("Please load a database");
				return;
			}
			mibContainerView.setFilterForNotTranslated();
			return;
		}
		if( e.widget == filterNotes ) {
			if( mibDumpDB == null || mibDumpDB.isEmpty() ) {
				error("Please load a database");
				return;
			}
			// A null argument selects dumps that have any notes, as opposed to the text match used
			// by filterNotesContaining.
			mibContainerView.setFilterForNotes(null);
			return;
		}
		if( e.widget == filterNotesContaining ) {
			if( mibDumpDB == null || mibDumpDB.isEmpty() ) {
				error("Please load a database");
				return;
			}
			// Cancel or empty text leaves the current filter unchanged; the same rule holds for
			// the other "containing" filters below.
			String contains = new NFTextInputDialog(this).setTitle("Enter text to search for").open();
			if( contains == null || contains.length() == 0 )
				return;
			mibContainerView.setFilterForNotes(contains);
			return;
		}
		if( e.widget == filterSysDescrContaining ) {
			if( mibDumpDB == null || mibDumpDB.isEmpty() ) {
				error("Please load a database");
				return;
			}
			String contains = new NFTextInputDialog(this).setTitle("Enter text to search for").open();
			if( contains == null || contains.length() == 0 )
				return;
			mibContainerView.setFilterForSysDescr(contains);
			return;
		}
		if( e.widget == filterSysOIDContaining ) {
			if( mibDumpDB == null || mibDumpDB.isEmpty() ) {
				error("Please load a database");
				return;
			}
			String contains = new NFTextInputDialog(this).setTitle("Enter text to search for").open();
			if( contains == null || contains.length() == 0 )
				return;
			mibContainerView.setFilterForSysOID(contains);
			return;
		}
		if( e.widget == filterFileNameContaining ) {
			if( mibDumpDB == null || mibDumpDB.isEmpty() ) {
				error("Please load a database");
				return;
			}
			String contains = new NFTextInputDialog(this).setTitle("Enter text to search for").open();
			if( contains == null || contains.length() == 0 )
				return;
			mibContainerView.setFilterForFileName(contains);
			return;
		}
		if( e.widget == simulatorScan ) {
			if( rootDir == null ) {
				error("Please set the root directory and possibly do a full scan");
				return;
			}
			ScannerWindowSimulator s = new ScannerWindowSimulator(this);
			s.openWindow(); return;
		}
		if( e.widget == unusedDumps ) {
			// Unlike the filters above, this command needs only a database object that has a
			// simulator section; an empty database passes this check.
			if( mibDumpDB == null ) {
				error("Please load a databse");
				return;
			}
			if( mibDumpDB.simulator == null ) {
				error("Current DB has no simulator defined");
				return;
			}
			mibContainerView.setFilterForNoSimulatorProject();
			return;
		}
		if( e.widget == setExternalEditor ) {
			setExternalEditor();
			return;
		}
		if( e.widget == setFileSizeWarning ) {
			setFileSizeWarning();
			return;
		}
		
		if( e.widget == editDefaultDefFile )
			editDefFile(dbXMLDefault,"Default Definition File");
		if( e.widget == editLocalDefFile ) {
			// With no local file but a default available, the default can be copied into the root
			// directory under XML_FILE_NAME. copyFile returns null on success and an error message
			// on failure.
			if( dbXMLLocal == null && dbXMLDefault != null ) {
				if( !yesNo("Local Definition File is not defined.  Copy the default?") )
					return;
				File local = new File(rootDir,MIBDumpDB.XML_FILE_NAME);
				String err = copyFile(dbXMLDefault,local);
				if( err != null ) {
					error("Error copying file: " + err);
					return;
				}
				dbXMLLocal = local;
			}
			// When both files are null, editDefFile reports that the local file is not defined.
			editDefFile(dbXMLLocal,"Local Definition File");
		}
		
		if( e.widget == codeSetClass ) {
			setCodeClass();
			return;
		}
		if( e.widget == codeRunAgainstFilter ) {
			runCodeAgainstFilter();
			return;
		}
		if( e.widget == codeRunAgainstAll ) {
			runCodeAgainstAll();
			return;
		}
	}
	
	private void editDefFile(File file,String errorName) {
		// Missing and nonexistent files are reported with the caller's label, so one helper serves
		// both the default and the local file.
		if( file == null ) {
			error(errorName + " is not defined");
			return;
		}
		if( !file.exists() ) {
			error(errorName + " does not exist");
			return;
		}
		externalEdit(file);
	}
	
	String selectRandomFile() {
		FileDialog dialog = new FileDialog(shell, SWT.SINGLE
				| SWT.OPEN);
		dialog.setText("Select a file to scan");
		String[] filterExt = new String[] { "*.txt","*.xml" };
		dialog.setFilterExtensions(filterExt);
		dialog.setFilterPath(rootDir.getAbsolutePath());
		return dialog.open();
	}

	private void setFileSizeWarning() {
		// The current limit is shown as the starting text so the user can edit it.
		int size = getPreferenceAsInt(PREF_FILEWARNING);
		NFTextInputDialog d = new NFTextInputDialog(this);
		d.setTitle("File Size Warning");
		d.setInstructions("Enter a file size in MB where MDM will ask you if you really want to open it.");
		d.setContent(""+size);
		size = d.openForInt();
		// A result of -987654 from openForInt leaves the stored preference untouched; any other
		// value is saved.
		if( size != -987654 )
			savePreferenceInt(PREF_FILEWARNING,size);
	}

	private void loadDefFilePref() {
		// When no preference is saved there is nothing to apply. A saved file is applied with
		// save=false, because it is already stored.
		File temp = getPreferenceAsFile(PREF_DEFFILE);
		if( temp == null )
			return;
		primSetDefaultDefinitionFile(temp,false);
	}

	private void setDefaultDefinitionFile() {
		File temp = selectSingleFileForReading("Select Default Definition File",null,MIBDumpDB.XML_FILE_NAME_MINUS_SUFFIX,".def");
		if( temp == null )
			return;
		primSetDefaultDefinitionFile(temp,true);
	}

	/**
	 * A file that no longer exists clears both the preference and dbXMLDefault. An existing file
	 * is kept and saved only when asked. In both cases the container view is told, possibly with
	 * null.
	 */
	private void primSetDefaultDefinitionFile(File file,boolean save) {
		if( !file.exists() ) {
			deletePreference(PREF_DEFFILE);
			dbXMLDefault = null;
		}
		else {
			dbXMLDefault = file;
			if( save )
				savePreferenceFile(PREF_DEFFILE,file);
		}
		mibContainerView.defFileSet(dbXMLDefault);
	}


	private void setShellText() {
		String localName;
		if( dbXMLLocal != null )
			localName = "  (" + dbXMLLocal.getName() + ")";
		else
			localName = "  (no local definition file)";
		// This uses rootDir without a null check, so callers must reach it only after a root is
		// set, as primSetRootDir does.
		shell.setText(appName() + " : " + rootDir.getAbsolutePath()
				+ localName);				
	}
	
	@Override protected void primSetRootDir() {
		if( rootDir == null ) return;
		
		
		File temp = new File(rootDir,MIBDumpDB.XML_FILE_NAME);
		// A local definition file found in the new root also becomes the saved default, but only
		// when no default is set yet. Otherwise it serves only as the local file.
		if( temp.exists() ) {
			if( dbXMLDefault == null )
				primSetDefaultDefinitionFile(temp,true);
			dbXMLLocal = temp;
		}
		else
			dbXMLLocal = null;
		
		setShellText();
		
		// Each root starts from an empty database. The root name is set before load(), which takes
		// no path argument.
		mibDumpDB = new MIBDumpDB();
		mibDumpDB.setRootName(rootDir.getAbsolutePath());

		// The database data file sits in the root directory beside the local definition file.
		dbData = new File(rootDir,MIBDumpDB.DB_FILE_NAME);
		
		if( !dbData.exists() ) {
			// The views are refreshed against the new empty database, so the previous root's dumps
			// disappear before the user is told to scan.
			reload();
			info("Database does not exist - choose Scan All");
		}
		else {
			try {
				setWaitCursor();
				mibDumpDB.load();
				resetCursor();
			}
			catch (Exception e) {
				// The cursor is reset on both paths. On failure the method returns before reload,
				// so the views are not refreshed after the error.
				resetCursor();
				error("Error loading database: " + e);
				return;
			}

			reload();
		}
		
		
	}
	
	/**
	 * The new database replaces mibDumpDB only after it has been saved, so a failed save keeps the
	 * old one. The result is null on success, otherwise a message for the caller to show.
	 */
	String saveScannedDB(MIBDumpDB newDB) {
		try {
			newDB.save();
		}
		catch( Exception e ) {
			return "Save failed: " + e.toString();
		}
		this.mibDumpDB = newDB;
		reload();
		return null; // good
	}
	
	/**
	 * Saves the current database in place after the simulator section has changed, then refreshes
	 * the views; it returns null on success or a message on failure.
	 */
	String updatedSimulator() {
		try {
			mibDumpDB.save();
		}
		catch( Exception e ) {
			return "Save failed: " + e.toString();
		}
		reload();
		return null; // good
	}
	
	@Override public void reload() {
		// setShellText depends on rootDir, so reload must run only after a root directory is set.
		setShellText();
		simulatorView.reload();
		mibContainerView.reload();
		featuresView.reload();
		simulatorDetailView.reload();
	}
	
	/**
	 * Pushes the selected container into the feature and notes views and empties the comparison
	 * view, because its model belonged to the previous selection.
	 */
	void containerSelected(MIBContainer container) {
		this.featuresView.container = container;
		this.featuresView.update();
		this.notesView.container = container;
		this.notesView.reload();
		this.comparisonView.setModel(null);
	}
	
	void compareFeatures(MIBFolder selectedFolder) {
		// Switches to the comparison tab so the result is visible. The tab field follows
		// pinTabComparison, which always leaves the live view at index 4.
		this.comparisonView.setModel(selectedFolder);
		mibContainerDetail.setSelection(this.comparisonViewTab);
	}
	
	void setFilterForFeatures(ArrayList<MIBFeature> list,boolean hasIt) {
		mibContainerView.setFilterForFeatures(list,hasIt);
	}

	void setFilterForRandomOID(FilterRandomOID filter) {
		mibContainerView.setFilterForRandomOID(filter);
	}

	void setFilterForNewStuff(FilterNewStuff filter) {
		mibContainerView.setFilterForNewStuff(filter);
	}

	void setFilterForSimulatorProject(SimulatorProject p) {
		mibContainerView.setFilterForSimulatorProject(p);
	}

	void showSimulatorProjectsWithDump(MIBDump d) {
		// A null dump is ignored, so the tab selection does not change for an empty selection.
		if( d == null )
			return;
		mibContainerDetail.setSelection(projectViewIndex);
		simulatorView.highlightSimulationsWithDump(d);
	}
	
	int numProjectsForDump(MIBDump d) {
		if( d == null )
			return 0;
		return simulatorView.numProjectsForDump(d);
	}
	
	MIBAnalysis getMIBAnalysis() {
		// The analysis window is opened from this app the first time and again after the user has
		// closed it.
		if( vma == null || !vma.areWeOpen() ) {
			vma = new MIBAnalysis();
			vma.openFrom(this);
		}
		return vma;
	}
	
	void clearMIBAnalysis() {
		// Drops the cached window so that the next getMIBAnalysis call opens a new one.
		vma = null;
	}
	
	void updateCurrentSelectionForNotes() {
		mibContainerView.updateCurrentSelectionForNotes();
	}

	
	/**
	 * The saved name is offered for editing; cancel or empty input keeps the previous name.
	 */
	public void setCodeClass() {
		String cClass = getPreference(PREF_CODE_CLASS);
		NFTextInputDialog d = new NFTextInputDialog(this);
		d.setTitle("Enter the Java class to execute");
		if( cClass != null )
			d.setContent(cClass);
		cClass = d.open();
		if( cClass == null || cClass.isEmpty() )
			return;
		savePreference(PREF_CODE_CLASS,cClass);
	}

	private Class<?> runCodeSetUp() {
		String cClass = getPreference(PREF_CODE_CLASS);
		// Class.forName resolves the name with this class's loader, so the class must be on the
		// application's classpath. Any failure shows an error, and null tells the caller to stop.
		if( cClass == null ) {
			error("Please use Set Code Class first");
			return null;
		}
		Class<?> c = null;
		try {
			c = Class.forName(cClass);
		} catch (Exception e) {
			error("Unable to find class: " + cClass);
			return null;
		}
		return c;
	}

	private void runCodeAgainstAll() {
		Class<?> c = runCodeSetUp();
		if( c == null )
			return;
		// One buffer collects the output and error text of every dump, and it is shown once the
		// walk ends.
		StringBuffer result = new StringBuffer(1000);
		// With no database loaded, the output window still opens, with empty text.
		if( mibDumpDB != null && !mibDumpDB.isEmpty() )
			runCodeAgainstFolder(c, result, mibDumpDB.rootFolder);
		new NFOutputWindow(this,result.toString(),"Results for: " + c.getName());
	}

	/**
	 * Returns false at the first dump that fails, which ends the whole walk as in
	 * runCodeAgainstFilter.
	 */
	private boolean runCodeAgainstFolder(Class<?> c,StringBuffer result,MIBFolder folder) {
		// The walk is depth-first: a folder's own dumps are run before any of its subfolders.
		if( folder.hasDumps() )
			for( Iterator<MIBDump> it = folder.dumps() ; it.hasNext() ; )
				if (!runCodePrim(c, result, it.next()))
					return false;
		if( folder.hasSubfolders() )
			for( Iterator<MIBFolder> it = folder.subFolders() ; it.hasNext() ; )
				if (!runCodeAgainstFolder(c, result, it.next()))
					return false;
		return true;
	}

	private void runCodeAgainstFilter() {
		Class<?> c = runCodeSetUp();
		if( c == null )
			return;
		StringBuffer result = new StringBuffer(1000);
		// Dumps are run in the order filterSet returns them, and the loop stops at the first dump
		// that fails.
		ArrayList<MIBDump> list = mibContainerView.filterSet();
		for( int x = 0 ; x < list.size() ; x++ ) {
			MIBDump d = list.get(x);
			if (!runCodePrim(c, result, d))
				break;
		}
		new NFOutputWindow(this,result.toString(),"Results for: " + c.getName());
	}

	@SuppressWarnings("rawtypes")
	private boolean runCodePrim(Class<?> c,StringBuffer result,MIBDump dump) {
		// A missing or unreadable dump file already has its error line in result, and returning
		// false stops the rest of the run.
		BufferedReader reader = runCodeOpenFile(result,dump);
		if( reader == null )
			return false;
		Constructor[] cArray = c.getConstructors();
		// The class is built through the first constructor reflection reports, with the buffer,
		// dump name and open reader as arguments; any work the class does happens during
		// construction and writes into result.
		Constructor<?> constructor = cArray[0];
		Object[] args = new Object[] {result, dump.name(), reader };
		boolean res = true;
		try {
			constructor.newInstance(args);
		}
		catch( Exception ex ) {
			result.append("Unable to instantiate: " + c.getName());
			result.append("\n");
			result.append(ex.toString());
			result.append("\n");
			ex.printStackTrace();
			result.append("\n");
			result.append("\n");
			res = false;
		}
		// The reader is closed whether or not construction succeeded, and any error while closing
		// is ignored.
		try { reader.close(); } catch( Exception e ) { }
		return res;
	}

	/**
	 * Problems are written into result instead of shown as dialogs, so the output window lists
	 * them beside the other dumps' results. The reader decodes with the platform default charset.
	 */
	BufferedReader runCodeOpenFile(StringBuffer result, MIBDump dump) {
		File inFile = dump.getFilename();
		if( !inFile.exists() ) {
			result.append("ERROR - Dump file does not exist: " + inFile.getName());
			result.append("\n\n");
			return null;
		}
		
		BufferedReader res = null;
		try {
			res = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
		}
		catch( Exception e ) {
			result.append("ERROR - opening dump file: " + inFile.getName());
			result.append("\n\n");
			return null;
		}
		return res;
	}	
	
}
