package com.zaldavia.discovery.utils.utils;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A device's Entity MIB as the discovery read it. A <name>_EM.dat file holds one Java-serialized
 * dump.
 */
public class AtiEntityMIBDump implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ip;
	public String oid;
	public String sysName;
	public String vendor;
	/** Every record, by entPhysicalIndex. */
	public Map<Integer, AtiEntityMIBRecord> entityMIBRecords = new TreeMap<Integer, AtiEntityMIBRecord>();

	public AtiEntityMIBDump() {
	}

	public void addRecord(AtiEntityMIBRecord record) {
		entityMIBRecords.put(record.id(), record);
	}

	/** The dump in the file, or null when it cannot be read. */
	public static AtiEntityMIBDump fromFile(String path) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return (AtiEntityMIBDump) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}
}
