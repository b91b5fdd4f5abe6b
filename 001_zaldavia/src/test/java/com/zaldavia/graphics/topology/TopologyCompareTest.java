/*
 * Drives the topology comparison window through a first session: choosing a root directory that
 * lacks its subfolders, creating one discovery definition through three prompts, showing a version
 * folder written to disk after a reload, and refusing a second definition with the same name. Each
 * dialog must be answered in the order the window opens it, so the steps cannot be reordered.
 */
package com.zaldavia.graphics.topology;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zaldavia.graphics.core.Gui;

class TopologyCompareTest {

	@Test
	void createADefinitionAndListItWithAVersion(@TempDir Path root) throws Exception {
		Gui gui = Gui.start(() -> TopologyCompare.main(new String[0]));
		TopologyCompare tc = gui.app(TopologyCompare.class);
		// A non-zero height shows the tree was laid out in the shell, not just created.
		assertTrue(gui.sync(() -> tc.dbView.tree.getSize().y) > 0, "the tree is laid out in the window");
		gui.click(gui.item(tc.menuBar, "File", "Set Root Directory..."));
		gui.answer(root.toString());
		// Answering YES creates the discoveries and topologies folders checked below; with no
		// definitions yet, an OK message follows.
		assertEquals("needed subdirectories off of root do not exist.  Create them?", gui.press(SWT.YES));
		assertEquals("No discovery definitions defined", gui.press(SWT.OK));
		assertTrue(Files.isDirectory(root.resolve("discoveries")) && Files.isDirectory(root.resolve("topologies")));

		gui.click(gui.item(tc.menuBar, "Discovery", "New Discovery Definition..."));
		gui.enter(gui.shell("Discovery Definition Name"), "campus");
		gui.enter(gui.shell("Who is creating this definition?"), "ops");
		gui.enter(gui.shell("Comment:"), "main site");
		gui.waitFor("the definition", () -> tc.dbView.tree.getItemCount() == 1);
		assertEquals("campus|ops|main site", gui.sync(() -> row(tc.dbView.tree.getItem(0))));

		// a discovery run leaves a version folder with its info file
		Path version = Files.createDirectories(root.resolve("discoveries/campus/v1"));
		// reload reads this file, so the version row shows its createdBy and comment values as
		// columns 1 and 3.
		Files.writeString(version.resolve("info.properties"), "createdBy=engine\ncreatedWhen=2026-12-17 10:00:00\ncomment=first run\n");
		gui.run(() -> tc.reload());
		assertEquals("v1|engine|first run", gui.sync(() -> row(tc.dbView.tree.getItem(0).getItem(0))));
		// Column 2 of the definition row is only required to be filled in; its exact text is not
		// fixed by the test.
		assertFalse(gui.sync(() -> tc.dbView.tree.getItem(0).getText(2)).isEmpty());

		gui.click(gui.item(tc.menuBar, "Discovery", "New Discovery Definition..."));
		gui.enter(gui.shell("Discovery Definition Name"), "campus");
		assertEquals("Definition: campus already exists", gui.press(SWT.OK));
		gui.close();
	}

	/**
	 * Joins columns 0, 1 and 3 with bars and skips column 2.
	 */
	static String row(TreeItem i) {
		return i.getText(0) + "|" + i.getText(1) + "|" + i.getText(3);
	}
}
