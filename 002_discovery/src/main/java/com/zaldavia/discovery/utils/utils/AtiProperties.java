package com.zaldavia.discovery.utils.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Properties;

/**
 * The settings of a discovery config file. Lines are trimmed; blank lines and lines starting with
 * # or / are skipped, as are <Group ...> and </Group> lines, which only arrange the entries, and
 * every line from IGNORE to IGNORE_END. Entries are "key = value"; a later key overrides an
 * earlier one.
 */
public class AtiProperties {
	Properties properties = new Properties();

	public AtiProperties() {
	}

	public Properties getProperties() {
		return properties;
	}

	/** Adds the file's entries to the properties; a file that cannot be read adds nothing. */
	public static void parseConfigFile(File file, AtiProperties into) {
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			boolean ignoring = false;
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (ignoring) {
					if (line.equals("IGNORE_END"))
						ignoring = false;
					continue;
				}
				if (line.equals("IGNORE")) {
					ignoring = true;
					continue;
				}
				if (line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == '/' || line.charAt(0) == '<')
					continue;
				int equals = line.indexOf('=');
				if (equals <= 0)
					continue;
				into.properties.setProperty(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
			}
		} catch (Exception e) {
			// unreadable file: no entries
		}
	}
}
