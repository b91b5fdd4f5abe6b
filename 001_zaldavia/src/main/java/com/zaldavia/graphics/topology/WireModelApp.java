package com.zaldavia.graphics.topology;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFTextInputDialog;
import com.zaldavia.topology.wireModel.WireModel;
import com.zaldavia.topology.wireModel.WireModelGroup;
import com.zaldavia.topology.wireModel.WireModelNode;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Base for windows that work on one wire model; subclasses use the hook methods below to change
 * the menu and the IP-list handling.
 */
public abstract class WireModelApp extends NFApp {
	/**
	 * Directory names are resolved under the root directory the user picks.
	 */
	public static final String CONFIG_DIR = "config";
	public static final String LOG_DIR = "log";
	public static final String REPORT_DIR = "report";
	public static final String DEFAULTS = "defaults.cfg";

	/**
	 * May hold a WireModelGroup when several files were loaded together.
	 */
	public WireModel wireModel;
	public WireModelNode nodeInFocus;

	//=========================================================================
	// The Main Menu
	//=========================================================================
	MenuItem loadWireModel;
	MenuItem knitWireModels;
	MenuItem prepareRawCSV;
	MenuItem browseVLANGroups;
	MenuItem analyzeInterfaces;
	MenuItem analyzeNodes;

	///////////////////////////////////////////////////////////////////////////
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void openFrom(NFApp mainApp) {
		super.openFrom(mainApp);

		if (mainApp instanceof WireModelApp) {
			WireModelApp temp = (WireModelApp)mainApp;
			// The caller's model object and focus node are shared by reference, not copied.
			this.nodeInFocus = temp.nodeInFocus;
			this.setWireModel(temp.wireModel);
		}
	}


	///////////////////////////////////////////////////////////////////////////
	//  M E N U   I T E M S
	///////////////////////////////////////////////////////////////////////////
	void knitWireModels( ) {
		File rootDir = selectDirectoryUsingPreference("Select Directory with Wire Models", prefRootDir());
		if (rootDir == null)
			return;

		// The root is remembered before the checks below, so the next dialog starts there even if
		// they fail.
		savePreferenceFile(prefRootDir(), rootDir);

		// The chosen root must contain both a config and a report subdirectory.
		File configDir = new File(rootDir, CONFIG_DIR);
		if (!configDir.exists()) {
			error("config directory does not exist");
			return;
		}

		File reportDir = new File(rootDir, REPORT_DIR);
		if (!reportDir.exists()) {
			error("report directory does not exist");
			return;
		}

		FileDialog fDialog = new FileDialog(shell, SWT.OPEN);
		fDialog.setText("Select a config file");
		fDialog.setFilterExtensions(new String [] {"*.cfg"});
		fDialog.setFilterPath(configDir.getAbsolutePath());
		fDialog.open();
		String [] files = fDialog.getFileNames();

		String configFile = null;
		// A cancelled dialog gives no file names.
		if (files.length == 0)
			return;

		if (files.length == 1) {
			configFile = files[0];
		} else {
			configFile = null;
		}


		if (configFile == null)
			return;

		//	Assemble all the reports ...
		WireModelGroup group = WireModelGroup.loadWireModelsFromDirectory(reportDir.getAbsolutePath());
		if (group == null) {
			error("Group failed to load from: " + reportDir.getAbsolutePath());
			return;
		}

		// A cancelled or empty group name stops before any discovery is run.
		String groupName = new NFTextInputDialog(this).setTitle("Knitted Group Name").open();
		if (groupName == null || groupName.length() == 0)
			return;

		group.setName(groupName);


		AtiIPDDiscovery d = new AtiIPDDiscovery();
		d.setWireModel(group);
		// The wait cursor brackets the execute call.
		setWaitCursor();
		d.execute(rootDir.getAbsolutePath(), CONFIG_DIR, configFile);
		resetCursor();
		// error() also serves to show the completion message.
		error("Finished kniting");
	}

	///////////////////////////////////////////////////////////////////////////
	//  M E N U   I T E M S
	///////////////////////////////////////////////////////////////////////////
	void loadWireModel( ) {
		String files[] = null;
		String path = null;
		String singleFile = null;

		// Picking one file loads a single model; picking several builds a WireModelGroup.
		FileDialog dialog = new FileDialog (shell, SWT.OPEN | SWT.MULTI);
		dialog.setText("Select a WireModel - select multiple to make a WireModelGroup");
		dialog.setFilterExtensions(new String [] {"*.dat"});
		dialog.setFilterPath(getPreference(prefRootDir()));
		dialog.open();

		files = dialog.getFileNames();

		if (files.length == 0) {
			return;

		} else if (files.length == 1) {
			singleFile = files[0];
			files = null;

		} else {
			singleFile = null;
		}

		if (singleFile == null && files == null)
			return;

		//	This is the path of all the files
		path = dialog.getFilterPath();
		savePreference(prefRootDir(), path);

		try {
			setWaitCursor();
			if (singleFile != null) {
				loadWireModel(path, singleFile);
			} else {
				loadWireModelGroup(path, files);
			}
		} catch (Exception e) {
			error("Load failed: " + e);
		}

		resetCursor();
	}

	///////////////////////////////////////////////////////////////////////////
	//  M E N U   I T E M S
	///////////////////////////////////////////////////////////////////////////
	void loadWireModel(String path, String wireModelFile) {
		File f = new File(path, wireModelFile);
		wireModel = WireModel.loadWireModel(f.getAbsolutePath());
		// A failed load leaves wireModel null and skips reload, so the title is not updated.
		if (wireModel == null) {
			error("Unable to load wire model: " + f.getAbsolutePath());
			return;
		}

		reload();
	}

	///////////////////////////////////////////////////////////////////////////
	//  M E N U   I T E M S
	///////////////////////////////////////////////////////////////////////////
	void loadWireModelGroup(String path, String [] files) {
		WireModelGroup grp = new WireModelGroup();
		for (int x=0; x < files.length; x++) {
			String fileName = files[x];
			File f = new File(path, fileName);
			// Files that fail to load are skipped; the group becomes the model even if it ends up
			// empty.
			WireModel temp = WireModel.loadWireModel(f.getAbsolutePath());
			if (temp != null)
				grp.addWireModel(temp);
		}

		wireModel = grp;
		reload();
	}

	///////////////////////////////////////////////////////////////////////////
	//
	///////////////////////////////////////////////////////////////////////////
	public void setWireModel(WireModel wm) {
		this.wireModel = wm;
		this.reload();
	}

	///////////////////////////////////////////////////////////////////////////
	//
	///////////////////////////////////////////////////////////////////////////
	public void browseIP(String ip) {
		if (ip == null || ip.length() == 0 || this.wireModel == null)
			return;

		setWaitCursor();

		try {
			new RawCSVBrowser(this, this.wireModel.getDirectory().getAbsolutePath(), ip + "_raw.csv").openWindow();
		} catch (Exception e) {
			error("Unable to browse " + ip + ": " + e);
		}

		resetCursor();
	}



	///////////////////////////////////////////////////////////////////////////
	//  S U B C L A S S   O V E R R I D E   B Y   M E T H O D
	///////////////////////////////////////////////////////////////////////////
	public boolean addBrowseVLANGroupsMenuItem( ) {
		// Subclasses return false to omit this item; the menu field then stays null and never
		// matches a selection event.
		return true;
	}

	///////////////////////////////////////////////////////////////////////////
	//  S U B C L A S S   O V E R R I D E   B Y   M E T H O D
	///////////////////////////////////////////////////////////////////////////
	public boolean addAnalyzeInterfacesMenuItem( ) {
		return true;
	}

	///////////////////////////////////////////////////////////////////////////
	//  S U B C L A S S   O V E R R I D E   B Y   M E T H O D
	///////////////////////////////////////////////////////////////////////////
	public boolean addAnalyzeNodesMenuItem( ) {
		return true;
	}



	///////////////////////////////////////////////////////////////////////////
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void addStandardMenuItems() {
		loadWireModel = addMenuItem(fileMenu, "&Load Wire Model...");
		knitWireModels = addMenuItem(fileMenu, "&Knit Wire Models...");
		prepareRawCSV = addMenuItem(fileMenu, "&Prepare raw.csv...");

		//	Run up 1 divider
		new MenuItem(fileMenu, SWT.SEPARATOR);

		if (addBrowseVLANGroupsMenuItem())
			browseVLANGroups = addMenuItem(fileMenu, "&Browse VLAN Groups");

		if (addAnalyzeInterfacesMenuItem())
			analyzeInterfaces = addMenuItem(fileMenu, "Analyze &Interfaces");

		if (addAnalyzeNodesMenuItem())
			analyzeNodes = addMenuItem(fileMenu, "Analyze &Node Connections");
	}

	///////////////////////////////////////////////////////////////////////////
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	public boolean standardWidgetSelected(SelectionEvent e) {
		//	Always check the parent first.  Not the other way around
		if (super.standardWidgetSelected(e))
			return true;

		if (e.widget == loadWireModel) {
			loadWireModel();
			return true;

		} else if (e.widget == knitWireModels) {
			knitWireModels();
			return true;

		} else if (e.widget == prepareRawCSV) {
		   	RawCSVDialog rcsv = new RawCSVDialog(this);
			rcsv.open();
			return true;

		} else if (e.widget == browseVLANGroups) {
	    	// Analysis windows need a loaded model because openFrom hands it over to them.
	    	if (wireModel != null)
	    		new WireModelVLANGroupAnalysis().openFrom(this);
	    	else
	    		error("Load a Wire Model first");
	    	return true;

		} else if (e.widget == analyzeInterfaces) {
	    	if (wireModel != null)
	    		new WireModelConnectionAnalysis().openFrom(this);
	    	else
	    		error("Load a Wire Model first");
	    	return true;

		} else if (e.widget == analyzeNodes) {
	    	if (wireModel != null)
	    		new WireModelNodeAnalysis().openFrom(this);
	    	else
	    		error("Load a Wire Model first");
	    	return true;
		}


		return false;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void reload( ) {
		// The title suffix is the file path, "Group of N" for a group, or empty when no model is
		// loaded.
		String wireModelName = "";

		if (this.wireModel != null) {
			if (this.wireModel.getFileName() != null) {
				wireModelName = this.wireModel.getFileName().getAbsolutePath();
			} else if (this.wireModel.isGroup()) {
				wireModelName = "Group of " + this.wireModel.numWireModels();
			} else {
				wireModelName = "Why is this blank!!";
			}
		}

		shell.setText(appName() + " : " + wireModelName);
	}

	///////////////////////////////////////////////////////////////////////////
	//  O V E R R I D E   B Y   S U B C L A S S   M E T H O D
	///////////////////////////////////////////////////////////////////////////
	public void addItemsToIPListTable(WireModelAddressView listener, Menu menu) { }

	///////////////////////////////////////////////////////////////////////////
	//  O V E R R I D E   B Y   S U B C L A S S   M E T H O D
	///////////////////////////////////////////////////////////////////////////
	public void setNodeInFocus(String ip) {
		// Assumes wireModel is set; it is reached only from a row in the IP table.
		this.nodeInFocus = this.wireModel.nodeWithDiscoveryIP(ip);
	}

	///////////////////////////////////////////////////////////////////////////
	//  O V E R R I D E   B Y   S U B C L A S S   M E T H O D
	///////////////////////////////////////////////////////////////////////////
	public void ipListTableWidgetSelected(SelectionEvent e, String ip) { }

	///////////////////////////////////////////////////////////////////////////
	//  O V E R R I D E   B Y   S U B C L A S S   M E T H O D
	///////////////////////////////////////////////////////////////////////////
	public void browseVLANGroups( ) { }


}
