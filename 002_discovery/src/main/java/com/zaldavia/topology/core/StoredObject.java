package com.zaldavia.topology.core;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Something stored in a folder of its own under the topology root directory, described by an
 * info.properties file in that folder (createdBy, createdWhen, comment).
 */
public abstract class StoredObject {
	static final String INFO_FILE = "info.properties";

	private static File rootDirectory;

	String name;
	String createdBy = "";
	String createdWhen = "";
	String comment = "";

	StoredObject(String name) {
		this.name = name;
	}

	/** Sets the root the stored objects live under; it must be an existing folder. */
	public static void setRootDirectory(File root) throws IOException {
		if (root == null || !root.isDirectory())
			throw new IOException("Not a directory: " + root);
		rootDirectory = root;
	}

	static File rootDirectory() {
		return rootDirectory;
	}

	/** The object's own folder. */
	abstract File directory();

	/** Writes the object's folder and info file; createdWhen is now. */
	void store() throws IOException {
		File dir = directory();
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create " + dir);
		createdWhen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Properties p = new Properties();
		p.setProperty("createdBy", createdBy);
		p.setProperty("createdWhen", createdWhen);
		p.setProperty("comment", comment);
		try (Writer w = new FileWriter(new File(dir, INFO_FILE))) {
			p.store(w, getClass().getSimpleName() + " " + name);
		}
	}

	/** Reads the info file of the object's folder; a missing file leaves the values empty. */
	void read() throws IOException {
		File info = new File(directory(), INFO_FILE);
		if (!info.exists())
			return;
		Properties p = new Properties();
		try (Reader r = new FileReader(info)) {
			p.load(r);
		}
		createdBy = p.getProperty("createdBy", "");
		createdWhen = p.getProperty("createdWhen", "");
		comment = p.getProperty("comment", "");
	}

	public String getName() {
		return name;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getCreatedWhen() {
		return createdWhen;
	}

	public String getComment() {
		return comment;
	}
}
