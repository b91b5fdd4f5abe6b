/*
 * A single Config Manager is started once for the whole class on a temporary root that holds a
 * copy of the shipped defaults.cfg, and every test drives it through Gui. Menus and buttons are
 * clicked asynchronously, file choosers and message boxes are answered from the test thread, and
 * state is read back on the UI thread. The setup builds a group "lab" with configs "core" and
 * "edge" that later tests select, edit, export and run. All tests share that one window, so a test
 * that changes a filter, the selection or open windows restores them before it ends.
 */
package com.zaldavia.graphics.discovery;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zaldavia.graphics.core.Gui;

/** Config Manager and its Discovery Runner, on a root made from the shipped one. */
class ConfigManagerJobsTest {
	/**
	 * Static, so one directory serves as the program's root for every test in the class.
	 */
	@TempDir
	static Path root;
	static Gui gui;
	static ConfigManager cm;

	@BeforeAll
	static void start() throws Exception {
		// The root needs both folders: configs.dat is written under config and the discovery log
		// under log.
		Files.createDirectories(root.resolve("config"));
		Files.createDirectories(root.resolve("log"));
		Files.copy(Path.of("dist/discovery/config/defaults.cfg"), root.resolve("config/defaults.cfg"));
		// start returns only once a window is visible, and app finds the ConfigManager through
		// that window's close listener.
		gui = Gui.start(() -> ConfigManager.main(new String[0]));
		cm = gui.app(ConfigManager.class);
		// The click is queued, so answer waits for the folder chooser it opens. Choosing the root
		// is what creates configs.dat, as the assertion checks.
		menu("File", "Set Root Dir...");
		gui.answer(root.toString());
		gui.waitFor("the root", () -> cm.configDir != null);
		assertTrue(Files.exists(root.resolve("config/configs.dat")));

		// a group with two configs
		gui.click(cm.configTree.newGroup);
		gui.enter(gui.shell("Enter new group name"), "lab");
		// core has one reachable address and one in the reserved .invalid domain, whose lookup
		// fails; the discovery test expects one line of each kind.
		config("lab", "core", "discovery.addresses = 127.0.0.1, nosuchhost.invalid\n");
		config("lab", "edge", "discovery.addresses = 127.0.0.1\n# edge switches\n");
	}

	@AfterAll
	static void stop() throws Exception {
		gui.close();
	}

	static void menu(String... path) {
		gui.click(gui.item(cm.menuBar, path));
	}

	/**
	 * Must run on the UI thread. A name matches column 0 or 1 so that one path can step from a
	 * group row to a config row. If two children match, the last one wins.
	 */
	static TreeItem row(String... path) {
		TreeItem[] items = cm.configTree.tree.getItems();
		TreeItem found = null;
		for (String name : path) {
			found = null;
			for (TreeItem i : items)
				if (i.getText(0).equals(name) || i.getText(1).equals(name)) found = i;
			assertNotNull(found, name);
			items = found.getItems();
		}
		return found;
	}

	/**
	 * The empty sync at the end is queued after the save click, and queued runnables run in order,
	 * so the config is saved before this returns.
	 */
	static void config(String group, String name, String text) throws Exception {
		gui.run(() -> cm.configTree.tree.setSelection(row(group)));
		gui.click(cm.configTree.newConfig);
		gui.enter(gui.shell("Enter new config name"), name);
		gui.waitFor("the config", () -> cm.configView.config != null && cm.configView.config.name.equals(name));
		gui.run(() -> cm.configView.text.setText(text));
		gui.click(cm.configView.save);
		gui.sync(() -> null);
	}

	static void edit(String group, String name) {
		gui.run(() -> cm.configTree.tree.setSelection(row(group, name)));
		gui.click(cm.configTree.editConfig);
		gui.sync(() -> null);
	}

	/**
	 * Falls back to a plain Text when the window has no StyledText.
	 */
	static String windowText(Shell window) {
		return gui.sync(() -> {
			StyledText styled = Gui.find(window, StyledText.class);
			if (styled != null) return styled.getText();
			return Gui.find(window, org.eclipse.swt.widgets.Text.class).getText();
		});
	}

	@Test
	void groupAndConfigsAreSavedAndLoadBack() throws Exception {
		// Reads the saved file with a fresh ConfigDB, apart from the running window, so this
		// checks what was written to disk.
		ConfigDB db = new ConfigDB();
		db.load(root.resolve("config/configs.dat").toFile());
		assertEquals("[core, edge]", db.configGroups.get("lab").configs.keySet().toString());
		assertTrue(db.configGroups.get("lab").configs.get("edge").text.contains("# edge switches"));
		assertEquals("[lab]", gui.sync(() -> {
			java.util.ArrayList<String> names = new java.util.ArrayList<>();
			for (TreeItem i : cm.configTree.tree.getItems()) names.add(i.getText());
			return names.toString();
		}));
	}

	@Test
	void filterMarksTheMatchingConfigs() throws Exception {
		// Only edge's text contains the filter string, so only its row turns green. Clearing the
		// filter afterwards keeps later tests from seeing coloured rows.
		gui.run(() -> cm.configTree.filterText.setText("edge switches"));
		gui.click(cm.configTree.filter);
		assertEquals("edge", gui.sync(() -> {
			StringBuilder b = new StringBuilder();
			for (TreeItem i : row("lab").getItems())
				if (i.getBackground().equals(gui.display.getSystemColor(SWT.COLOR_GREEN))) b.append(i.getText(1));
			return b.toString();
		}));
		gui.click(cm.configTree.clearFilter);
	}

	@Test
	void exportAllAndTheCurrentConfig() throws Exception {
		File all = root.resolve("config/all.cfg").toFile();
		// The file is created first so that the export asks to overwrite it; pressing OK confirms.
		Files.writeString(all.toPath(), "");
		menu("File", "Export All...");
		gui.answer(all.getPath());
		assertEquals("Overwrite: all.cfg", gui.press(SWT.OK));
		String text = Files.readString(all.toPath());
		assertTrue(text.contains("<Group name=\"lab\">"), text);
		assertTrue(text.contains("     # core\n"), text);
		// Each config's text is written between IGNORE and IGNORE_END lines, with a blank line on
		// each side.
		assertTrue(text.contains("IGNORE\n\ndiscovery.addresses = 127.0.0.1\n# edge switches\n\nIGNORE_END"), text);

		edit("lab", "edge");
		File one = root.resolve("config/edge.cfg").toFile();
		Files.writeString(one.toPath(), "");
		menu("File", "Export Current Config...");
		gui.answer(one.getPath());
		assertEquals("Overwrite: edge.cfg", gui.press(SWT.OK));
		assertEquals("\n\ndiscovery.addresses = 127.0.0.1\n# edge switches\n", Files.readString(one.toPath()));
	}

	@Test
	void anExportThatCannotBeWrittenIsReported() throws Exception {
		menu("File", "Export All...");
		// /dev/full exists, so the overwrite prompt names it "full". Every write to it then fails
		// with "No space left on device", and a second message box reports that.
		gui.answer("/dev/full");
		assertEquals("Overwrite: full", gui.press(SWT.OK));
		String message = gui.press(SWT.OK);
		assertTrue(message.startsWith("Export failed: java.io.IOException: No space left on device"), message);

		edit("lab", "edge");
		menu("File", "Export Current Config...");
		gui.answer("/dev/full");
		assertEquals("Overwrite: full", gui.press(SWT.OK));
		message = gui.press(SWT.OK);
		assertTrue(message.startsWith("Export failed: java.io.IOException: No space left on device"), message);
	}

	@Test
	void editingOnlyTheDescriptionAsksToSaveIt() throws Exception {
		edit("lab", "edge");
		gui.run(() -> cm.configView.descText.setText("edge switches"));
		// Changing only the description and then selecting another config must still count as a
		// change. YES saves it into the in-memory configDB.
		edit("lab", "core");
		assertEquals("Config changed - save?", gui.press(SWT.YES));
		assertEquals("edge switches", gui.sync(() -> cm.configDB.configGroups.get("lab").configs.get("edge").description));
	}

	@Test
	void cancellingTheRootChooserKeepsTheRoot() throws Exception {
		menu("File", "Set Root Dir...");
		// press works on the folder chooser too, because nativeDialog matches both dialog kinds.
		gui.press(SWT.CANCEL);
		assertEquals(root.toFile(), gui.sync(() -> cm.rootDir()));
	}

	@Test
	void runADiscoveryThenFormatTheLog() throws Exception {
		edit("lab", "core");
		menu("Run", "Run Discovery");
		Shell runner = gui.shell("NF Discovery Runner - core");
		gui.waitFor("the end of the run", () -> windowText(runner).contains("Got Discovery Complete"));
		String output = windowText(runner);
		// In the runner, a reachable address is shown as "P" and a failed lookup as lowercase "e".
		// The log file writes the same result with "E" between pipes.
		assertTrue(output.contains("P - 127.0.0.1 - reachable in "), output);
		assertTrue(output.contains("e - nosuchhost.invalid - cannot check: "), output);
		assertTrue(output.indexOf("Got Basic Discovery Complete") < output.indexOf("Got Discovery Complete"), output);
		gui.run(() -> runner.close());
		String log = Files.readString(root.resolve("log/discovery.txt"));
		assertTrue(log.contains(" | 127.0.0.1 | P | reachable in "), log);
		assertTrue(log.contains(" | nosuchhost.invalid | E | cannot check: "), log);

		menu("File", "Format Log");
		// Format Log writes discovery.formatted.txt; answering YES opens it in a window whose text
		// must equal the file.
		assertEquals("Format complete - open formatted log?", gui.press(SWT.YES));
		Shell formatted = gui.shell("Formatted log");
		String text = windowText(formatted);
		gui.run(() -> formatted.close());
		assertTrue(text.startsWith("Host: 127.0.0.1\n    "), text);
		assertTrue(text.contains("\nHost: nosuchhost.invalid\n    "), text);
		assertEquals(text, Files.readString(root.resolve("log/discovery.formatted.txt")));
	}

	@Test
	void stopEndsARun() throws Exception {
		// 2000 loopback addresses make the run long enough to stop it partway through.
		String many = String.join(" ", java.util.Collections.nCopies(2000, "127.0.0.1"));
		config("lab", "long", "discovery.addresses = " + many + "\n");
		menu("Run", "Run Discovery");
		Shell runner = gui.shell("NF Discovery Runner - long");
		gui.waitFor("the first address", () -> windowText(runner).contains("127.0.0.1"));
		gui.button(runner, "Stop");
		gui.sync(() -> null);
		// The line count is taken right after Stop. After a second, at most two more lines are
		// allowed.
		int lines = Files.readAllLines(root.resolve("log/discovery.txt")).size();
		Thread.sleep(1000);
		String output = windowText(runner);
		gui.run(() -> runner.close());
		assertFalse(output.contains("Got Discovery Complete"), output);
		// the address being checked when Stop came may still log its result
		assertTrue(Files.readAllLines(root.resolve("log/discovery.txt")).size() <= lines + 2);
	}

	@Test
	void runMenuOpensEntityMIBAndTheWireModelWindows() throws Exception {
		menu("Run", "Analyze Entity MIB Dumps");
		gui.shell("Network Ferret - Entity MIB Analysis");
		menu("Run", "Analyze Interfaces");
		gui.shell("Network Ferret - Interface Analysis");
		menu("Run", "Analyze VLAN Groups");
		gui.shell("Network Ferret - VLAN Group Analysis");
		menu("Run", "Analyze Node Connections");
		gui.shell("Network Ferret - Node Analysis");
		gui.run(() -> {
			for (Shell s : gui.display.getShells())
				if (s != cm.shell) s.close();
		});
	}
}
