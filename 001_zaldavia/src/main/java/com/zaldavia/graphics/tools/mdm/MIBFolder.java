/*
 * Represents a folder in the dump tree, holding sorted sets of dumps and subfolders that are
 * created on first add, so null means none. addChild puts an incoming container into the right set
 * and, unless it is added quietly, makes this folder its parent. buildFeatures merges the features
 * of the direct dumps and subfolders without recursing, so subfolders must already have their
 * features for them to reach this folder. totalMBInChildren sums dump sizes through the subtree
 * and caches the sum.
 */
package com.zaldavia.graphics.tools.mdm;

import java.util.Iterator;
import java.util.TreeSet;

final class MIBFolder extends MIBContainer {
	private static final long serialVersionUID = 1L;
	TreeSet<MIBDump> dumps;
	TreeSet<MIBFolder> subFolders;
	transient MIBFolder linkToCurrent;
	/**
	 * Being transient, this is zero after deserialization, and the total is recomputed on the next
	 * call.
	 */
	transient long totalMBInChildren = 0;

	MIBFolder(String name) {
		super(name);
	}

	String notesFileName() {
		return Notes.NOTES_FILENAME;
	}

	void addChild(MIBContainer c) {
		addChild(c, true);
	}

	/**
	 * Files the child without changing its parent link.
	 */
	void addChildQuietly(MIBContainer c) {
		addChild(c, false);
	}

	private void addChild(MIBContainer c, boolean setParent) {
		if (c == null) {
			return;
		}
		if (c.isFolder()) {
			addFolder((MIBFolder) c);
		} else {
			addDump((MIBDump) c);
		}
		if (setParent) {
			c.setParent(this);
		}
	}

	void buildFeatures() {
		Iterator<MIBDump> dumps;
		Iterator<MIBFeature> list;
		if (hasDumps()) {
			MIBDump dump;
			for (dumps = dumps(); dumps.hasNext(); ) {
				dump = dumps.next();
				if (dump.hasFeatures()) {
					for (list = dump.features(); list.hasNext(); ) {
						addFeature(list.next());
					}
				}
			}
		}
		Iterator<MIBFolder> folders;
		if (hasSubfolders()) {
			MIBFolder folder;
			for (folders = subFolders(); folders.hasNext(); ) {
				folder = folders.next();
				if (folder.hasFeatures()) {
					for (list = folder.features(); list.hasNext(); ) {
						addFeature(list.next());
					}
				}
			}
		}
	}

	String nameOfFirstDump() {
		if (!hasDumps()) {
			return "none";
		}
		// Gives the first dump in the set's sort order, or "none" when no dump set exists.
		return dumps.first().nameWithoutExtension;
	}

	private void addFolder(MIBFolder f) {
		if (subFolders == null) {
			subFolders = new TreeSet<>();
		}
		subFolders.add(f);
	}

	private void addDump(MIBDump d) {
		if (dumps == null) {
			dumps = new TreeSet<>();
		}
		dumps.add(d);
	}

	boolean hasChildren() {
		if (dumps == null && subFolders == null) {
			return false;
		}
		return true;
	}

	boolean hasSubfolders() {
		if (subFolders != null) {
			return true;
		}
		return false;
	}

	boolean hasDumps() {
		if (dumps != null) {
			return true;
		}
		return false;
	}

	/**
	 * Both iterators return null when the set was never created, so callers check hasSubfolders or
	 * hasDumps first.
	 */
	Iterator<MIBFolder> subFolders() {
		if (subFolders == null) {
			return null;
		}
		return subFolders.iterator();
	}

	Iterator<MIBDump> dumps() {
		if (dumps == null) {
			return null;
		}
		return dumps.iterator();
	}

	boolean isFolder() {
		return true;
	}

	MIBFolder subFolderWithName(String name) {
		if (name == null || subFolders == null) {
			return null;
		}
		Iterator<MIBFolder> list;
		MIBFolder test;
		for (list = subFolders(); list.hasNext(); ) {
			test = list.next();
			if (test.name().equals(name)) {
				return test;
			}
		}
		return null;
	}

	MIBDump dumpWithName(String name) {
		return dumpWithName(name, false);
	}

	MIBDump dumpWithNameThatStartsWith(String name) {
		return dumpWithName(name, true);
	}

	/**
	 * Scans in sort order and returns the first match; with startsWith, "sys" matches both "sysA"
	 * and "sysB" and returns whichever sorts first.
	 */
	private MIBDump dumpWithName(String name, boolean startsWith) {
		if (name == null || dumps == null) {
			return null;
		}
		Iterator<MIBDump> list;
		MIBDump test;
		for (list = dumps(); list.hasNext(); ) {
			test = list.next();
			if (startsWith) {
				if (test.name().startsWith(name)) {
					return test;
				}
				continue;
			}
			if (test.name().equals(name)) {
				return test;
			}
		}
		return null;
	}

	MIBDump dumpWithNameNoExtension(String name) {
		if (name == null || dumps == null) {
			return null;
		}
		Iterator<MIBDump> list;
		MIBDump test;
		for (list = dumps(); list.hasNext(); ) {
			test = list.next();
			if (test.nameWithoutExtension.equals(name)) {
				return test;
			}
		}
		return null;
	}

	boolean hasDumpWithName(String name) {
		MIBDump res = dumpWithName(name);
		if (res != null) {
			return true;
		}
		return false;
	}

	// cached after the first non-zero total
	long totalMBInChildren() {
		if (totalMBInChildren > 0) {
			return totalMBInChildren;
		}
		long res = 0;
		Iterator<MIBFolder> f;
		Iterator<MIBDump> d;
		if (hasDumps()) {
			for (d = dumps(); d.hasNext(); ) {
				res += d.next().lenghtInMB;
			}
		}
		if (hasSubfolders()) {
			for (f = subFolders(); f.hasNext(); ) {
				// Each subfolder answers from its own cache: dumps of 3 and 4 MB plus a subfolder
				// totalling 5 give 12, which is stored here.
				res += f.next().totalMBInChildren();
			}
		}
		totalMBInChildren = res;
		return res;
	}
}
