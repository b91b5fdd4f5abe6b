/*
 * Runs the top-level SWT window that edits discovery configurations held in one ConfigDB and
 * launches discovery and analysis runs from them. openWindow builds the shell and menus and
 * creates the tree, config, user-defaults and defaults views inside one horizontal sash. It then
 * runs the root-directory step and the event loop. Setting a root directory derives the log and
 * config paths, checks that they exist and creates configs.dat if it is absent; reload then pushes
 * the loaded ConfigDB into every view. Menu clicks reach widgetSelected and are dispatched by
 * widget identity, and most actions refuse to run until configDir has been set.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.discovery.message.AtiIPDLogFormatter;
import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFOutputWindow;
import com.zaldavia.graphics.topology.WireModelConnectionAnalysis;
import com.zaldavia.graphics.topology.WireModelNodeAnalysis;
import com.zaldavia.graphics.topology.WireModelVLANGroupAnalysis;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * ConfigManager is the top-level Application for the config file manager.  
 * It maintains a ConfigDB.
 *
 */
public class ConfigManager extends NFApp implements SelectionListener {

	/**
	 * configDir and logDir stay null until primSetRootDir accepts a root directory, so many
	 * actions test them to mean "root set".
	 */
	public File configDir;
	public File logDir;
	public File logFile;
	public File logFileFormatted;
	public File defaultsFile;
	public File dataFile;
	/**
	 * One ConfigDB is shared by all the views; it is loaded from dataFile by reload and written
	 * back to it by save.
	 */
	public ConfigDB configDB = new ConfigDB();
	
	SashForm sash;			// holds the tree and the config views
	ConfigTreeView configTree;
	ConfigView configView;
	ConfigUserDefaultsView userDefaults;
	ConfigNFDefaultsView nfDefaults;
	
	// main menu additions
	
	MenuItem setRootDir;
	MenuItem save;
	MenuItem export;
	MenuItem exportCurrentConfig;
	MenuItem openLog;
	MenuItem openLogFormatted;
	MenuItem formatLog;
	
	Menu runMenu;
	MenuItem runCascade;
	MenuItem runDiscovery;
	MenuItem analyzeEntityMIB;
	MenuItem analyzeInterfaces;
	MenuItem analyzeVLANGroups;
	MenuItem analyzeNodeConnections;

	
	public static void main(String[] args) {
		ConfigManager t = new ConfigManager();
		t.openWindow();
	}

	/**
	 * The views are created after configureShell because they need the sash it builds; their
	 * creation order fixes their left-to-right order in the sash.
	 */
	public void openWindow() {
		super.openWindow();
		configureShell();
		
		configTree = new ConfigTreeView(this,sash);
		
		configView = new ConfigView(this,sash);
		userDefaults = new ConfigUserDefaultsView(this,sash);
		nfDefaults = new ConfigNFDefaultsView(this,sash);
		
		shell.open();
		setRootDirAfterWindowOpen();
		doEventLoop();
	}
	
	public String appName() {
		return "Network Ferret - Config Manager";
	}
	
	/**
	 * runMenu is created in addCustomMenuBarItems and must already exist when the Run items are
	 * added below.
	 */
	public void configureShell() {
		
		super.configureShell();

		shell.setSize(1450,600);
		
		// With FILL alignment and grab set in both directions, the sash and its views grow with
		// the window.
		sash = new SashForm(shell,SWT.HORIZONTAL);		
		sash.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		// [STANDARD] ----------- Add the menu bar
		
		createMenuBar();
		
		// [STANDARD] ----------- Add standard menu items
		addStandardMenuItems();

		// --------------- add custom menu items
		
		setRootDir = addMenuItem(fileMenu,"Set &Root Dir...");
		save = addMenuItem(fileMenu,"&Save All");
		new MenuItem(fileMenu,SWT.SEPARATOR);
		export = addMenuItem(fileMenu,"&Export All...");
		exportCurrentConfig = addMenuItem(fileMenu,"&Export Current Config...");
		
		new MenuItem(fileMenu,SWT.SEPARATOR);
		openLog = addMenuItem(fileMenu,"&Open Log...");
		openLogFormatted = addMenuItem(fileMenu,"Open &Formatted Log...");
		formatLog = addMenuItem(fileMenu,"Format Log");
		
		runDiscovery = addMenuItem(runMenu,"&Run Discovery");
		new MenuItem(runMenu,SWT.SEPARATOR);		// separator
		analyzeEntityMIB = addMenuItem(runMenu,"Analyze &Entity MIB Dumps");
		new MenuItem(runMenu,SWT.SEPARATOR);		// separator
		analyzeInterfaces = addMenuItem(runMenu,"&Analyze Interfaces");
		analyzeVLANGroups = addMenuItem(runMenu,"Analyze &VLAN Groups");
		analyzeNodeConnections = addMenuItem(runMenu,"Analyze &Node Connections");
		
		addExitMenuItem();
	}
	
	/**
	 * Adds the Run cascade to the menu bar and creates runMenu, which configureShell fills
	 * afterwards.
	 */
	public void addCustomMenuBarItems() {
		
		// build a cascading menu and add it to the menubar
		
		runCascade = new MenuItem(menuBar,SWT.CASCADE);
		runCascade.setText("&Run");
		runMenu = new Menu(shell,SWT.DROP_DOWN);
		runCascade.setMenu(runMenu);
	}
	
	/**
	 * Standard items are offered to the base class first, and if it handled the event nothing else
	 * runs; otherwise the source widget is compared by identity with each custom item.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (standardWidgetSelected(e))
			return;
		if (e.widget == setRootDir)
			setRootDir();
		else if (e.widget == export)
			export();
		else if (e.widget == exportCurrentConfig)
			exportCurrentConfig();
		else if (e.widget == openLog)
			openLog();
		else if (e.widget == openLogFormatted)
			openLogFormatted();
		else if (e.widget == save)
			save();
		else if (e.widget == runDiscovery)
			runDiscovery();
		else if (e.widget == formatLog)
			formatLog();
		else if (e.widget == analyzeEntityMIB)
			analyzeEntityMIB();
		else if (e.widget == analyzeInterfaces)
			analyzeInterfaces();
		else if (e.widget == analyzeVLANGroups)
			analyzeVLANGroups();
		else if (e.widget == analyzeNodeConnections)
			analyzeNodeConnections();
	}

	/**
	 * Exceptions are printed and swallowed, so the wait cursor is always reset afterwards.
	 */
	public void analyzeEntityMIB() {
		setWaitCursor();
		try {
			new EntityMIBAnalysis().openFrom(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		resetCursor();
	}

	/**
	 * The three wire-model analyses follow the same shape: require configDir, show the wait
	 * cursor, open the analysis from this app, and restore the cursor even if the analysis throws.
	 */
	public void analyzeInterfaces() {
		if (configDir == null) {
			error("Set the config directory");
			return;
		}
		setWaitCursor();
		
		try {
			new WireModelConnectionAnalysis().openFrom(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		resetCursor();
	}
	
	public void analyzeVLANGroups() {
		if (configDir == null) {
			error("Set the config directory");
			return;
		}
		setWaitCursor();
		try {
			new WireModelVLANGroupAnalysis().openFrom(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		resetCursor();
	}
	
	public void analyzeNodeConnections() {
		if (configDir == null) {
			error("Set the config directory");
			return;
		}
		setWaitCursor();
		try {
			new WireModelNodeAnalysis().openFrom(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		resetCursor();
	}

	
	/**
	 * Discovery needs a config open in the editor. The editor text, the user defaults text,
	 * rootDir and the config's name go to a new DiscoveryRunner, whose window is opened before
	 * discovery starts.
	 */
	public void runDiscovery() {
		if (configDir == null) {
			error("Set the config directory");
			return;
		}
		if (configView.config == null) {
			error("Edit a config first.  That is the one you run with");
			return;
		}
		setWaitCursor();
		try {
			DiscoveryRunner d = new DiscoveryRunner(this,
									 rootDir,userDefaults.text.getText(), 
									 configView.getText(), 
									 configView.config.name);
			d.openWindow();
			d.startDiscovery();
		}
		catch (Exception e) {
			error("Unable to run discovery: " + e);
		}
		resetCursor();
	}
	
	/**
	 * Formats log/discovery.txt into log/discovery.formatted.txt in the same directory, then
	 * offers to show the result.
	 */
	public void formatLog() {
		if (logDir == null) {
			error("Set the log directory");
			return;
		}
		// logFile is set whenever logDir is, so checking logDir first keeps this line from meeting
		// a null.
		if (!logFile.exists()) {
			error("no discovery.txt to format - run discovery");
			return;
		}
		
		setWaitCursor();
		
		try {
			AtiIPDLogFormatter f = new AtiIPDLogFormatter();
			f.execute(logDir.getAbsolutePath(),"discovery.txt",
                                  "discovery.formatted.txt", 
				  "host");
		}
		catch (Exception e) {
			// The cursor is reset here because this early return skips the reset below.
			error("Exception formatting log: " + e);
			resetCursor();
			return;
		}
		
		resetCursor();
		
		if (yesNo("Format complete - open formatted log?"))
			openLogFormatted();
	}
	
	public void openLogFormatted() {
		openLog(logFileFormatted,"Formatted log");
	}
	
	public void openLog() {
		openLog(logFile,"Un-formatted log");
	}
	
	/**
	 * Shared by both log menu items: the whole file is read into one string and shown in a new
	 * output window.
	 */
	private void openLog(File log, String title) {
		if (logDir == null) {
			error("Set the log directory");
			return;
		}
		
		if (!log.exists()) {
			error("Log file does not exist for some reason");
			return;
		}
		
		String text = textFromFile(log);
		new NFOutputWindow(this,text,title);
	}
	
	/**
	 * Checks the layout under rootDir: log/, config/ and config/defaults.cfg must exist. On the
	 * first failed check the directory fields are cleared and nothing is loaded. A missing
	 * configs.dat is created through ConfigDB, and reload then fills the views.
	 */
	protected void primSetRootDir() {
		
		if (rootDir == null)
			return;
		
		logDir = new File(rootDir,"log");
		if (!logDir.exists()) {
			error("log directory does not exist");
			rootDir = null;
			logDir = null;
			configDir = null;
			return;
		}
		
		// These two log files need not exist yet; the log actions check for them when they are
		// used.
		logFile = new File(logDir,"discovery.txt");
		logFileFormatted = new File(logDir,"discovery.formatted.txt");
		
		configDir = new File(rootDir,"config");
		if (!configDir.exists()) {
			error("config directory does not exist");
			rootDir = null;
			logDir = null;
			configDir = null;
			return;
		}
		
		defaultsFile = new File(configDir,"defaults.cfg");
		if (!defaultsFile.exists()) {
			error("defaults.cfg does not exist");
			rootDir = null;
			logDir = null;
			configDir = null;
			return;
		}
		
		dataFile = new File(configDir,"configs.dat");
		if (!dataFile.exists()) {
			try {
				configDB.createDataFile(dataFile);
			}
			catch (Exception e) {
				error("Error creating data file: " + e);
				return;
			}
		}
		
		reload();
		
		resetCursor();
	}
	
	File getExportFile(String defaultName) {
		
		// display a file selection dialog, returns the file selected.
		// on error or if cancelled, return null

		if (configDir == null) {
			error("Set the config directory first");
			return null;
		}
		
		String [] files = null;
		String singleFile = null;
		String path = null;
		
		// The dialog opens in the config directory with a *.cfg filter and the given default name.
		FileDialog dialog = new FileDialog(shell);
		dialog.setText("Select a file name to export to - add the extension (.xxx)");
		dialog.setFilterExtensions(new String [] {"*.cfg"});
		dialog.setFileName(defaultName);
       dialog.setFilterPath (configDir.getAbsolutePath());
       dialog.open ();
       files = dialog.getFileNames();
 
		if (files.length == 0)
			return null;
		
		if (files.length == 1) {
			singleFile = files[0];
			files = null;
		}
		
		// getFileNames returns bare names, so the directory is taken from getFilterPath.
		path = dialog.getFilterPath();
		
		File exportFile = new File(path,singleFile);
		// OK so we have a file name, but if it already exists, we need to make sure user
		// wants to overwrite it
		
		if (exportFile.exists())
			if (!continueAction("Overwrite: " + exportFile.getName()))
				return null;

		return exportFile;
	}
	
	/**
	 * Writes every config in configDB to the chosen file through ConfigDB.export; the suggested
	 * name is configs.cfg.
	 */
	void export() {
		File exportFile = getExportFile("configs.cfg");
		if (exportFile != null) {
			try {
				setWaitCursor();
				configDB.export(exportFile);
			}
			catch (Exception e) {
				error("Export failed: " + e);
			}
		}
		resetCursor();
	}
	
	/**
	 * The file holds the user defaults text, a blank line, then the config text; for defaults
	 * "a=1" and config "b=2" it becomes a=1, an empty line, then b=2. Null or empty text exports
	 * nothing and shows no dialog.
	 */
	private void exportConfig(String configText) {
		if ((configText == null) || (configText.length() == 0))
			return;
		
		File exportFile = getExportFile("test.cfg");
		if (exportFile != null) {
			BufferedWriter b = null;
			try {
				setWaitCursor();
				b = new BufferedWriter(new OutputStreamWriter(new 
												            FileOutputStream(exportFile)));
				b.write(userDefaults.text.getText());
				b.newLine();
				b.newLine();
				b.write(configText);
				b.close();
			}
			catch (Exception e) {
				// Closes the writer if it was opened before the failure, ignoring close errors so
				// that the first failure is the one reported.
				if (b != null) try { b.close(); } catch (Exception e2) {}
				error("Export failed: " + e);
			}
		}
		resetCursor();
	}

	/**
	 * Exports the text stored in c, not the editor's text.
	 */
	public void exportConfig(Config c) {
		if (c == null)
			return;
		exportConfig(c.text);
	}
	
	void exportCurrentConfig() {
		if (configView.config == null) {
			error("Edit a config first.  That is the one exported");
			return;
		}
		exportConfig(configView.getText());
	}
	
	/**
	 * These four wrappers choose which UI state is copied into configDB before writing: save
	 * copies both, saveUserDefaults only the defaults, saveCurrentConfig only the editor, and
	 * saveHierarchy neither, so it writes the database as it stands.
	 */
	public boolean save() {
		return save(true,true);
	}
	public boolean saveUserDefaults() {
		return save(false,true);
	}
	public boolean saveCurrentConfig() {
		return save(true,false);
	}
	public boolean saveHierarchy() {
		return save(false,false);
	}
	
	/**
	 * The chosen UI state is copied into configDB first, and then the whole database is written to
	 * dataFile; the result is true only if that write succeeded.
	 */
	public boolean save(boolean saveCurrentConfig, boolean saveUserDefaults) {
		if (configDir == null) {
			error("Set the config directory first");
			return false;
		}
		
		if (saveUserDefaults)
			configDB.defaults.text = userDefaults.getText();
		if (saveCurrentConfig)
			configView.save();
		
		try {
			configDB.save(dataFile);
			return true;
		} catch (Exception e) {
			
			error("Error saving data file: " + e);
		}
		return false;
	}
	
	/**
	 * Needs rootDir and dataFile to be set. If loading fails the views keep their old contents;
	 * otherwise they reload in order: NF defaults, user defaults, tree, editor.
	 */
	public void reload() {
		shell.setText(appName() + " : " + rootDir.getAbsolutePath());
		try {
			configDB.load(dataFile);
		}
		catch (Exception e) {
			
			error("Error reading data file: " + e);
			return;
		}
		nfDefaults.reload();
		userDefaults.reload();
		configTree.reload();
		configView.reload();
	}
	
	public void editConfig(Config c) {
		configView.setConfig(c);
	}

	public void deleteConfig(Config c) {
		configView.deleteConfig(c);
	}
	
	/**
	 * Closing is allowed at once when neither the user defaults nor the editor has unsaved
	 * changes; otherwise the user must confirm.
	 */
	public boolean okToClose() {
		
		if ((!userDefaults.saveNeeded) && (!configView.saveNeeded))
			return true;
		
		if (!yesNo("Changes not saved - still exit?"))
			return false;
		
		return true;
	}
	
	/**
	 * Sends one filter string to every view: the tree filters, the two text views highlight, and
	 * the defaults tree selects its first match.
	 */
	public void setFilter(String s) {
		configTree.setFilter(s);
		userDefaults.highlight(s);
		configView.highlight(s);
		nfDefaults.setFilter(s);
	}
}
