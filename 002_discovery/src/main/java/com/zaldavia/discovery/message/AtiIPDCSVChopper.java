package com.zaldavia.discovery.message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits a discovery's raw.csv into one file per node, <discovery IP>_raw.csv, in the same
 * folder, leaving out the domain object types of the excluded categories.
 * <p>
 * A row is "discovery IP, time, type, id, info" for an object, and "discovery IP, time, Z-relation
 * type, left type, left id, right type, right id" for a relation between two objects.
 */
public class AtiIPDCSVChopper {

	/** The object types of each category, by the start of their names. */
	static final String[][] CATEGORIES = {
			{ "hw", "Chassis", "Card", "Slot", "Module", "Port", "PowerSupply", "Fan", "Sensor" },
			{ "ip", "IPStack", "IPv6Stack", "VirtualIP" },
			{ "l3", "MPLS", "LSP", "OSPF", "BGP", "RIP", "ISIS", "VRF", "Routing" },
			{ "vlan", "VLAN" },
			{ "misc", "TrafficPolicer" } };

	public AtiIPDCSVChopper() {
	}

	/**
	 * @param exclude the categories to leave out, each followed by a comma, e.g. "hw,misc,"
	 */
	public void execute(String dir, String rawCsvName, String exclude) throws IOException {
		LinkedHashMap<String, BufferedWriter> outs = new LinkedHashMap<String, BufferedWriter>();
		try (BufferedReader in = new BufferedReader(new FileReader(new File(dir, rawCsvName)))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split(",");
				if (f.length < 4)
					continue;
				if (f[2].startsWith("Z-")) {
					if (f.length < 7 || excluded(f[3], exclude) || excluded(f[5], exclude))
						continue;
				} else if (excluded(f[2], exclude)) {
					continue;
				}
				BufferedWriter out = outs.get(f[0]);
				if (out == null) {
					out = new BufferedWriter(new FileWriter(new File(dir, f[0] + "_raw.csv")));
					outs.put(f[0], out);
				}
				out.write(line);
				out.newLine();
			}
		} finally {
			for (Map.Entry<String, BufferedWriter> e : outs.entrySet())
				e.getValue().close();
		}
	}

	private static boolean excluded(String type, String exclude) {
		for (String[] category : CATEGORIES) {
			if (!exclude.contains(category[0] + ","))
				continue;
			for (int x = 1; x < category.length; x++)
				if (type.startsWith(category[x]))
					return true;
		}
		return false;
	}
}
