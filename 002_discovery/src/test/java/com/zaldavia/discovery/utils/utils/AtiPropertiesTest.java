/*
 * Writes a config file, parses it with AtiProperties.parseConfigFile and checks which entries land
 * in the properties.
 */
package com.zaldavia.discovery.utils.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AtiPropertiesTest {

	@Test
	void laterKeysWinAndCommentsGroupsAndIgnoreBlocksAreSkipped(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("run.cfg");
		Files.writeString(file, String.join("\n",
				"# defaults",
				"  timeout = 1000  ",
				"// retries = 9",
				"<Group name=\"Addresses\">",
				"   seeds = 10.0.0.1",
				"</Group>",
				"IGNORE",
				"seeds = 10.9.9.9",
				"IGNORE_END",
				"not an entry",
				"",
				"timeout = 300",
				"url = http://host/a=b"));
		AtiProperties p = new AtiProperties();
		AtiProperties.parseConfigFile(file.toFile(), p);
		Properties props = p.getProperties();
		// timeout is set twice; the later 300 replaces the padded 1000.
		assertEquals("300", props.getProperty("timeout"));
		assertEquals("10.0.0.1", props.getProperty("seeds"));
		// The value keeps its own "=", so only the first one splits key from value.
		assertEquals("http://host/a=b", props.getProperty("url"));
		// Only timeout, seeds and url count; the commented, IGNORE-block, blank and malformed
		// lines add no key.
		assertEquals(3, props.size());

		// A missing file must not throw or change what was read.
		AtiProperties.parseConfigFile(dir.resolve("missing.cfg").toFile(), p);
		assertEquals(3, p.getProperties().size());
	}
}
