package com.zaldavia.graphics.tools.ma;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.Iterator;

// Keeps information about a particular MIB
final class MIB implements Serializable {
	private static final long serialVersionUID = 1L;
	public File file;
	public String fileName="";
	public String MIBName="";
	private transient String pathMinusRoot;
	// fromFolder is the top level folder from which MIBs were taken
	public String fromFolder;
	/**
	 * Sets fromFolder to the first folder below root. With root /m, /m/v/x.mib gives "v", and
	 * /m/x.mib gives "m", the file's parent folder. A null file gives "none".
	 */
	void fromFolderSet(final File root) {
		if (file==null) fromFolder="none";
		else {
			String pathStr = file.getAbsolutePath();
			// The +1 skips the separator after root, so file must lie under root.
			pathStr = pathStr.substring(root.getAbsolutePath().length()+1);
			int index = pathStr.indexOf(File.separatorChar);
			if (index==-1) {
				Path path = file.toPath();
				Iterator<Path> dirs;
				Path prev=null, current=null;
				dirs = path.iterator();
				while (dirs.hasNext()) {
					prev=current;
					current=dirs.next();
				}
				if (prev==null) fromFolder="none";
				else fromFolder = prev.toString();
				return;
			}
			pathStr = pathStr.substring(0,index);
			fromFolder = pathStr;
		}
	}
	// path of the file relative to the database scan directory, cached
	String partialPath(final MIBDB db) {
		// The cache is transient, so it is recomputed after deserialization. The leading separator
		// is kept: scanDir /db and /db/a/x.mib give "/a/x.mib".
		if (pathMinusRoot!=null) return pathMinusRoot;
		String root = db.scanDir.getAbsolutePath();
		int lth = root.length();
		pathMinusRoot = file.getAbsolutePath().substring(lth);
		return pathMinusRoot;
	}
}
