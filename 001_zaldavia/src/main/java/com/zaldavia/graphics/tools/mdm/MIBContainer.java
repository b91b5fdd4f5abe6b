/*
 * Shared state for dumps and folders in a tree: a name, a parent folder, optional notes and the
 * set of features found inside. Adding a feature to any node also adds it to every ancestor, so a
 * folder's set covers all its descendants, and file paths are built by walking up the parent
 * chain.
 */
package com.zaldavia.graphics.tools.mdm;

import java.io.File;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

abstract class MIBContainer implements Serializable, Comparable<MIBContainer> {

		private static final long serialVersionUID = 1L;

	String name;
	MIBFolder parent;
	Notes notes;
	/**
	 * Holds this container's own features plus, through addFeature, those of every descendant;
	 * being a set, repeats count once.
	 */
	private HashSet<MIBFeature> featuresWeContain = new HashSet<MIBFeature>();

	MIBContainer(String name) {
		this.name = name;
		// Null or empty names fall back to unknown.
		if ((null == this.name) || (0 == this.name.length())) this.name = "unknown";
	}

	public String toString() {
		return name;
	}

	void setParent(MIBFolder p) {
		// A null parent is ignored, so this cannot detach a container.
		if (null == p) return;
		parent = p;
	}

	MIBFolder parent() { return parent; }

	boolean hasParent() {
		if (parent != null) return true;
		return false;
	}

	String name() {
		return name;
	}

	void nameChange(String newName) {
		if ((null == newName) || (0 == newName.length())) return;
		name = newName;
	}

	/**
	 * Example: a dump x.txt in folder a under root dumps gives dumps/a/x.txt.
	 */
	File getFilename() {
		if (false == hasParent()) return new File(name);
		File parentPath = parent().getFilename();
		if ((null == parentPath) || (null == name())) return new File("unknown");
		return new File(parentPath, name());
	} // end getFilename

	/**
	 * For a non-folder this is the enclosing folder's path, not its own.
	 */
	File getFolderName() {
		if (false == hasParent()) return new File(name);
		File parentPath = parent().getFilename();
		if ((null == parentPath) || (null == name())) return new File("unknown");
		if (isFolder()) return new File(parentPath, name());
		return parentPath;
	} // end getFolderName

	public int compareTo(MIBContainer c) {
		return name().compareToIgnoreCase(c.name());
	} // end compareTo

	boolean hasNotes() {
		if (notes != null) return true;
		return false;
	}

	void createNotes() {
		if (null != notes) return;
		notes = new Notes(this, notesFileName());
	} // end createNotes

	/**
	 * Requires notes to exist; check hasNotes first.
	 */
	void deleteNotes() {
		notes.delete();
		notes = null;
	} // end deleteNotes

// adds the feature to this dump/folder and to every parent folder
void addFeature(MIBFeature feature) {
    if (null == feature) return;

    featuresWeContain.add(feature);
    if (null != parent) parent.addFeature(feature);
} // end addFeature

int numFeatures() {
    return featuresWeContain.size();
} // end numFeatures

boolean hasFeatures() {
    if (numFeatures() > 0) return true;
    return false;
} // end hasFeatures

boolean hasFeature(MIBFeature feature) {
    if (null == feature) return false;
    return featuresWeContain.contains(feature);
} // end hasFeature

Iterator<MIBFeature> features() {
    return featuresWeContain.iterator();
}

/**
 * The live set itself, so changes made by callers alter this container.
 */
HashSet<MIBFeature> featuresRaw() { return featuresWeContain; }

Notes notes() { return notes; }

	// implementation required methods
	abstract boolean isFolder();
	abstract boolean hasChildren();
	abstract Iterator<MIBFolder> subFolders();
	abstract Iterator<MIBDump> dumps();
	abstract String notesFileName();

} // end MIBContainer
