/*
 * Base for SWT desktop windows. openWindow builds the shell, the wait cursor, the shared fonts and
 * the clipboard. Subclasses then configure the shell, build menus through createMenuBar and the
 * add helpers, and route menu picks through widgetSelected and standardWidgetSelected. A window
 * opened with a main app borrows that app's display and skips the event loop, so only the main app
 * runs the loop and disposes the display. Dialog helpers wrap message boxes and file or directory
 * choosers, and I/O helpers report failure as null, an error string or an error dialog. Settings
 * live in a per-subclass Java Preferences node, which also stores the root directory that drives
 * the window title and reload.
 */
package com.zaldavia.graphics.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public abstract class NFApp implements SelectionListener, ShellListener {
	/**
	 * Key under which the root directory path is stored; subclasses can switch to another key by
	 * overriding prefRootDir.
	 */
	private static final String PREF_ROOTDIR = "rootDir";
	public static final String PREF_TEXT_EDITOR = "textEditor";
	/**
	 * Booleans are stored as these strings; getPreferenceBoolean treats anything but PREF_TRUE,
	 * including a missing key, as false.
	 */
	public static final String PREF_TRUE = "t";
	public static final String PREF_FALSE = "f";
	
	/**
	 * Static, so each font is created once by the first window that opens and shared by every
	 * later window; nothing here disposes them.
	 */
	private static Font FIXED_FONT = null;
	private static Font FIXED_FONT_LARGE = null;
	private static Font BOLD_FONT = null;
	private static Font ITALICS_FONT = null;
	
	/**
	 * Null when this window is the main app; setMainApp sets it for child windows.
	 */
	public NFApp mainApp;
	public Display display;
	public Clipboard clipboard;
	public Shell shell;
	private Cursor wait;
	/**
	 * Set true when doEventLoop is entered and false again in shellClosed.
	 */
	private boolean areWeOpen = false;
	
	public Menu menuBar;
	public Menu fileMenu;
	public MenuItem exit;

	public Menu helpMenu;
	public MenuItem about;

	protected File rootDir;

	/**
	 * Child windows use this so they take the main app's display before openWindow would otherwise
	 * create a new one.
	 */
	public void openFrom(NFApp mainApp) {
		setMainApp(mainApp);
		openWindow();
	}
	
	public void setMainApp(NFApp mainApp) {
		// A null argument leaves this window as its own main app, with display still null so
		// openWindow creates one.
		if(null == mainApp) 
			return;
		this.mainApp = mainApp;
		display = mainApp.display;
	}
	
	public boolean areWeMainApp() {
		if (mainApp == null)
			return true;
		return false;
	}
	
	public void doEventLoop() {
		areWeOpen = true;
		// Child windows return here, because the main app's loop already dispatches their events
		// on the shared display.
		if(!areWeMainApp())
			return;
		
	 	while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
			// Called after every dispatch or wake-up, so overrides must return quickly; the
			// default does nothing.
			checkTimers();
		}
		// Disposing the display also ends every child window opened on it, which is why only the
		// main app reaches this line.
		display.dispose();		
	}
	
	public void checkTimers() {
		
	}
	
	public Display display() {
		return display;
	}
	
	/**
	 * Creates the display if needed, the shell, the shared fonts and the clipboard.
	 */
	public void openWindow() {
		if (display == null)
			display = new Display();

		if (showSplashScreen()) {
			new NFSPlashWindow(display);
		}

		// Only the first call creates the wait cursor; a later openWindow reuses it.
		if (wait == null)
			wait = new Cursor(display, SWT.CURSOR_WAIT);

		shell = new Shell(display);
		shell.setLayout(new GridLayout(1, false));
		shell.addShellListener(this);

		// The bold and italic fonts are derived from the shell's default font by changing the
		// style of each FontData entry before building the new font.
		if (BOLD_FONT == null) {
			Font temp = shell.getFont();
			FontData fontDataArray[] = temp.getFontData();
			for (FontData fontData : fontDataArray) {
				fontData.setStyle(SWT.BOLD);
			}
			BOLD_FONT = new org.eclipse.swt.graphics.Font(Display
					.getDefault(), fontDataArray);
		}

		if (ITALICS_FONT == null) {
			Font temp = shell.getFont();
			FontData fontDataArray[] = temp.getFontData();
			for (FontData fontData : fontDataArray) {
				fontData.setStyle(SWT.ITALIC);
			}
			ITALICS_FONT = new org.eclipse.swt.graphics.Font(Display
					.getDefault(), fontDataArray);
		}

		if (FIXED_FONT == null) {
			// A failure is swallowed, so fontFixed can return null and callers must cope with
			// that.
			try {
				FIXED_FONT = new Font(display, "Courier New", 10, SWT.NORMAL);
			} catch (Exception e) {
			}
		}

		if (FIXED_FONT_LARGE == null) {
			try {
				FIXED_FONT_LARGE = new Font(display, "Courier New", 14, SWT.NORMAL);
			} catch (Exception e) {
			}
		}
		// Each openWindow call makes a new clipboard; copyToClipboard does nothing until this has
		// run.
		clipboard = new Clipboard(display);
	}
	
	public boolean showSplashScreen() {
		return false;
	}
	
	public String appName() {
		return "Network Ferret - Unknown";
	}
	
	public String appVersion() {
		return "??";
	}
	
	public void configureShell() {
		// Requires openWindow first, since the icon and the title are set on shell.
		InputStream stream = NFApp.class.getResourceAsStream("/com/zaldavia/graphics/core/NF-Logo.2.1_icon.jpg");
		Image icon = new Image(shell.getDisplay(), stream);
		try { stream.close(); } catch (IOException e) {}
		// Ties the image to the shell's lifetime, so it is freed when the window is disposed.
		shell.addDisposeListener(e -> icon.dispose());
		shell.setImage(icon);
		shell.setText(appName());
	}
	
	public void copyToClipboard(String text) {
		// Null text, or no clipboard yet, is silently ignored.
		if (null == text || clipboard == null)
			return;
		TextTransfer textTransfer = TextTransfer.getInstance();
		clipboard.setContents(new Object[] { text },
				new Transfer[] { textTransfer });		
	}
	
	/**
	 * The order fixes the menu bar layout: File first, items from addCustomMenuBarItems in the
	 * middle, and Help last with the about item that standardWidgetSelected recognizes.
	 */
	public void createMenuBar() {
		menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);
		fileMenu = addMainMenuBarMenu("&File");
		addCustomMenuBarItems();
		helpMenu = addMainMenuBarMenu("&Help");
		about = addMenuItem(helpMenu, aboutMenuText());
	}
	
	public String aboutMenuText() {
		return "&About Network Ferret";
	}
	
	public String aboutCopyRight() {
		return (appName() + "\n"
				+ "Copyright (c) 2019-25\n"
				+ "Example Software Corp.\n"
				+ "All Rights Reserved\n"
				+ "Version " + appVersion() + "\n\n"
				+ "Go to www.vendor.example\n"
				+ "Embeddable, Java-based IP topology discovery\n"
				+ "and other tools");
	}

	public void addCustomMenuBarItems() {
		
	}

	public void addStandardMenuItems() {
		
	}
	
	public Menu addMainMenuBarMenu(String itemText) {
		return addCascadeMenu(menuBar, itemText);
	}
	
	/**
	 * provides access to new cascade menu
	 */
	public Menu addCascadeMenu(Menu menuParent, String itemText) {
		// -1 is the sentinel for appending at the end of the parent.
		return addCascadeMenu(menuParent, itemText, -1);
	}
		
	/**
	 * provides access to new cascade menu
	 * @param index - position in the parent, or -1 to append
	 */
	public Menu addCascadeMenu(Menu menuParent, String itemText, int index) {
		MenuItem cascade = null;
		if (-1 == index)
			cascade = new MenuItem(menuParent, SWT.CASCADE);
		else 
			cascade = new MenuItem(menuParent, SWT.CASCADE, index);
		cascade.setText(itemText);
		// The drop-down is owned by shell, so shell must exist before any menu is added.
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		cascade.setMenu(menu);
		return menu;
	}
	
	/**
	 * returns new item
	 */
	public MenuItem addMenuItem(Menu addToMenu, String itemText) {
		MenuItem res = new MenuItem(addToMenu, SWT.CASCADE);
		res.setText(itemText);
		// Every item reports to this object, so widgetSelected must tell items apart by comparing
		// e.widget.
		res.addSelectionListener(this);
		return res;
		
	}

	/**
	 * Requires createMenuBar first, because fileMenu must exist; the separator keeps Exit apart
	 * from the earlier File items.
	 */
	public void addExitMenuItem() {
		new MenuItem(fileMenu, SWT.SEPARATOR);
		exit = new MenuItem(fileMenu, SWT.CASCADE);
		exit.setText("E&xit");
		exit.addSelectionListener(this);
	}
	
	/**
	 * This will be the standard menu for derived programs
	 */
	public boolean standardWidgetSelected(SelectionEvent e) {
		if (e.widget == exit) {
			// okToClose is the veto hook; the selection still counts as handled when closing is
			// refused.
			if (okToClose())
				shell.close();
			return true;
		} else if (e.widget == about) {
			new AboutDialog(this).open();
			return true;
		}
		return false;
		
	}

	public boolean okToClose() {
		return true;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	public void widgetSelected(SelectionEvent e) {
		
	}
	
	public void error(String msg) {
		MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
		mb.setMessage(msg);
		mb.open();
	}
	
	public void info(String msg) {
		MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION|SWT.OK);
		mb.setMessage(msg);
		mb.open();
	}

	public boolean continueAction(String msg) {
		MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION|SWT.CANCEL|SWT.OK);
		mb.setMessage(msg);
		// Anything other than OK, such as Cancel or closing the box, yields false.
		int ret = mb.open();
		if (ret == SWT.OK)
			return true;
		return false;
	}
	
	public boolean yesNo(String msg) {
		MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION|SWT.YES|SWT.NO);
		mb.setMessage(msg);
		int ret = mb.open();
		if (ret == SWT.YES)
			return true;
		return false;	
	}
	
	public boolean reallyClose(String msg) {
		return continueAction(msg);
	}

	public void asynchButtonEnable(final Button b, final boolean enable) {
		// The runnable runs later on the UI thread, so this can be called from worker threads; the
		// dispose check covers a button destroyed before it runs.
		display.asyncExec(new Runnable() {
			public void run() {
				if (!b.isDisposed())
					b.setEnabled(enable);
			}
		});
	}
	
	public void shellActivated(ShellEvent e) {
		
	}


	public void shellClosed(ShellEvent e) {
		// Only records the state; the event is not vetoed, so the shell still closes.
		areWeOpen = false;
	}
	
	public boolean areWeOpen() {
		return areWeOpen;
	}

	public void shellDeactivated(ShellEvent e) {
		
	}


	public void shellDeiconified(ShellEvent e) {
		
	}


	public void shellIconified(ShellEvent e) {
		
	}
	
	public void setWaitCursor() {
		shell.setCursor(wait);
	}
	
	public void resetCursor() {
		shell.setCursor(null);
	}

	public static Font fontBold() {
		return BOLD_FONT;
	}
	
	public static Font fontStrikeThrough() {
		return ITALICS_FONT;
	}
	
	public static Font fontFixed() {
		return FIXED_FONT;
	}
	
	public static Font fontFixedLarge() {
		return FIXED_FONT_LARGE;
	}

	/**************
	 * The following are I/O utilities
	 */	
	
	/**
	 * tries to see if a file has binary data
	 */
	public boolean fileHasBinaryData(File file) {
		// A null or missing file counts as text.
		if (null == file || !file.exists()) return false;		
		FileReader reader = null;
		char[] chars = null;
		int intCount = 0;
		try {
			reader = new FileReader(file);
			long count = file.length();
			// Only the first 100 characters are checked; a 250-byte file is judged by its first
			// 100.
			if (count > 100)
				count = 100;
			intCount = (int)count;
			chars = new char[intCount];
			reader.read(chars, 0, intCount);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {reader.close();} catch (Exception e) {};
			}
		}
		// chars stays null only when the reader could not be created, and that case is reported as
		// not binary.
		if (chars == null) return false;
		for(int index = 0; index < intCount; ++index) {
			char c = chars[index];
			// Any character below 7 or above 128, such as a NUL, marks the file as binary.
			if (c < 7 || c > 128) 
				return true;
		}
		return false;
	}
	
	/**
	 * gets text from preference stored file name, if it exists
	 */
	public String textFromFilePreference(String key) {
		// Returns null when the key is unset or the stored path no longer exists, and otherwise
		// whatever textFromFile returns.
		File file = getPreferenceAsFile(key);
		if (null == file)
			return null;
		if (!file.exists())
			return null;
		return textFromFile(file);
	}
	
	/**
	 * returns text from a file
	 */
	public String textFromFile(File file) {
		FileReader reader = null;
		try {
			reader = new FileReader(file);
			// The buffer is sized from the file length in bytes; the count of characters actually
			// read sets the string length.
			char[] chars = new char[(int) file.length()];
			int read = reader.read(chars, 0, (int) file.length());
			// read returns -1 at end of stream, so clamping to 0 gives an empty string instead of
			// an exception.
			String reply = new String(chars, 0, Math.max(read, 0));
			reader.close();
			return reply;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {reader.close();} catch (Exception e) {}
			}
		}
		// A read failure returns an empty string, not null, so callers can't tell it apart from an
		// empty file.
		return "";
	}

	/**
	 * saves new file with contents of chars
	 * @return null, or the error text
	 */
	public String textToFile(File file, String chars) {
		// FileWriter replaces any existing content.
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			writer.write(chars, 0, chars.length());
			writer.close();
		} catch (IOException e) {
			// Callers detect failure by a non-null return; the string is the exception's text.
			return "" + e;
		} finally {
			if (writer != null) {
				try {writer.close();} catch (Exception e) {}
			}
		}
		return null;
	}
	
	/**
	 * brute force file copy
	 * @return null, or the error text
	 */
	public String copyFile(File inFile, File outFile) {
		try {
			// Copied byte for byte, so the file's encoding or binary content is kept.
			Files.copy(inFile.toPath(), outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return null;
		} catch (Exception e) {
			return "" + e;
		}
	}

	/**
	 * use command line to invoke spreadsheet
	 */
	public void externalEditCSV(File file) {
		if (file == null)
			return;
		// The OS name is upper-cased so that both "Windows 10" and "windows" match "WINDOW".
		String arch = System.getProperty("os.name").toUpperCase();
		if (!file.exists()) {
			error("File does not exist: " + file.getAbsolutePath());
			return;
		}
		String[] args = new String[2];
		// Only Windows gets a launch attempt; exec failures are shown in an error box, not thrown.
		if (arch.contains("WINDOW")) {
			args[0] = "excel";
			args[1] = file.getAbsolutePath();
			try {
				Runtime.getRuntime().exec(args);
			} catch (Exception e) {
				error("Error: " + e);
			}
			return;
		} else {
			error("Cannot run Excel on this platform");
			return;
		}
	}
	
	public void externalEdit(File file) {
		if (file == null)
			return;
		String arch = System.getProperty("os.name").toUpperCase();
		if (!file.exists()) {
			error("File does not exist: " + file.getAbsolutePath());
			return;
		}
		// A stored editor preference wins over the OS default, so a saved "gedit" is used even on
		// Windows; otherwise Windows gets notepad and Linux gets vi.
		String executable = getPreference(PREF_TEXT_EDITOR);
		String[] args = new String[2];
		if (executable != null) {
			args[0] = executable;
		} else if (arch.contains("WINDOW")) {
			args[0] = "notepad";
		} else if (arch.contains("LINUX")) {
			args[0] = "vi";
		} else {
			error("No external editor defined");
			return;
		}
		args[1] = file.getAbsolutePath();
		try {
			// exec starts the editor as a separate process and does not wait for it.
			Runtime.getRuntime().exec(args);
		} catch (Exception e) {
			error("Error: " + e);
		}
	}

	/**
	 * Cancel or an empty entry keeps any editor stored before.
	 */
	public void setExternalEditor() {
		String editor = getPreference(PREF_TEXT_EDITOR);
		NFTextInputDialog d = new NFTextInputDialog(this);
		d.setTitle("Enter the executable for a text editor");
		if (editor != null)
			d.setContent(editor);
		editor = d.open();
		if (editor == null || editor.isEmpty())
			return;
		 savePreference(PREF_TEXT_EDITOR, editor);
	}
	
	/**
	 * The dialog is prefilled from the preference, and only a non-empty answer is returned and
	 * saved back; cancel or blank returns null and leaves the preference as it was.
	 */
	public String getText(String title, String preference) {
		String res = null;
		if (preference != null)
			res = getPreference(preference);
		NFTextInputDialog d = new NFTextInputDialog(this);
		d.setTitle(title);
		if (res != null)
			d.setContent(res);
		res = d.open();
		if (res == null || res.isEmpty())
			return null;
		if (preference != null && res != null)
			savePreference(preference, res);
		return res;
	}
	
	/**
	 * displays a directory chooser, and only returns a directory
	 * @param title
	 * @return File - selected (directory), or null if no choice
	 */
	public File selectDirectory(String title) {
		return selectDirectory(title, null);
	}
	
	/**
	 * gets directory name from preference
	 * @param preference - key of the starting directory, can be null
	 */
	public File selectDirectoryUsingPreference(String title, String preference) {
		File tempFile = null;
		if (preference != null) {
			String tempFileStr;
			tempFileStr = getPreference(preference);
			if (tempFileStr != null) 
				tempFile = new File(tempFileStr);
		}
		return selectDirectory(title, tempFile);
	}

	/**
	 * displays a directory chooser, and only returns a directory
	 * @param title
	 * @param startPath - where the chooser starts, or null for the working directory
	 * @return File - selected (directory), or null if no choice
	 */
	public File selectDirectory(String title, File startPath) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setText(title);
		String s = null;
		// With no start path, the chooser opens at the working directory.
		if (startPath == null)
			s = System.getProperty("user.dir");
		else
			s = startPath.getAbsolutePath();
		dialog.setFilterPath(s);
		String path = dialog.open();
		if (path == null)
			return null;
		File dir = new File(path);
		// A path that does not exist is treated as no choice.
		if (!dir.exists())
			return null;
		return dir;
	}
	
	/**
	 * pick an existing file for reading
	 * @param title
	 * @param startPath - instead of using current directory
	 * @param defaultName - without path, use if you want
	 * @param filter - optional extension, can be null
	 * @return the selected file, or null if no choice made
	 */
	public File selectSingleFileForReading(String title, File startPath,
			String defaultName, String filter) {
		return selectSingleFile(title, startPath, defaultName, filter, false);
	}

	/**
	 * pick a file for writing
	 * @param title
	 * @param startPath - instead of using current directory
	 * @param defaultName - without path, use if you want
	 * @param filter - optional extension, can be null
	 * @return the selected file, or null if no choice made
	 */
	public File selectSingleFileForWriting(String title, File startPath,
			String defaultName, String filter) {
		return selectSingleFile(title, startPath, defaultName, filter, true);
	}

	/**
	 * pick a file; when reading, it must exist
	 */
	private File selectSingleFile(String title, File startPath,
			String defaultName, String filter, boolean write) {
		
		int openSave = 1024*4;
		if (write)
			openSave = 1024*8;
		FileDialog dialog = new FileDialog(shell, openSave | SWT.SINGLE);
		dialog.setText(title);
		// In writing mode the dialog asks before overwriting an existing file.
		if (write)
			dialog.setOverwrite(true);
		String defaultFileName = defaultName;
		// The filter is appended as a suffix: defaultName "hosts" with filter ".csv" starts the
		// dialog at "hosts.csv".
		if (defaultFileName != null && filter!= null) {
			defaultFileName += filter;
		}
		dialog.setFileName(defaultFileName);
		if (startPath != null) {
			dialog.setFilterPath(startPath.getAbsolutePath());
		}
		if (filter != null) {
			dialog.setFilterExtensions(new String[] { "*" + filter });
		}
		String name = dialog.open();
		if (name == null)
			return null;
		// The extension is forced onto the choice, so typing "net" with filter ".csv" yields
		// "net.csv".
		if (null != filter && !name.endsWith(filter)) {
			name += filter;
		}
		File res = new File(name);
		// When reading, a missing file brings up an error box and the method returns null.
		if (!write && !res.exists()) {
			error("File does not exist: " + res.getAbsolutePath());
			return null;
		}
		return res;
	}
	

	/**
	 * this selects an array of files based on a comma-separated list of
	 * extensions
	 * 
	 * @param inFilter - comma-separated extensions, can be null
	 */
	public File[] selectMultipleFiles(String title, File startPath,
			String defaultName, String inFilter) {
		String filter = null;
		String filters[] = null;
		if (null != inFilter) {
			// The entries are used as given: all of them become the dialog's filter extensions,
			// and the first is also appended to defaultName.
			filters = inFilter.split("[,]");
			filter = filters[0];
		}
		FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
		dialog.setText(title);
		String defaultFileName = defaultName;
		if (defaultFileName != null) {
			if (filter!= null)
				defaultFileName += filter;
		}
		dialog.setFileName(defaultFileName);
		if (startPath != null) {
			dialog.setFilterPath(startPath.getAbsolutePath());
		}
		if (filter != null) {
			dialog.setFilterExtensions(filters);
		}
		String didTheyPickSomething = dialog.open();
		if (didTheyPickSomething == null)
			return null;

		String[] names = dialog.getFileNames();
		String dir = null;
		// The directory is the returned full path minus the first file name: "/d/a.txt" with names
		// a.txt and b.txt gives "/d/", so the result is /d/a.txt and /d/b.txt.
		dir = didTheyPickSomething.substring(0, didTheyPickSomething.length()
				- names[0].length());
		File[] res = new File[names.length];
		for (int x = 0; x < names.length; x++) {
			res[x] = new File(dir, names[x]);
		}
		return res;
	}

	/**
	 * allows you to open a file for reading
	 */
	public BufferedReader openFile(File file) {
		// The caller owns the returned reader and should close it, for example through closeFile;
		// a null return means an error box has already been shown.
		if (!file.exists()) {
			error("ERROR - File does not exist: " + file.getName());
			return null;
		}
		BufferedReader res = null;
		try {
			res = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			return res;
		} catch (Exception e) {
			error("ERROR - opening file: " + file.getName());
			return null;
		}
	}

	/**
	 * allows you to open a file for writing
	 */
	public BufferedWriter openFileForWriting(File file, boolean overWrite) {
		// With overWrite false an existing file is refused; with true the file is truncated when
		// the stream opens.
		if (!overWrite && file.exists()) {
			error("ERROR - file already exists: " + file.getName());
			return null;
		}
		BufferedWriter res = null;
		try {
			res = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			return res;
		} catch (Exception e) {
			error("ERROR - opening file: " + file.getName());
			return null;
		}
	}

	/**
	 * closes the stream, ignoring errors
	 */
	public void closeFile(Closeable stream) {
		try {
			stream.close();
		} catch (Exception e) {
		}
	}
	
	
	/**************
	 * 
	 * Methods that use Java Preferences
	 * 
	 */
	
	/**
	 * remove a preference value
	 */
	public void removePreference(String key) {
		// The node is named after the runtime class, so each subclass keeps its settings separate
		// from the others.
		String path = "\\" + getClass().getSimpleName();
		Preferences node = Preferences.userRoot().node(path);
		node.remove(key);
	}

	/**
	 * save a preference
	 */
	public void savePreference(String key, String value) {
		String path = "\\" + getClass().getSimpleName();
		Preferences node = Preferences.userRoot().node(path);
		node.put(key, value);
	}
	/**
	 * save a preference
	 * @param value - true or false
	 */
	public void savePreferenceBoolean(String key, boolean value) {
		String path = "\\" + getClass().getSimpleName();
		Preferences node = Preferences.userRoot().node(path);
		String toPut = PREF_FALSE;
		if (value)
			toPut = PREF_TRUE;
		node.put(key, toPut);
	}
	
	/**
	 * save a preference
	 * @param value - an int
	 */
	public void savePreferenceInt(String key, int value) {
		String path = "\\" + getClass().getSimpleName();
		Preferences node = Preferences.userRoot().node(path);
		// Stored as decimal text, which getPreferenceAsInt parses back.
		String toPut = "" + value;
		node.put(key, toPut);
	}
	
	/**
	 * save a preference
	 */
	public void savePreferenceFile(String key, File file) {
		String path = "\\" + getClass().getSimpleName();
		Preferences node = Preferences.userRoot().node(path);
		// Stores the absolute path, so a relative file is resolved against the working directory
		// at save time.
		node.put(key, file.getAbsolutePath());
	}

	/**
	 * delete a preference
	 */
	public void deletePreference(String key) {
		String path = "\\" + getClass().getSimpleName();
		Preferences node = Preferences.userRoot().node(path);
		node.remove(key);
	}
	
	/**
	 * retrieve a preference
	 */
	public String getPreference(String key) {
		String path = "\\" + getClass().getSimpleName();
		Preferences node = Preferences.userRoot().node(path);
		// Returns null when the key is absent.
		return node.get(key, null);
	}
	
	
	/**
	 * retrieve a preference
	 */
	public boolean getPreferenceBoolean(String key) {
		String path = "\\" + getClass().getSimpleName();
		Preferences node = Preferences.userRoot().node(path);
		String res = node.get(key, null);
		if (null == res)
			return false;
		if (res.equals(PREF_TRUE)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * retrieve a preference
	 */
	public int getPreferenceAsInt(String key) {
		String path = "\\" + getClass().getSimpleName();
		Preferences node = Preferences.userRoot().node(path);
		String res = node.get(key, null);
		// A missing key reads as 0; a non-numeric stored value makes parseInt throw
		// NumberFormatException.
		if (null == res)
			return 0;
		return Integer.parseInt(res);
	}

	/**
	 * retrieve a preference as a file
	 */
	public File getPreferenceAsFile(String key) {
		String path = "\\" + getClass().getSimpleName();
		Preferences node = Preferences.userRoot().node(path);
		String fileName = node.get(key, null);
		if (null == fileName)
			return null;
		return new File(fileName);
	}

	
	/**
	 * subclass this
	 */
	protected void reload() {
		
	}
	
	public File rootDir() {
		return rootDir;
	}
	
	/**
	 * Subclasses override this to keep their root directory under a different key.
	 */
	public String prefRootDir() {
		return PREF_ROOTDIR;
	}

	/**
	 * gets the last root dir, if any
	 */
	protected void setRootDirAfterWindowOpen() {
		// A stored directory that has vanished is forgotten and its preference deleted; otherwise
		// primSetRootDir updates the title and reloads, and it does nothing when no root was
		// stored.
		rootDir = getPreferenceAsFile(prefRootDir());
		if (rootDir != null && !rootDir.exists()) {
			rootDir = null;
			deletePreference(prefRootDir());
		} else {
			primSetRootDir();
		}
	}
	
	protected void setRootDir(File dir) {
		rootDir = dir;
		savePreferenceFile(prefRootDir(), dir);
		// Unlike setRootDir(), this updates the title without calling reload; dir must not be
		// null.
		shell.setText(appName() + " : " + rootDir.getAbsolutePath());
	}
	
	/**
	 * Lets the user pick a root, with the chooser starting at the saved one, then saves it and
	 * reloads.
	 */
	protected void setRootDir() {
		// On cancel, the root set before stays.
		File dir = selectDirectoryUsingPreference("Select a Root Directory", prefRootDir());
		if (null == dir)
			return;
		rootDir = dir;
		savePreferenceFile(prefRootDir(), rootDir);
		primSetRootDir();
	}

	/**
	 * Requires shell to exist; shows the root path in the title, then calls the reload hook.
	 */
	protected void primSetRootDir() {
		if (null == rootDir)
			return;		
		shell.setText(appName() + " : " + rootDir.getAbsolutePath());
		reload();
	}
	
	public void sleep(int ms) {
		try {
			// An interruption ends the pause early and is only printed.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
}
