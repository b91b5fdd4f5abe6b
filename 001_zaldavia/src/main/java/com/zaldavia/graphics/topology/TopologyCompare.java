/*
 * The main window, which browses the topology database and creates discovery definitions.
 * openWindow keeps a strict order: configureShell sizes the shell and adds the sash and menus, the
 * TopologyDBView is built inside the sash, the shell opens, and only then is the root directory
 * chosen. Its handler, primSetRootDir, points StoredObject at that directory, offers to create the
 * two needed subdirectories and reloads the view. widgetSelected sends menu choices to the
 * standard handlers first, then to root-directory selection or definition creation. The current
 * DiscoveryInstance is kept here, and a change to it reloads the view.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFTextInputDialog;
import com.zaldavia.topology.core.DiscoveryDefinition;
import com.zaldavia.topology.core.DiscoveryInstance;
import com.zaldavia.topology.core.StoredObject;
import com.zaldavia.topology.core.TopologyDefinition;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * TopologyCompare is a GUI for browsing the topology database and
 * creating discovery definitions.
 * 
 */
public class TopologyCompare extends NFApp implements SelectionListener {
	public static final String PREF_ROOTDIR = "top_rootDir";


	// Runtime state
	public File topologyRoot;
	public File discoveryRoot;

	// Widgets
	SashForm sash;
	MenuItem setRootDir; // menu item on fileMenu
	Menu discoveryMenu;
	MenuItem discoveryCascade;
	MenuItem createDiscoveryDefinition;
	MenuItem discoveryRun;

	// Layout
	TopologyDBView dbView;

	private DiscoveryInstance instance = null;

	public static void main(String[] args) {
		TopologyCompare t = new TopologyCompare();
		t.openWindow();
	}

	public String prefRootDir() { return TopologyCompare.PREF_ROOTDIR; }

	public void openWindow() {
		super.openWindow();
		configureShell();
		// dbView must exist before any reload, since reload calls dbView.reload.
		dbView = new TopologyDBView(this,sash);
		sash.layout();
		shell.open();			
		setRootDirAfterWindowOpen();
		doEventLoop();
	}

	public boolean showSplashScreen() {
		return true;
	}

	public String appName() {
		return "Network Ferret - Topology Compare";
	}

	public String appVersion() {
		return "1";
	}

	public String aboutMenuText() {
		return "&About Topology Compare";
	}

	public void configureShell() {
		super.configureShell();

		shell.setSize(1300,800);
		sash = new SashForm(shell,SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

		createMenuBar();
		addStandardMenuItems();
		setRootDir = addMenuItem(fileMenu,"Set &Root Directory...");
		createDiscoveryDefinition = addMenuItem(discoveryMenu,"New Discovery Definition...");
		addExitMenuItem();
	}
	/**
	 * configureShell adds an item to discoveryMenu, which is only built here, so this must have
	 * run before that.
	 */
	public void addCustomMenuBarItems() {
		discoveryCascade = new MenuItem(menuBar,SWT.CASCADE);
		discoveryCascade.setText("&Discovery");
		discoveryMenu = new Menu(shell,SWT.DROP_DOWN);
		discoveryCascade.setMenu(discoveryMenu);
	}
	/**
	 * Method widgetSelected.
	 * @param e SelectionEvent
	 */
	public void widgetSelected(SelectionEvent e) {
		if (standardWidgetSelected(e)) {
			return;
		} if (e.widget == setRootDir) {
			setRootDir(); 
	    } else if (e.widget == this.createDiscoveryDefinition) {
	    	createDiscoveryDefinition();
	    }
	}

	private void setShellText() {
		// rootDir must be set, since its absolute path is appended to the title.
		shell.setText(this.appName()+" : "+rootDir.getAbsolutePath());
	}

	protected void primSetRootDir() {
		if (rootDir == null) {
			return;
		} try {
			StoredObject.setRootDirectory(rootDir);
		} catch (Exception e) {
			error(e.getMessage());
			return;
		} 
		// These locals shadow the fields of the same names, which this method leaves unchanged.
		File topologyRoot = new File(rootDir,TopologyDefinition.subrootDirectory);
		File discoveryRoot = new File (rootDir,DiscoveryDefinition.subrootDirectory);
		if (! topologyRoot.exists() || ! discoveryRoot.exists() ) {

			// If the user declines, the method still goes on to update the title and reload.
			if (yesNo("needed subdirectories off of root do not exist.  Create them?") ) {
				if (! topologyRoot.exists() ) {
					topologyRoot.mkdir();
				} if (! discoveryRoot.exists() ) {
					discoveryRoot.mkdir();
				}
			}
		} setShellText();
		// The cursor is reset on both paths, so a load failure does not leave the wait cursor
		// showing.
		try {
			this.setWaitCursor();
			reload();
			this.resetCursor();
		} catch (Exception e) {
			this.resetCursor();
			error("Error loading database: "+e);
		}
	}

	public void reload() {
		setShellText();
		dbView.reload();
	}

	void discoveryInstance(DiscoveryInstance di) {
		// If this is an already current discovery, don't bother doing anything
		if (di == this.instance) {
			return;
		} this.instance = di;
		// Reload that tree
		reload();
	}

	DiscoveryInstance discoveryInstance() {
		return instance;
	}
	private void createDiscoveryDefinition() {
		String defName = new NFTextInputDialog(this)
		.setTitle("Discovery Definition Name")
		.open();
		// A null or empty name stops here, and an existing definition with that name is reported
		// without anything being created.
		if (defName == null || defName.length() == 0) {
			return;
		}
		// Check if definition already exists
		DiscoveryDefinition test = DiscoveryDefinition.getDefinition(defName); 
		if (test != null) {
			error("Definition: "+defName+" already exists");
			return;
		}
		DiscoveryDefinition def = new DiscoveryDefinition(defName);
		String who = new NFTextInputDialog(this)
		.setTitle("Who is creating this definition?")
		.open();
		// Blank answers fall back to "unknown" here and, for the comment, to "none".
		if (who == null || who.length() == 0) {
			who = "unknown";
		}
		String comment = new NFTextInputDialog(this)
		.setTitle("Comment:")
		.open();
		if (comment == null || comment.length() == 0) {
			comment = "none";
		}
		def.setCreatedBy(who);
		def.setComment(comment);
		try {
			// On failure only a fixed message is shown and the view is not reloaded.
			def.create();
		} catch (Exception e) {
			error("Failed to create definition on disk");
			return;
		} this.reload();
	}
}
