package com.zaldavia.graphics.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This is a base class for NF data model objects, which can be saved to a file
 * and restored.  It provides convenience methods for reading and writing to ObjectInputStreams and
 * ObjectOutputStreams.
 *
 */
public abstract class NFDataBase implements Serializable {
	/**
	 * Fixed id; changing it makes streams written earlier fail to deserialize into this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Not written by default serialization; on an instance restored by readObject these hold
	 * defaults, so fileName is null there, not "no name".
	 */
	public transient File file;
	public transient String fileName = "no name";

	/**
	 * Most methods must implement the save method that takes no parameters. They should just call
	 * save(file) with their result.
	 */
	public abstract void save() throws Exception;

	/**
	 * Most methods must implement the load method that takes no parameters. They should just call
	 * load(file) with their result
	 */
	public abstract void load() throws Exception;

	/**
	 * Most methods must implement this and use the ObjectOutputStream to write their data Note: must
	 * be symmetrical with loadDataFile
	 *
	 * @param file
	 * @throws Exception
	 */
	public abstract void writeDataFile(ObjectOutputStream file) throws Exception;

	/**
	 * Most methods must implement this and use the ObjectInputStream to read their data Note: must
	 * be symmetrical with writeDataFile
	 *
	 * @param file
	 * @throws Exception
	 */
	public abstract void loadDataFile(ObjectInputStream file) throws Exception;

	/**
	 * Set on every ObjectInputStream opened here (load, importStuff and each zip entry) before any
	 * object is read.
	 */
	public abstract ObjectInputFilter getObjectFilter();

	/**
	 * Convenience method. Can be used by save() when implementing the case when no parameters are
	 * given.
	 *
	 * @throws Exception
	 */
	public void saveWithNoFileNotSupported() throws Exception {
		throw new UnsupportedOperationException("You must provide a file - use save(File file)");
	}

	/**
	 * Convenience method. Can be used by save() when implementing the case when a file IS given
	 *
	 * @throws Exception
	 */
	public void saveWithFileNotSupported() throws Exception {
		throw new UnsupportedOperationException("You cannot provide a file - use save()");
	}

	/**
	 * Saves (serializes) the state of this object to the given file.
	 *
	 * @param selectedFile
	 * @throws Exception
	 *             thrown if there are errors opening/closing/writing to the file
	 */
	public void save(File selectedFile) throws Exception {
		// A null file is a silent no-op: nothing is written and file and fileName keep their old
		// values.
		if (selectedFile == null) {
			return;
		}
		// Updated before the stream opens, so they name the new file even when writing then fails.
		this.file = selectedFile;
		this.fileName = selectedFile.getName();
		// The ObjectOutputStream constructor writes the stream header at once, so the file is
		// created or truncated even if writeDataFile throws.
		FileOutputStream filestream = new FileOutputStream(selectedFile);
		ObjectOutputStream objectstream = new ObjectOutputStream(filestream);
		try {
			writeDataFile(objectstream);
		} catch (Exception e) {
			// Closes the file, then rethrows the original exception unchanged to the caller.
			filestream.close();
			throw e;
		}
		objectstream.close();
	}

	/**
	 * Write the data to a file.
	 *
	 * @param selectedFile
	 * @param whatToExport
	 *            extra data needed by export method
	 * @throws Exception
	 *             thrown if there are errors opening/closing/writing to the file
	 */
	public void exportStuff(File selectedFile, Object whatToExport) throws Exception {
		// Unlike save, exporting leaves file and fileName untouched.
		if (selectedFile == null) {
			return;
		}
		FileOutputStream filestream = new FileOutputStream(selectedFile);
		ObjectOutputStream objectstream = new ObjectOutputStream(filestream);
		try {
			exportStuff(objectstream, whatToExport);
		} catch (Exception e) {
			filestream.close();
			throw e;
		}
		objectstream.close();
	}

	/**
	 * Returns how many streams were imported: 0 if the file is missing, 1 for a plain file, the
	 * entry count for a zip. The suffix test is case-sensitive, so ".ZIP" takes the plain path.
	 */
	public int importStuff(File selectedFile, Object whatToImport) throws Exception {
		if (!selectedFile.exists()) {
			return 0;
		}
		if (selectedFile.getName().endsWith(".zip")) {
			return importZipFile(selectedFile, whatToImport);
		}
		FileInputStream filestream = new FileInputStream(selectedFile);
		ObjectInputStream objectstream = new ObjectInputStream(filestream);
		objectstream.setObjectInputFilter(getObjectFilter());
		try {
			importStuff(objectstream, whatToImport);
		} catch (Exception e) {
			filestream.close();
			throw e;
		}
		filestream.close();
		return 1;
	}

	/**
	 * Read in the data from a zip file. Imports all files, not just the first.
	 *
	 * @param selectedFile
	 * @param whatToImport
	 *            extra data needed by import method
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public int importZipFile(File selectedFile, Object whatToImport) throws Exception {
		if (selectedFile == null) {
			return 0;
		}
		// Checked again because this method is public; a name without ".zip" returns 0 without
		// opening anything.
		if (selectedFile.getName().endsWith(".zip") && selectedFile.exists()) {
			ZipFile zipFile = new ZipFile(selectedFile);
			Enumeration<ZipEntry> enu = (Enumeration<ZipEntry>) zipFile.entries();
			// Each entry, whatever its name, is read as its own object stream; an exception on any
			// entry stops the loop and propagates, so entries after it are not imported.
			int moreInFile = 0;
			while (enu.hasMoreElements()) {
				ZipEntry zipEntry = enu.nextElement();
				InputStream is = zipFile.getInputStream(zipEntry);
				ObjectInputStream objectstream = new ObjectInputStream(is);
				objectstream.setObjectInputFilter(getObjectFilter());
				try {
					importStuff(objectstream, whatToImport);
				} catch (Exception e) {
					is.close();
					throw e;
				}
				is.close();
				moreInFile++;
			}
			zipFile.close();
			return moreInFile;
		} else {
			return 0;
		}
	}

	/**
	 * Convenience method. Can be used by load() when implementing the case when no parameters are
	 * given.
	 *
	 * @throws Exception
	 */
	public void loadWithNoFileNotSupported() throws Exception {
		throw new UnsupportedOperationException("You must provide a file - use load(File file)");
	}

	/**
	 * Convenience method. Can be used by load() when implementing the case when a file IS given
	 *
	 * @throws Exception
	 */
	public void loadWithFileNotSupported() throws Exception {
		throw new UnsupportedOperationException("You cannot provide a file - use load()");
	}

	/**
	 * Restores (de-serializes) this object from the given file.
	 *
	 * @param selectedFile
	 * @throws Exception
	 *             thrown if there are errors opening/closing/reading from the file
	 */
	public void load(File selectedFile) throws Exception {
		// selectedFile must not be null. A missing file returns without touching file or fileName.
		if (!selectedFile.exists()) {
			return;
		}
		this.file = selectedFile;
		this.fileName = selectedFile.getName();
		FileInputStream filestream = new FileInputStream(selectedFile);
		ObjectInputStream objectstream = new ObjectInputStream(filestream);
		objectstream.setObjectInputFilter(getObjectFilter());
		try {
			loadDataFile(objectstream);
		} catch (Exception e) {
			filestream.close();
			throw e;
		}
		filestream.close();
	}

	/**
	 * Most methods must implement this and use the ObjectOutputStream to write their data
	 *
	 * @throws Exception
	 */
	public void exportStuff(ObjectOutputStream file, Object extraData) throws Exception {
		// The default fails; exportStuff(File, Object) would already have created the target file
		// before reaching this.
		throw new UnsupportedOperationException("Someone forgot to implement the export logic!!");
	}

	/**
	 * Most methods must implement this and use the ObjectInputStream to read their data
	 *
	 * @throws Exception
	 */
	public void importStuff(ObjectInputStream file, Object extraData) throws Exception {
		throw new UnsupportedOperationException("Someone forgot to implement the import logic!!");
	}
}
