/*
 * Loads one comma-separated export file and shows it as a four-column SWT tree. openWindow runs
 * configureShell, which adds the columns and fills the tree, and only then sizes and opens the
 * shell. fillTree reads every row into two sorted maps: managed objects by type then ID, and
 * relations by object key then relation type. It then closes the file and walks the object map to
 * build the rows: type, object, relation type, and the objects on the other side.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.graphics.core.NFApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class RawCSVBrowser extends NFApp {

	/**
	 * Column indices in the tree. TREE_REL_TYPE shares index 2 with TREE_MO_DATA, so relation-type
	 * rows show their type under the Data heading.
	 */
	public static final int TREE_MO_TYPE = 0;
	public static final int TREE_MO_ID = 1;
	public static final int TREE_MO_DATA = 2;
	public static final int TREE_REL_TYPE = 2;
	public static final int TREE_REL_OTHERSIDE = 3;

	/**
	 * Zero-based field positions within a split row; fields 0 and 1 are never read.
	 */
	private static final int FILE_MO_TYPE = 2;
	private static final int FILE_MO_ID = 3;
	private static final int FILE_MO_INFO = 4;
	private static final int FILE_REL_TYPE = 2;
	private static final int FILE_REL_MO_LEFT = 3;
	private static final int FILE_REL_ID_LEFT = 4;
	private static final int FILE_REL_MO_RIGHT = 5;
	private static final int FILE_REL_ID_RIGHT = 6;

	String directory;
	String fileName;
	Composite me;
	Tree tree;

	public RawCSVBrowser(NFApp mainApp,String dir,String file) {
		this.setMainApp(mainApp);
		directory = dir;
		fileName = file;
	}

	public void openWindow() {
		super.openWindow();
		configureShell();
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.open();		
		doEventLoop();
	}

	/**
	 * Method appName.
	 * @return String
	 */
	public String appName() {
		return "NF Node Browser - "+fileName;
	}

	public void configureShell() {
		super.configureShell();
		me = new Composite(shell,SWT.NONE);
		// Width hint of 1000 pixels; openWindow later sizes the shell from the computed size.
		GridData data = new GridData(1000,SWT.DEFAULT);
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		me.setLayoutData(data);
		me.setLayout(new GridLayout(1,false));
		constructWidgetsTree();
		fillTree();
	}

	private void constructWidgetsTree() {
		tree = new Tree(me,SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tree.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		tree.setLayout(new GridLayout());
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		TreeColumn c = new TreeColumn(tree,SWT.LEFT,TREE_MO_TYPE);
		c.setText("Type");
		c.setWidth(120);
		c = new TreeColumn(tree,SWT.LEFT,TREE_MO_ID);
		c.setText("ID");
		c.setWidth(200);
		c = new TreeColumn(tree,SWT.LEFT,TREE_MO_DATA);
		c.setText("Data");
		c.setWidth(400);
		c = new TreeColumn(tree,SWT.LEFT,TREE_REL_OTHERSIDE);
		c.setText("Rel");
		c.setWidth(100);
	}

	private void fillTree() {
		if (fileName == null) {
			return;
		}
		BufferedReader rawFile = openFile();
		if (rawFile == null) {
			return;
		}
		// 1st key = MO type, 2nd key = MO ID, String[] = MO info
		TreeMap<String,TreeMap<String,String[]>> moMap = new TreeMap<String,TreeMap<String,String[]>>();
		// 1st key = MO key (concat type and ID), 2nd key = rel type, TreeSet = other side MOs
		TreeMap<String,TreeMap<String,TreeSet<String>>> relMap = new TreeMap<String,TreeMap<String,TreeSet<String>>>();
		String line = null;
		TreeMap<String,String[]> typeTree;
		while (true) {
			line = null;
			try {
				line = rawFile.readLine();
			} catch (Exception e) {
				// A read error ends parsing quietly and keeps the rows read so far.
				break;
			} if (line == null) {
				break;
			} String[] tokens = line.split(",");
			// Rows too short for an MO, such as blank lines, are skipped.
			if (tokens.length <= FILE_MO_ID) continue;
			String moType = tokens[FILE_MO_TYPE];
			String moId = tokens[FILE_MO_ID];
			// A row whose type field starts with "Z-" is a relation, and that same field is its
			// relation type, since FILE_REL_TYPE and FILE_MO_TYPE are both 2.
			if (moType.startsWith("Z-")) {
				// This is a relation; one too short for both sides is skipped.
				if (tokens.length <= FILE_REL_ID_RIGHT) continue;
				String relType = tokens[FILE_REL_TYPE];
				String relTypeLeft = tokens[FILE_REL_MO_LEFT];
				String relIdLeft = tokens[FILE_REL_ID_LEFT];
				String relTypeRight = tokens[FILE_REL_MO_RIGHT];
				String relIdRight = tokens[FILE_REL_ID_RIGHT];
				// Left side MO first
				String moKey = relTypeLeft + relIdLeft;
				// Each relation is recorded on both ends. Example: fields Z-x, Node, n1, Port, p7
				// at positions 2 to 6 add "Port::p7" under key "Noden1" and type Z-x, and
				// "Node::n1" under key "Portp7".
				TreeMap<String,TreeSet<String>> instanceMap = relMap.get(moKey);
				if (instanceMap == null) {
					instanceMap = new TreeMap<String,TreeSet<String>>();
					relMap.put(moKey, instanceMap);
				}
				TreeSet<String> relTypeList = instanceMap.get(relType);
				if (relTypeList == null) {
					relTypeList = new TreeSet<String>();
					instanceMap.put(relType, relTypeList);
				}
				String otherMoInfo = relTypeRight + "::" + relIdRight;
				// Duplicate relation rows collapse, since the other sides are kept in a set.
				relTypeList.add(otherMoInfo);
				// Now do the right hand MO
				moKey = relTypeRight + relIdRight;
				instanceMap = relMap.get(moKey);
				if (instanceMap == null) {
					instanceMap = new TreeMap<String,TreeSet<String>>();
					relMap.put(moKey, instanceMap);
				}
				relTypeList = instanceMap.get(relType);
				if (relTypeList == null) {
					relTypeList = new TreeSet<String>();
					instanceMap.put(relType, relTypeList);
				}
				otherMoInfo = relTypeLeft + "::" + relIdLeft;
				relTypeList.add(otherMoInfo);
				continue;
			} else {
				// This is an MO
				typeTree = moMap.get(moType);
				if (typeTree == null) {
					typeTree = new TreeMap<String,String[]>();
					moMap.put(moType, typeTree);
				} typeTree.put(moId,tokens);
				continue;
			}
		} // End loop over whole file - now for each MO type, populate widget tree and each MO with relations
		try { rawFile.close(); } catch (Exception e) { }
		// TreeMap keys iterate in string order, so types, IDs, relation types and other sides are
		// all listed sorted.
		Iterator<String> typeList = moMap.keySet().iterator();

		while (typeList.hasNext()) {
			String moType = typeList.next();
			TreeMap<String,String[]> mosOfType = moMap.get(moType);
			TreeItem root = new TreeItem(tree,SWT.NONE);
			root.setText(TREE_MO_TYPE,moType);
			Set<String> moKeys = mosOfType.keySet();
			Iterator<String> moList = moKeys.iterator();
			while (moList.hasNext()) {
				TreeItem mo = null;
				String moId = moList.next();
				String[] moData = mosOfType.get(moId);
				// If only 1 MO, save a useless u/l
				if (moKeys.size() == 1) {
					mo = root;
				} else {
					mo = new TreeItem(root,SWT.NONE);
				} mo.setText(TREE_MO_ID,moId);
				// A row with no field at position 4 gets an empty Data cell instead of failing.
				try {
					mo.setText(TREE_MO_DATA,moData[FILE_MO_INFO]);
				} catch (Exception e) {
					mo.setText(TREE_MO_DATA,"");
				} String moKey = moType + moId;
				// The key is built the same way as the relation keys, so an object's relations are
				// found only when its type and ID match a relation side exactly. Relations whose
				// sides never appear as object rows are not shown.
				TreeMap<String,TreeSet<String>> instanceMap = relMap.get(moKey);
				if (instanceMap == null) {
					continue;
				} Iterator<String> relTypeList = instanceMap.keySet().iterator();
				while (relTypeList.hasNext()) {
					String relType = relTypeList.next();
					TreeItem relTypeItem = new TreeItem(mo,SWT.NONE);
					relTypeItem.setText(TREE_REL_TYPE,relType);
					TreeSet<String> relInstList = instanceMap.get(relType);
					Iterator<String> relInstIterator = relInstList.iterator();
					while (relInstIterator.hasNext()) {
						String relData = relInstIterator.next();
						// A single other side is written on the relation-type row itself; two or
						// more each get their own child row.
						if (relInstList.size() == 1) {
							relTypeItem.setText(TREE_REL_OTHERSIDE,relData);
							continue;
						} TreeItem relInstItem = new TreeItem(relTypeItem,SWT.NONE);
						relInstItem.setText(TREE_REL_OTHERSIDE,relData);
					}
				}
			}
		}
	}

	private BufferedReader openFile() {
		// Returns null when the file is missing or cannot be opened. InputStreamReader without a
		// charset uses the platform default encoding.
		File inFile = new File(directory,fileName);
		if (! inFile.exists()) {
			return null;
		}
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
		} catch (Exception e) {
			return null;
		} return in;
	}
}
