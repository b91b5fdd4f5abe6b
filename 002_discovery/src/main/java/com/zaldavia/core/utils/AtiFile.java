package com.zaldavia.core.utils;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * Opens, reads and closes files of Java-serialized objects.
 */
public class AtiFile {

	private AtiFile() {
	}

	/** A stream on the file, or null when it cannot be opened. */
	public static ObjectInputStream openObjectFileForReading(String path) {
		try {
			return new ObjectInputStream(new FileInputStream(path));
		} catch (Exception e) {
			return null;
		}
	}

	public static Object readObject(ObjectInputStream in) throws Exception {
		return in.readObject();
	}

	public static void closeObjectFile(ObjectInputStream in) {
		try {
			in.close();
		} catch (Exception e) {
			// nothing to do
		}
	}
}
