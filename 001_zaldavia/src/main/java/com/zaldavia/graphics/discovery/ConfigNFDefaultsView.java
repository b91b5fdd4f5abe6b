/*
 * Shows defaults.cfg as a read-only tree built from a line-by-line parse. Blank and comment lines
 * are skipped, group tags open and close nested nodes, and every other line becomes a leaf. A leaf
 * can be copied to the clipboard, or made the application-wide filter through the context menu or
 * a double-click. ConfigManager.setFilter then calls back into setFilter here, which selects the
 * first matching leaf.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * ConfigNFDefaultsView displays the defaults.cfg file of the config directory in a
 * read-only tree view.
 * 
 * The user may select any node and choose to copy the selected text to the clipboard
 * or set that as the filter.  If the label ends "=xxx" the filter will be set as 
 * everything to the left of the "="
 * 
 *
 */
public class ConfigNFDefaultsView extends NFView
				  implements SelectionListener, MouseListener {

	ConfigManager configMgr;
	Tree tree;
	Menu menu;
	MenuItem filter;
	MenuItem copy;
	
	/**
	 * The view is a fixed 350 pixels wide and stretches vertically.
	 */
	ConfigNFDefaultsView(ConfigManager app, Composite parent) {
		super(app,parent, NFWidgetUtils.NF_BORDER);					
		configMgr = app;
		
		GridData data = new GridData(350,SWT.DEFAULT);
		data.verticalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
		me.setLayoutData(data);
		
		me.setLayout(new GridLayout(1,false));
		
		constructWidgets();
		
	}
	
	private void constructWidgets() {
		NFWidgetUtils.addLabelBold(me,"Network Ferret Defaults");		
		tree = new Tree(me,SWT.FULL_SELECTION+SWT.BORDER+SWT.V_SCROLL+SWT.H_SCROLL);
		treeStandardSettings(tree);
		menu = new Menu(tree);
		tree.setMenu(menu);
		filter = addMenuItem(menu,"Set As Filter");
		copy = addMenuItem(menu,"Copy To Clipboard");
	}
	
	public void reload() {
		fillTree();
	}
	
	/**
	 * currentGroup is a stack of open group nodes; a new item goes under the innermost open group,
	 * or at the tree root when none is open.
	 */
	private TreeItem addTreeItem(String label, Vector<TreeItem> currentGroup) {
		
		TreeItem item = null;
		
		if (currentGroup.isEmpty())
			item = new TreeItem(tree, SWT.NONE);
		else
			item = new TreeItem(currentGroup.lastElement(), SWT.NONE);
		
		item.setText(label);
		return item;
	}
	
	/**
	 * Rebuilds the tree from scratch on each reload; when there is no defaults file or it cannot
	 * be opened, the tree is left unchanged.
	 */
	private void fillTree() {

		if (configMgr.defaultsFile == null)
			return;
		
		BufferedReader rawFile = openFile();
		if (rawFile == null)
			return;

		tree.removeAll();

		Vector<TreeItem> currentGroup = new Vector<TreeItem>();
		
		while (true) {
			String line = null;
			try {
				// A read error leaves line null, so it ends parsing like end of file.
				line = rawFile.readLine();
			}
			catch (Exception e) {
				
			}
			if (line == null)
				break;
			
			line = line.trim();
			
			
			// Lines starting with '/' or '#' are comments.
			if ((line.length() == 0) || ('/' == line.charAt(0)) || ('#' == line.charAt(0)))
				continue;
			if ('<' == line.charAt(0)) {
				if (line.toLowerCase().contains("<group name=")) {
					// 13 is the length of <group name=" so the name is taken as starting just
					// after the opening quote. For <group name="SNMP"> the closing quote is at 17,
					// giving SNMP. A tag with an empty name or no closing quote adds no group.
					int start = 13;
					int end = line.indexOf('"',start);
					if (end > start) {
						String groupName = line.substring(start,end);
						currentGroup.add(addTreeItem(groupName,currentGroup));
					}
				}
				else if (line.toLowerCase().contains("</group>")) {
					// An unmatched closing tag is ignored instead of emptying a stack that is
					// already empty.
					if (!currentGroup.isEmpty())
						currentGroup.remove(currentGroup.size() - 1);
				}
				continue;				
			}
			addTreeItem(line,currentGroup);
		}
		try {
			rawFile.close();
		}
		catch (Exception e) {
			
		}
		
	}

	private BufferedReader openFile() {
		// opens & returns a BufferedReader on the defaults file - defaults.cfg in config dir.
		// returns null on error
		
		File inFile = configMgr.defaultsFile;
		
		if (!inFile.exists())
			return null;
			
		BufferedReader in = null;
			
		try {
        	in = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
        	return in;
        }
		catch (Exception e) {			
			return null;
		}	
	}

	public void setFilter(String s) {
		tree.deselectAll();
		if ((s == null) || (s.length() == 0))
			return;
		primSelectFilter(tree.getItems(),s);
		tree.showSelection();
	}

	/**
	 * Depth-first search in which group nodes are searched but never matched; the first leaf whose
	 * text starts with s is selected and the search stops.
	 */
	private boolean primSelectFilter(TreeItem [] list, String s) {
		
		for (int x=0; x < list.length; x++) {
			TreeItem item = list[x];
			if (item.getItemCount() > 0) {
				if (primSelectFilter(item.getItems(),s))
					return true;
				continue;
			}
			if (item.getText().startsWith(s)) {
				tree.setSelection(item);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The filter is the text left of the first '=', trimmed: "timeout = 5" becomes "timeout". An
	 * '=' at position 0 leaves the text whole.
	 */
	private void setAsFilter(String text) {
		if ((text == null) || (text.length() == 0))
			return;
		int index = text.indexOf('=');
		if (index > 0)
			text = text.substring(0,index);
		text = text.trim();
		configMgr.setFilter(text);
	}

	public void widgetSelected(SelectionEvent e) {

		TreeItem selection = getSingleSelection(tree);
		if (selection == null)
			return;
		String text = selection.getText();
		
		if (e.widget == copy) 
			configMgr.copyToClipboard(text);
		else if (e.widget == filter)
			setAsFilter(text);
	}

	public void mouseDown(MouseEvent e) { }
	public void mouseUp(MouseEvent e) { }
		
	/**
	 * Double-clicking a leaf sets it as the filter; group nodes are ignored.
	 */
	public void mouseDoubleClick(MouseEvent e) {
		TreeItem selection = getSingleSelection(tree);
		if ((selection == null) || (selection.getItemCount() > 0))
			return;
		setAsFilter(selection.getText());
	}

	/**
	 * Both menu items are enabled only when getSingleSelection yields a leaf.
	 */
	public void contextMenu(Event e) {
		TreeItem selection = getSingleSelection(tree);
		if ((selection == null) || (selection.getItemCount() > 0)) {
			filter.setEnabled(false);
			copy.setEnabled(false);
		}
		else {
			filter.setEnabled(true);
			copy.setEnabled(true);
		}
	}

	
	
}
