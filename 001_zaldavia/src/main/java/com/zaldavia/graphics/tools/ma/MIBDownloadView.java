/*
 * Lists the .zip and .dat files found in an HTML directory listing as a tree, then downloads the
 * selected files on a background thread. Files go either to a temporary directory for immediate
 * import or to a directory the user chooses. fillTree does the listing on the calling thread, and
 * primFillTree recurses into each folder link. download starts a worker that calls primDownload
 * and primDownloadFile, which touch widgets only through asyncExec helpers. The cancelAction flag
 * is set by the Cancel button, polled by the listing and download loops, and reset at the start
 * and end of each operation.
 */
package com.zaldavia.graphics.tools.ma;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Scanner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The view is the listener for its own buttons, so widgetSelected tells the buttons and menu items
 * apart by comparing e.widget.
 */
public class MIBDownloadView extends NFView implements SelectionListener{
	public static final String TAB_TEXT = "Download";
	// The system property nf.mibDownloadSite points the view at another site, such as a local one.
	private static final String URL_BASE = System.getProperty("nf.mibDownloadSite", "https://downloads.example/files/");

	/**
	 * Column indices used by treeStandardColumn and TreeItem.setText; they must match the order in
	 * which constructWidgetsTree creates the columns.
	 */
	public static final int TREE_NAME = 0;
	public static final int TREE_SIZE = 1;
	public static final int TREE_DATE = 2;

	MIBAnalysis vma;
	
	Button cancel;
	Button reload;
	Button close;
	StyledText statusText;

	Tree tree;
	Menu treeMenu;
	MenuItem importDirect;
	MenuItem saveToDisk;
	
	/**
	 * Written by the UI thread when Cancel is pressed and read between lines of the listing and
	 * between and after files on the download thread.
	 */
	boolean cancelAction = false;
	
	/**
	 * Set only while a download is running; the worker clears it in its finally block.
	 */
	Thread downloadThread;
	
	MIBDownloadView(NFApp app, Composite parent){
		super(app,parent,NFWidgetUtils.NF_BORDER);
		// The owning app must be a MIBAnalysis, or the cast throws ClassCastException.
		vma = (MIBAnalysis)app;
		me.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		me.setLayout(new GridLayout(1,false));	
		
		constructWidgets();
	}
	
	private void constructWidgets(){
		// Built in this order, the tree sits above the status area in the one-column GridLayout.
		constructWidgetsTree();
		constructWidgetsStatus();
	}
	
	private void constructWidgetsStatus(){
		Composite status = new Composite(me, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
		// The status area takes the full width but does not grab extra height; it asks for 300
		// pixels.
		gd.heightHint = 300;
		status.setLayoutData(gd);
		status.setLayout(new GridLayout(1,false));
		
		Composite buttons = new Composite(status, SWT.BORDER);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		buttons.setLayout(new GridLayout(3,false));
		cancel = NFWidgetUtils.addPushButton(buttons, this, "Cancel Operation", "Cancel the download");
		// Cancel stays disabled until fillTree or download starts an operation.
		cancel.setEnabled(false);
		reload = NFWidgetUtils.addPushButton(buttons, this, "Reload Tree List", "Reload the list of downloads to choose from");
		close = NFWidgetUtils.addPushButton(buttons, this, "Close Download Tab", "Close the tab");
		
		int style = SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL;
		statusText = new StyledText(status,style);
		statusText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		statusText.setFont(NFWidgetUtils.fontFixed());
	}
	
	private void constructWidgetsTree(){
		tree = new Tree(me, SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL|SWT.FULL_SELECTION|SWT.MULTI);
		treeStandardSettings(tree);
		makeTreeFitSetup(tree);
		treeMenu = new Menu(tree);
		contextMenuSetup(treeMenu);
		tree.setMenu(treeMenu);
		treeStandardColumn(tree, TREE_NAME, "Import Name", 400, "Import name");
		treeStandardColumn(tree, TREE_SIZE, "Size(kb)", 75, "File size in KB");
		treeStandardColumn(tree, TREE_DATE, "Date", 100,"Date created");
		importDirect = addMenuItem(treeMenu, "Import directly into app");
		saveToDisk = addMenuItem(treeMenu, "Save to disk...");
	}
	
	/**
	 * Called from the download thread. The append is queued onto the UI thread and skipped if
	 * statusText has been disposed before the runnable runs.
	 */
	private void feedbackAsynch(final String text){
		vma.display.asyncExec(new Runnable() {
			public void run() {
				if (statusText.isDisposed()) return;
				feedback(text);
			}
		});
	}
	
	/**
	 * Touches the widget directly, so it must run on the UI thread.
	 */
	private void feedback(String text){
		statusText.append(text);
		statusText.append("\n");
	}
	
	public void jumpToBottom(){
		if (statusText == null) return;
		vma.display.asyncExec(new Runnable() {
			public void run() {
				if (statusText.isDisposed()) return;
				// Putting the caret on the last character scrolls the status text to its end.
				statusText.setSelection(statusText.getCharCount()-1);
			}
		});
	}

	public void disableCancel(){
		if (cancel == null) return;
		vma.display.asyncExec(new Runnable() {
			public void run() {
				if (cancel.isDisposed()) return;
				cancel.setEnabled(false);
			}
		});
		
	}
	
	/**
	 * Rebuilds the tree under one root item filled from URL_BASE. Listing errors are written to
	 * the status text rather than thrown, and Cancel and the flag are reset whether or not the
	 * listing succeeds.
	 */
	void fillTree(){
		vma.setWaitCursor();
		
		statusText.setText("");
		tree.removeAll();
		TreeItem root = new TreeItem(tree, SWT.NONE);
		root.setText(TREE_NAME, "Available for download");
		cancel.setEnabled(true);
		cancelAction = false;
		
		try {
			primFillTree(URL_BASE, root);
		} catch (Exception e){
			feedback("Error getting download list: " + e);
		}
		
		cancel.setEnabled(false);
		cancelAction = false;
		root.setExpanded(true);
		vma.resetCursor();
	}

	/**
	 * Reads the index page at urlStr line by line and pulls the quoted href target out of each
	 * anchor line. Folders (ending in "/") recurse with urlStr plus the folder name, so urlStr
	 * must end in "/". Returns false on any read error, and a failed subfolder stops the remaining
	 * folders.
	 */
	private boolean primFillTree(String urlStr, TreeItem parent){
		ArrayList<String> folders = new ArrayList<String>();
		ArrayList<MIBDownload> zips = new ArrayList<MIBDownload>();
		ArrayList<MIBDownload> dats = new ArrayList<MIBDownload>();
		boolean res = true;
		Scanner scanner = null;
		try {
			
			feedback("Connecting...");
			URL url = new URI(urlStr).toURL();
			scanner = new Scanner(url.openStream());
			
			feedback("Collecting download names...");
			while(scanner.hasNextLine()){
				if (cancelAction){
					feedback("Cancelled by user");
					continue;
				}
				String line = scanner.nextLine();
				int start = line.indexOf("<a href");
				if ( -1 != start){
					// Lines containing "Last modified" are listing header links, not files.
					if ( line.contains("Last modified")) continue;
					
					// Stepping past '<' makes the search find the opening quote of the href value.
					// For <a href="net.zip">, start is 8, end is 16, and the name is net.zip.
					start++;
					start = line.indexOf('"',start);
					if (-1 == start){
						feedback("Something wrong with: " + line);
						continue;
					}
					int end = line.indexOf('"',start+1);
					if (-1 == end){
						feedback("Something wrong with: " + line);
						continue;
					}
					
					String fileName = line.substring(start+1,end);
					// Names containing amt_tools are left out of the tree.
					if (fileName.contains("amt_tools")) continue;
					if (fileName.endsWith("/")){
						folders.add(fileName);
						feedback("\tFolder: " + fileName);
						continue;
					}
					
					// Any name that is not a folder, .zip or .dat is dropped without feedback.
					if (fileName.endsWith(".zip") || fileName.endsWith(".dat")){
						start = line.indexOf("</a>",end);
						if (-1 == start){
							feedback("Something wrong with: " + line);
							continue;
						}
						start += 4;
						// The text after </a> holds the date and size: the first space-separated
						// token is the date, and the size runs from the last space to the end.
						line = line.substring(start).trim();
						String date = line.substring(0,line.indexOf(' '));
						String size = line.substring(line.lastIndexOf(' ', line.length()));
						// A size such as 12K shows as 12k; an M is left alone, and fillItem checks
						// for it.
						size = size.replace('K', 'k');
						feedback("Name: " + fileName + "  Date: " + date + "  Size: " + size);

						MIBDownload d = new MIBDownload();
						// The extension is stripped for display, so net.zip shows as net.
						d.name = fileName.substring(0,fileName.lastIndexOf('.',fileName.length()));
						d.date = date;
						d.size = size;
						d.fileName = fileName;
						d.url = urlStr + fileName;
						if (fileName.endsWith(".zip")) zips.add(d);
						if (fileName.endsWith(".dat")) dats.add(d);
					}
				}
			}

		} catch (MalformedURLException e){
			feedback("Malformed URL: " + urlStr);
			res = false;
			
		} catch (IOException e){
			feedback("IO Exception: " + e);
			res = false;
			
		}catch (Exception e){
			feedback("Exception: " + e);
			res = false;
			
		} finally {
			if (scanner != null) scanner.close();
			scanner = null;
		}

		// After an error nothing is added under parent, including already collected entries.
		if ( ! res) return res;

		// Children appear in this order: zip files, dat files, then folders.
		for (int x=0; x < zips.size(); x++){
			MIBDownload d = zips.get(x);
			fillItem(parent, d);
		}

		for (int x=0; x < dats.size(); x++){
			MIBDownload d = dats.get(x);
			fillItem(parent, d);
		}

		for (int x=0; x < folders.size(); x++){
			String folder = folders.get(x);
			// Folder items carry no data; cleanSelection uses the null data to skip them.
			TreeItem item = new TreeItem(parent, SWT.NONE);
			item.setText(TREE_NAME, folder);
			String newUrlSt = urlStr + folder;
			if ( ! primFillTree(newUrlSt, item)) return false;
		}
		
		jumpToBottom();
		if (res) feedback("Success - Done");

		return res;
	}
	
	/**
	 * The MIBDownload is stored as item data for later download, and sizes in megabytes are shown
	 * in bold.
	 */
	private TreeItem fillItem(TreeItem parent, MIBDownload download){
		TreeItem item = new TreeItem(parent, SWT.NONE);
		item.setData(download);
		item.setText(TREE_NAME, download.name);
		item.setText(TREE_SIZE, download.size);
		if (download.size.contains("M")) item.setFont(TREE_SIZE, NFApp.fontBold());
		item.setText(TREE_DATE, download.date);
		return item;
	}
	
	//*** BEGIN SelectionListener  *************************************************************************
	
	@Override
	public void widgetSelected(SelectionEvent e) {

		if (e.widget == cancel){
			cancelAction = true;
			return;
		}
		
		if (e.widget == reload){
			fillTree();
			return;
		}
		
		if (e.widget == close){
			vma.closeDownloadTab();
			return;
		}
		
		// Menu actions need a selection; the button actions do not.
		TreeItem selections[] = tree.getSelection();
		if (selections == null) return;
		if (selections.length == 0) return;
		
		if (e.widget == importDirect){
			importSelection();
			return;
		}
		
		if (e.widget == saveToDisk){
			saveSelection();
			return;
		}
	}
	
	//*** END SelectionListener  *************************************************************************

	
	private ArrayList<MIBDownload> cleanSelection(boolean doingImport){
		// Turns the selection into downloads, skipping folders. When importing, the entry named
		// nfMIBDB_full is refused with an error: if it is the only selected item the method
		// returns null, otherwise it is skipped. It also returns null when nothing downloadable
		// remains, so callers only test for null.
		TreeItem[] selection = tree.getSelection();
		if (selection == null) return null;
		if (selection.length == 0) return null;
		
		ArrayList<MIBDownload> list = new ArrayList<MIBDownload>();
		for (int x = 0 ; x < selection.length ; x++){
			TreeItem item = selection[x];
			if (item.getData() == null) continue;  //folder so skip
			// getText() returns column 0, the name without its extension.
			if (doingImport && item.getText().equals("nfMIBDB_full")){
				vma.error("The entire DB cannot be imported.  Save it to disk.  Unzip it.  Then do File->Load A Database");
				if (selection.length == 1) return null;
				continue;
			}
			list.add((MIBDownload)item.getData());
		}
		
		if (list.size() == 0){
			vma.error("Please select one or more downloads.  Folders are not downloadable");
			return null;
		}

		return list;
	}
	
	private void importSelection(){
		ArrayList<MIBDownload> list = cleanSelection(true);
		if (list == null) return;
		
		File dir = null;
		try {
			// File.deleteOnExit deletes in reverse order of registration, so the files registered
			// later in primDownloadFile are removed before this directory, which must be empty to
			// be deleted.
			dir = Files.createTempDirectory("nfMIBDB" + this.hashCode()).toFile();
			dir.deleteOnExit();
		} catch (Exception e) {
			vma.error("Unable to create temp directory for importing: " + e);
			return;
		} 
		
		// Passing true both marks the files for deletion at exit and makes primDownload import
		// them afterwards.
		download(dir,list,true);
	}
	
	/**
	 * Runs on the UI thread through asyncExec once every file has downloaded. The tcExport file
	 * goes to importTCs and every other file to importBranch. A failed import is reported and the
	 * loop moves on, and the view reloads at the end.
	 */
	private void importAfterDownload(File dir) {
		File[] list = dir.listFiles();
		for (int x=0; x < list.length; x++){
			File file = list[x];
			if ( ! file.exists()){
				feedback("Something stange - downloaded file does not exist: " + file.getAbsolutePath());
			}else if (file.getName().equals("nfMIBDB_tcExport.dat")) {
				try {
					vma.db.importTCs(file);
				} catch (Exception e){
					feedback("Error importing TCs (" + file.getName() + "): " + e);
					continue;
				}
				feedback("Imported TCs: " + file.getName());
			}else{
				try {
					vma.db.importBranch(file);
				} catch (Exception e){
					feedback("Error importing Branch (" + file.getName() + "): " + e);
					continue;
				}
				feedback("Imported branch: " + file.getName());
			}
		}
		feedback("Complete");
		vma.reload();
	}
	
	private void saveSelection(){
		ArrayList<MIBDownload> list = cleanSelection(false);
		if (list == null) return;
		
		// Returns null when the user cancels the chooser, which ends the save.
		File saveDir = vma.selectDirectoryUsingPreference("Select Directory for Saving", MIBAnalysis.PREF_SCANDIR);
		if (saveDir == null) return;
		
		download(saveDir,list,false);
	}
	
	/**
	 * Resets the status text and Cancel state on the UI thread, then hands the list to a new
	 * thread. Its finally block runs after success, cancel or an exception and restores the idle
	 * state.
	 */
	private void download(final File dir, final ArrayList<MIBDownload> list, final boolean deleteOnExit){
		cancel.setEnabled(true);
		cancelAction = false;
		
		//set up feedback for download operation
		statusText.setText("");
		feedback("Download to: " + dir.getAbsolutePath());
		
		//start download thread
		downloadThread = new Thread(new Runnable() {
			public void run() {
				try {
					primDownload(dir,list,deleteOnExit);	
				} catch (Exception e){
					feedbackAsynch("Error downloading: " + e);
				} finally {
					downloadThread = null;
					disableCancel();
					cancelAction = false;
					jumpToBottom();
				}
			}
		}, "MIB Analysis Download Thread");
		downloadThread.start();
	}
	
	/**
	 * Checks for cancel before and after each file and stops at the first file that fails. The
	 * import is queued only when every file finished and deleteOnExit marks an import.
	 */
	private void primDownload(File dir, ArrayList<MIBDownload> list, final boolean deleteOnExit){
	
		for (int x=0; x < list.size(); x++){
			if (cancelAction){
				feedbackAsynch("Download cancelled by user");
				return;
			}
			final MIBDownload d = list.get(x);

			if ( ! primDownloadFile(dir,d,deleteOnExit)) return;  //handles abort of file already
			
			if (cancelAction){
				feedbackAsynch("Download cancelled by user");
				return;
			}
		}
		
		feedbackAsynch("Finished downloading");
		
		if (deleteOnExit){
			vma.display.asyncExec(new Runnable() {
				public void run() {
					importAfterDownload(dir);
				}
			});
		}
		
		
	}

	/**
	 * Writes one download to dir/fileName, replacing any existing file. The whole response stream
	 * is copied before cancelAction is checked, so a cancel takes effect only after the current
	 * file. Returns false on cancel or error, and the output stream is closed in every case.
	 */
	private boolean primDownloadFile(File dir, final MIBDownload d, final boolean deleteOnExit){
		boolean res = true;
		File outFile = new File(dir, d.fileName);
		// A name such as ../x.zip normalizes to a path outside dir and is rejected before anything
		// is written.
		if ( ! isInsideDir(dir, outFile)){
			feedbackAsynch("Invalid file name: " + d.fileName);
			return false;
		}
		if (outFile.exists()) outFile.delete();
		if (deleteOnExit) outFile.deleteOnExit();
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(outFile);
			
			// First, some feedback
			feedbackAsynch("Downloading: " + d.name);

			//Now get the file from the URL
			URL url = new URI(d.url).toURL();
			try (InputStream stream = url.openStream()) {
				stream.transferTo(outputStream);
			}
			
			feedbackAsynch("\tComplete");
			jumpToBottom();

			if (cancelAction) {
				feedbackAsynch("Cancelled by user");
				return false;
			}
			
		} catch (MalformedURLException e){
			feedbackAsynch("Malformed URL: " + d.url);
			res = false;
			
		} catch (IOException e){
			feedbackAsynch("IO Exception: " + e);
			res = false;
			
		}catch (Exception e){
			feedbackAsynch("Exception: " + e);
			res = false;
			
		}finally{
			if (outputStream != null) try{ outputStream.close(); } catch(Exception e){}
		}
		
		return res;
	}

	/**
	 * Path.startsWith compares whole name elements, so /tmp/abc is not inside /tmp/ab. A name that
	 * resolves to dir itself, such as ".", is rejected too.
	 */
	private boolean isInsideDir(File dir, File file){
		Path base = dir.toPath().toAbsolutePath().normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		return target.startsWith(base) && ! target.equals(base);
	}
	
}
