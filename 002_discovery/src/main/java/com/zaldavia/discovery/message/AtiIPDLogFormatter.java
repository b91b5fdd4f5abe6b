package com.zaldavia.discovery.message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Formats a discovery log. Each log line is "time | address | kind | message"; in "host" mode
 * the lines are written grouped by address, in address order, each group in log order. Lines of
 * another form are written last, under "Other".
 */
public class AtiIPDLogFormatter {
	public static final String SEPARATOR = " | ";

	public AtiIPDLogFormatter() {
	}

	public void execute(String dir, String inFileName, String outFileName, String mode) throws IOException {
		TreeMap<String, ArrayList<String>> hosts = new TreeMap<String, ArrayList<String>>();
		ArrayList<String> other = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new FileReader(new File(dir, inFileName)))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split(" \\| ", 4);
				if (!"host".equals(mode) || f.length < 4)
					other.add(line);
				else
					hosts.computeIfAbsent(f[1], k -> new ArrayList<String>()).add(f[0] + SEPARATOR + f[2] + SEPARATOR + f[3]);
			}
		}
		try (BufferedWriter out = new BufferedWriter(new FileWriter(new File(dir, outFileName)))) {
			for (Map.Entry<String, ArrayList<String>> host : hosts.entrySet())
				write(out, "Host: " + host.getKey(), host.getValue());
			if (!other.isEmpty())
				write(out, "Other", other);
		}
	}

	private static void write(BufferedWriter out, String header, ArrayList<String> lines) throws IOException {
		out.write(header);
		out.newLine();
		for (String line : lines) {
			out.write("    " + line);
			out.newLine();
		}
		out.newLine();
	}
}
