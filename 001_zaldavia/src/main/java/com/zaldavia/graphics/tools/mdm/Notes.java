/*
 * Locates a notes file inside a container's folder, and reports whether it exists, deletes it, or
 * searches its text for a substring. The path is rebuilt on every call from the container's folder
 * and the stored file name.
 */
package com.zaldavia.graphics.tools.mdm;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

final class Notes implements Serializable {
	private static final long serialVersionUID = 1L;
	static final String NOTES_FILENAME = "aaMIBFolderNotes.notes";
	static final String NOTES_FILENAME_UC = "AAMIBFOLDERNOTES.NOTES";
	static final String NOTES_EXTENSION = ".notes";
	static final String NOTES_EXTENSION_UC = ".NOTES";
	MIBContainer myContainer;
	String fileName;

	Notes() {
	}

	Notes(MIBContainer myC, String fileName) {
		myContainer = myC;
		this.fileName = fileName;
	}

	/**
	 * Falls back to a relative placeholder path when there is no container, or when the container
	 * gives no folder.
	 */
	File getFilename() {
		if (myContainer == null) {
			return new File("noContainerAssigned");
		}
		File cName = myContainer.getFolderName();
		if (cName == null) {
			return new File("unknown");
		}
		return new File(cName, fileName);
	}

	boolean exists() {
		if (myContainer == null) {
			return false;
		}
		return getFilename().exists();
	}

	String fileName() {
		return fileName;
	}

	void delete() {
		File file = getFilename();
		if (!file.exists()) {
			return;
		}
		try {
			file.delete();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * A null or empty search text, a missing file, or an empty or unreadable file all give false;
	 * the match is case-sensitive.
	 */
	boolean contains(String contains) {
		if (contains == null || contains.length() == 0) {
			return false;
		}
		File file = getFilename();
		if (!file.exists()) {
			return false;
		}
		String contents = textFromFile(file);
		if (contents == null || contents.length() == 0) {
			return false;
		}
		return contents.contains(contains);
	}

	/**
	 * Sizes the buffer by the file's length and reads with a single call; on an IOException it
	 * prints the trace and returns an empty string.
	 */
	private String textFromFile(File file) {
		FileReader reader = null;
		char[] chars;
		String reply;
		try {
			reader = new FileReader(file);
			chars = new char[(int) file.length()];
			reader.read(chars, 0, (int) file.length());
			reply = new String(chars);
			reader.close();
			return reply;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					;
				}
			}
		}
		return "";
	}
}
