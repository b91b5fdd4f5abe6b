/*
 * Tests the MIB Dump Manager by driving its menus, dialogs and views through the Gui harness,
 * against a temporary root of dumps built once for the class. start writes text, XML and
 * OID=/Type=/Value= dumps, a notes file, a simulator project and a definition file, then starts
 * the app, sets the root and saves a Scan All. Every test shares that one app and its database, so
 * the tests that set a filter end by clearing it. eachRootHasItsOwnDatabase returns to the
 * original root before it ends. theChosenDefaultDefinitionFileOutlastsARestart replaces the app,
 * and later tests use the new instance. Views and database objects are read on the GUI thread
 * through gui.sync.
 */
package com.zaldavia.graphics.tools.mdm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zaldavia.graphics.core.Gui;
import com.zaldavia.graphics.core.NFApp;

/** The MIB Dump Manager jobs, run through its menus and dialogs on a small root of dumps. */
class MIBDumpManagerJobsTest {
	/**
	 * Static, so JUnit creates the directory once and every test in the class shares it.
	 */
	@TempDir
	static Path dir;
	/**
	 * The dumps root the app is pointed at; eachRootHasItsOwnDatabase moves the app away from it
	 * and back.
	 */
	static Path root;
	/**
	 * gui and mdm are replaced when the restart test starts the app again.
	 */
	static Gui gui;
	static MIBDumpManager mdm;
	/** A feature name longer than the scan report's columns. */
	static final String BRIDGE = "bridgeForwardingDatabaseAndSpanningTreeTables";

	/**
	 * Ends with a newline, so the last dump line is terminated like the others.
	 */
	static String text(String... lines) {
		return String.join("\n", lines) + "\n";
	}

	/**
	 * Arguments come in pairs of OID and value, so the count must be even. Each pair becomes one
	 * OctetString Instance whose oid gains a leading dot. For example, ("1.3.6.1.2.1.1.1.0",
	 * "Cisco lab router") gives oid=".1.3.6.1.2.1.1.1.0" with that text in its CDATA value.
	 */
	static String xml(String... instances) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SnmpSimulatorData>\n<Instances>\n");
		for (int i = 0; i < instances.length; i += 2)
			b.append("<Instance oid=\".").append(instances[i]).append("\" type=\"OctetString\"><Value><![CDATA[")
					.append(instances[i + 1]).append("]]></Value></Instance>\n");
		return b.append("</Instances>\n</SnmpSimulatorData>\n").toString();
	}

	@BeforeAll
	static void start() throws Exception {
		// The tree is dumps/vendorA holding sw1.txt, sw2.xml and sw1.notes, and dumps/vendorB
		// holding ap1.txt and sub/rt1.txt.
		root = Files.createDirectory(dir.resolve("dumps"));
		Path a = Files.createDirectory(root.resolve("vendorA"));
		Path b = Files.createDirectories(root.resolve("vendorB/sub"));
		Files.writeString(a.resolve("sw1.txt"), text(
				"1.3.6.1.2.1.1.1.0: Linux sw1 lab switch",
				"1.3.6.1.2.1.1.2.0: 1.3.6.1.4.1.8072.3.2.10",
				"        ",
				"1.3.6.1.2.1.2.1.0: 1",
				"1.3.6.1.2.1.2.2.1.1.1: 1",
				"1.3.6.1.2.1.17.4.3.1.1.0.1.2.3.4.5: 00 01 02 03 04 05",
				"1.3.6.1.2.1.17.4.3.1.2.0.1.2.3.4.5: 1",
				"1.3.6.1.2.1.17.4.3.1.3.0.1.2.3.4.5: 3",
				"1.3.6.1.2.1.25.1.1.0: 12345",
				"1.3.6.1.4.1.8072.1.2.1.0: 1"));
		Files.writeString(a.resolve("sw2.xml"), xml(
				"1.3.6.1.2.1.1.1.0", "Cisco lab router",
				"1.3.6.1.2.1.1.2.0", "1.3.6.1.4.1.9.1.1",
				"1.3.6.1.2.1.17.4.3.1.2.0.1.2.3.4.5", "1",
				"1.3.6.1.2.1.17.4.3.1.2.0.1.2.3.4.6", "2",
				"1.3.6.1.2.1.17.4.3.1.3.0.1.2.3.4.5", "3",
				"1.3.6.1.2.1.25.1.1.0", "99",
				"1.3.6.1.4.1.9.2.1.0", "1"));
		Files.writeString(b.resolve("rt1.txt"), text(
				"1.3.6.1.2.1.1.1.0: HP lab router",
				"1.3.6.1.2.1.1.2.0: 1.3.6.1.4.1.11.2.3.7.11",
				"1.3.6.1.2.1.4.20.1.1.10.0.0.1: 10.0.0.1",
				"1.3.6.1.4.1.11.2.14.11.5.1.1.0: 1"));
		// "../" puts ap1.txt in vendorB, beside sub, written in the OID=/Type=/Value= line form
		// instead of "oid: value".
		Files.writeString(b.resolve("../ap1.txt"), text(
				"OID=.1.3.6.1.2.1.1.1.0", "Type=OctetString", "Value=Aruba lab ap",
				"OID=.1.3.6.1.2.1.2.1.0", "Type=Integer", "Value=2"));
		// The notes share sw1's base name, which is what makes sw1.txt the one dump the notes
		// filters pass.
		Files.writeString(a.resolve("sw1.notes"), "spare switch");
		// The simulator root holds default.cfg, default.trap and lab/projects/lab.prj. The project
		// names sw1, rt1 and gone.txt, which is never written, so the simulator scan finds two
		// devices and one missing.
		Path sim = Files.createDirectories(dir.resolve("sim/lab/projects"));
		Files.writeString(dir.resolve("sim/default.cfg"), "");
		Files.writeString(dir.resolve("sim/default.trap"), "");
		Files.writeString(sim.resolve("lab.prj"), text(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<Networks name=\"lab\">",
				"<Simulator name=\"sw1\"><dataFile name=\"" + a.resolve("sw1.txt") + "\"/></Simulator>",
				"<Simulator name=\"rt1\"><dataFile name=\"" + b.resolve("rt1.txt") + "\"/></Simulator>",
				"<Simulator name=\"gone\"><dataFile name=\"" + a.resolve("gone.txt") + "\"/></Simulator>",
				"</Networks>"));
		// Read relative to the working directory. The bridge feature is renamed to BRIDGE, and the
		// "none" simulator placeholder becomes an ireasoning section rooted at sim.
		String def = Files.readString(Path.of("dist/nfMIBDumpManager.def"));
		Files.writeString(root.resolve("nfMIBDumpManager.def"), def.replace("name=\"bridge\"", "name=\"" + BRIDGE + "\"")
				.replace("<Simulator name=\"none\"/>",
				"<Simulator name=\"ireasoning\" root=\"" + dir.resolve("sim") + "\"><ireasoning>"
						+ "<projectsRoot name=\"lab/projects\"/><defaultConfigFile name=\"default.cfg\"/>"
						+ "<defaultTrapFile name=\"default.trap\"/></ireasoning></Simulator>"));

		gui = Gui.start(() -> MIBDumpManager.main(new String[0]));
		mdm = gui.app(MIBDumpManager.class);
		menu("File", "Set Root Directory...");
		gui.answer(root.toString());
		// A root without nfMIBDumpManager.dat first answers with this message box.
		assertEquals("Database does not exist - choose Scan All", gui.press(SWT.OK));
		menu("Scan", "Scan All");
		// Saving the scan writes nfMIBDumpManager.dat into the root, which the first test loads
		// back.
		saveScan("MIB Dump Scanner");
	}

	@AfterAll
	static void stop() throws Exception {
		gui.close();
	}

	@Test
	void theChosenDefaultDefinitionFileOutlastsARestart() throws Exception {
		Path chosen = Files.createDirectories(dir.resolve("defs")).resolve("nfMIBDumpManager.def");
		Files.copy(root.resolve("nfMIBDumpManager.def"), chosen);
		menu("File", "Set Default Definition File...");
		gui.answer(chosen.toString());
		gui.close();
		// A new start in this JVM needs the shared fonts of the closed display built again.
		for (String font : new String[] { "FIXED_FONT", "FIXED_FONT_LARGE", "BOLD_FONT", "ITALICS_FONT" }) {
			Field f = NFApp.class.getDeclaredField(font);
			f.setAccessible(true);
			f.set(null, null);
		}
		gui = Gui.start(() -> MIBDumpManager.main(new String[0]));
		mdm = gui.app(MIBDumpManager.class);
		// The choice must appear in three places: the app field, the label in the container view,
		// and the stored mdm_defFile preference.
		assertEquals(chosen.toFile(), gui.sync(() -> mdm.dbXMLDefault));
		assertEquals("Default definition file: " + chosen, gui.sync(() -> mdm.mibContainerView.defFileName.getText()));
		assertEquals(chosen.toFile(), gui.sync(() -> mdm.getPreferenceAsFile("mdm_defFile")));
	}

	/**
	 * Walks the menu bar by item labels and clicks the last one.
	 */
	static void menu(String... path) {
		gui.click(gui.item(mdm.menuBar, path));
	}

	/** Waits for the scan window to finish and returns it. */
	static ScannerWindow finishedScan(String title) throws Exception {
		gui.shell(title);
		ScannerWindow window = gui.app(ScannerWindow.class);
		gui.waitFor("the scan", () -> window.finishedWork);
		assertTrue(window.successfulWork);
		return window;
	}

	/**
	 * Closes on the GUI thread, since SWT widgets may only be touched there.
	 */
	static void closeScan(ScannerWindow window) {
		gui.run(() -> window.shell.close());
	}

	/** Waits for the scan window to finish, saves its database and closes it. */
	static void saveScan(String title) throws Exception {
		ScannerWindow window = finishedScan(title);
		// The save answers with a message box, which must be dismissed before the window closes.
		gui.button(window.shell, "Save Database");
		assertEquals("Database saved", gui.press(SWT.OK));
		gui.run(() -> window.shell.close());
	}

	/**
	 * Every segment but the last names a subfolder, and the last names the dump. For
	 * "vendorB/sub/rt1.txt" this steps into vendorB, then sub, then asks for rt1.txt. Run it
	 * through gui.sync.
	 */
	static MIBDump dump(String path) {
		MIBFolder folder = mdm.mibDumpDB.rootFolder;
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length - 1; i++)
			folder = folder.subFolderWithName(parts[i]);
		return folder.dumpWithName(parts[parts.length - 1]);
	}

	/**
	 * Walks the sortedChild chain from rootFeature and collects, in a TreeSet, the names of the
	 * features the dump has, so the result is sorted, as in "[ip, system]".
	 */
	static String features(MIBDump d) {
		TreeSet<String> names = new TreeSet<>();
		for (MIBFeature f = mdm.mibDumpDB.rootFeature; f != null; f = f.sortedChild)
			if (d.hasFeature(f)) names.add(f.name);
		return names.toString();
	}

	/** The names of the dumps that pass the current filter. */
	static String passing() {
		return gui.sync(() -> {
			TreeSet<String> names = new TreeSet<>();
			for (MIBDump d : mdm.mibContainerView.filterSet())
				names.add(d.name());
			return names.toString();
		});
	}

	/**
	 * Checks features, vendor, sysOID and sysDescr across the text, XML and nested-folder dumps.
	 */
	@Test
	void scanAllFindsFeaturesVendorSysOIDAndSysDescrAndTheDatabaseLoadsBack() throws Exception {
		MIBDump sw1 = gui.sync(() -> dump("vendorA/sw1.txt"));
		MIBDump sw2 = gui.sync(() -> dump("vendorA/sw2.xml"));
		MIBDump rt1 = gui.sync(() -> dump("vendorB/sub/rt1.txt"));
		// The long BRIDGE name sorts first because uppercase letters precede lowercase ones.
		assertEquals("[" + BRIDGE + ", host, interfaces, system]", gui.sync(() -> features(sw1)));
		assertEquals("[" + BRIDGE + ", host, system]", gui.sync(() -> features(sw2)));
		assertEquals("[ip, system]", gui.sync(() -> features(rt1)));
		assertEquals("netsnmp", sw1.vendor.name);
		assertEquals("cisco", sw2.vendor.name);
		assertEquals("hp", rt1.vendor.name);
		// sysOID is kept without the enterprises prefix, so 1.3.6.1.4.1.8072.3.2.10 becomes
		// 8072.3.2.10.
		assertEquals("8072.3.2.10", sw1.sysOID());
		assertEquals("9.1.1", sw2.sysOID());
		assertEquals("Linux sw1 lab switch", sw1.sysDescr());
		assertEquals("Cisco lab router", sw2.sysDescr());
		assertTrue(sw2.isTypeXML());
		assertTrue(Files.exists(root.resolve("nfMIBDumpManager.dat")));

		// A fresh MIBDumpDB given only the root name loads the .dat file the Scan All saved.
		MIBDumpDB loaded = new MIBDumpDB();
		loaded.setRootName(root.toString());
		loaded.load();
		MIBFolder a = loaded.rootFolder.subFolderWithName("vendorA");
		assertEquals("netsnmp", a.dumpWithName("sw1.txt").vendor.name);
	}

	/**
	 * Each filter replaces the last one rather than narrowing it. For example, "8072" passes
	 * sw1.txt alone, even though the previous filter had excluded sw1.txt.
	 */
	@Test
	void filters() throws Exception {
		menu("Filter", "Dumps with sysDescr containing...");
		gui.enter(gui.shell("Enter text to search for"), "lab router");
		assertEquals("[rt1.txt, sw2.xml]", passing());
		menu("Filter", "Dumps with sysOID containing...");
		gui.enter(gui.shell("Enter text to search for"), "8072");
		assertEquals("[sw1.txt]", passing());
		menu("Filter", "Dumps with file name containing...");
		gui.enter(gui.shell("Enter text to search for"), "sw");
		assertEquals("[sw1.txt, sw2.xml]", passing());
		menu("Filter", "Dumps with notes");
		assertEquals("[sw1.txt]", passing());
		menu("Filter", "Dumps with notes containing...");
		gui.enter(gui.shell("Enter text to search for"), "spare");
		assertEquals("[sw1.txt]", passing());
		// Every scanned dump ends up with a translated vendor, so this filter passes nothing.
		menu("Filter", "Dumps with no translated vendor");
		assertEquals("[]", passing());
		menu("Filter", "Expand highlighted");
		menu("Filter", "Clear Filter");
		assertEquals("[]", passing());
		assertEquals("", gui.sync(() -> mdm.mibContainerView.filterText.getText()));
	}

	/**
	 * At each level the last item with matching text is kept. A missing segment fails the test
	 * with that segment's name.
	 */
	static TreeItem item(org.eclipse.swt.widgets.Tree tree, String... path) {
		TreeItem[] items = tree.getItems();
		TreeItem found = null;
		for (String name : path) {
			found = null;
			for (TreeItem i : items)
				if (i.getText().equals(name)) found = i;
			assertNotNull(found, name);
			items = found.getItems();
		}
		return found;
	}

	/** Selects the row of the dump or folder tree as a user's click does. */
	static void select(String... path) throws Exception {
		for (int i = 0; i < 2; i++) {
			gui.run(() -> {
				org.eclipse.swt.widgets.Tree tree = mdm.mibContainerView.tree;
				tree.setSelection(item(tree, path));
				tree.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			});
			if (gui.sync(() -> mdm.notesView.container != null && mdm.notesView.container.name().equals(path[path.length - 1])))
				return;
		}
		fail("selection of " + String.join("/", path));
	}

	/**
	 * Returns the text of the first StyledText in the titled window, then closes the window.
	 */
	static String windowText(String title) throws Exception {
		Shell window = gui.shell(title);
		String text = gui.sync(() -> Gui.find(window, StyledText.class).getText());
		gui.run(() -> window.close());
		return text;
	}

	/**
	 * The new dump stays in the root and in the saved database, so tests that run later also list
	 * new1.txt.
	 */
	@Test
	void scanForNewAddsOnlyTheNewDump() throws Exception {
		Files.writeString(root.resolve("vendorB/new1.txt"), text(
				"1.3.6.1.2.1.1.1.0: Extreme new switch",
				"1.3.6.1.2.1.1.2.0: 1.3.6.1.4.1.11.2.3.7.12",
				"1.3.6.1.4.1.11.2.14.11.5.1.1.0: 1"));
		try {
			menu("Scan", "Scan For New");
			saveScan("MIB Dump Scanner - New Only");
			// The scan leaves a filter that passes only the newly added dumps.
			assertEquals("[new1.txt]", passing());
			assertEquals("[system]", gui.sync(() -> features(dump("vendorB/new1.txt"))));
			// The dumps that were already there keep the vendor from the first scan.
			assertEquals("netsnmp", gui.sync(() -> dump("vendorA/sw1.txt").vendor.name));
		} finally {
			menu("Filter", "Clear Filter");
		}
	}

	/**
	 * 1.3.6.1.2.1.2 matches sw1.txt's 2.1.0 and 2.2.1.1.1 lines and ap1.txt's
	 * OID=.1.3.6.1.2.1.2.1.0 line.
	 */
	@Test
	void scanRandomOIDFindsTheDumpsHoldingIt() throws Exception {
		menu("Scan", "Scan Random OID");
		gui.enter(gui.shell("Enter OID"), "1.3.6.1.2.1.2");
		closeScan(finishedScan("MIB Dump Scanner"));
		gui.waitFor("the filter", () -> mdm.mibContainerView.filterText.getText().length() > 0);
		assertEquals("[ap1.txt, sw1.txt]", passing());
		menu("Scan", "Scan Random OID");
		gui.enter(gui.shell("Enter OID"), "1.3.6.1.2.1.17");
		closeScan(finishedScan("MIB Dump Scanner"));
		// The filter text is already set by the first run, so the wait is on the size of the new
		// set.
		gui.waitFor("the filter", () -> mdm.mibContainerView.filterSet().size() == 2);
		assertEquals("[sw1.txt, sw2.xml]", passing());
		menu("Filter", "Clear Filter");
	}

	/**
	 * The class is run on each dump that passes the "sw" filter, then on every dump.
	 */
	@Test
	void runAClassAgainstTheDumpsPassingTheFilter() throws Exception {
		menu("Code", "Set the class to be called with each dump file name");
		gui.enter(gui.shell("Enter the Java class to execute"), "com.zaldavia.tools.dumpAnalysis.L2MACOldSparse");
		menu("Filter", "Dumps with file name containing...");
		gui.enter(gui.shell("Enter text to search for"), "sw");
		menu("Code", "Run your class against dump passing the filter");
		String results = windowText("Results for: com.zaldavia.tools.dumpAnalysis.L2MACOldSparse");
		menu("Filter", "Clear Filter");
		assertTrue(results.contains("sw1.txt - OK"), results);
		// sw2.xml holds two ...17.4.3.1.2 rows and one ...17.4.3.1.3 row, matching the counts
		// expected. sw1.txt holds one of each and is expected to report OK.
		assertTrue(results.contains("sw2.xml\n         Num port: 2\n         Num status: 1"), results);

		menu("Code", "Run your class against all dumps");
		String all = windowText("Results for: com.zaldavia.tools.dumpAnalysis.L2MACOldSparse");
		for (String name : allDumps())
			assertTrue(all.contains(name + " - OK") || all.contains(name + "\n         Num port"), name + " in " + all);
	}

	/** The names of all dumps in the database. */
	static TreeSet<String> allDumps() {
		return gui.sync(() -> {
			TreeSet<String> names = new TreeSet<>();
			addDumps(mdm.mibDumpDB.rootFolder, names);
			return names;
		});
	}

	/**
	 * Asks for iterators only after hasDumps or hasSubfolders says there is something to walk, and
	 * descends into each subfolder.
	 */
	static void addDumps(MIBFolder folder, TreeSet<String> names) {
		if (folder.hasDumps())
			for (Iterator<MIBDump> it = folder.dumps(); it.hasNext();)
				names.add(it.next().name());
		if (folder.hasSubfolders())
			for (Iterator<MIBFolder> it = folder.subFolders(); it.hasNext();)
				addDumps(it.next(), names);
	}

	@Test
	void simulatorScanFindsTheProjectDevices() throws Exception {
		menu("Simulator", "Scan Simulator XML Section");
		saveScan("Simulator Definition Scanner");
		// The first project under the simulator root folder is lab.prj.
		SimulatorProject lab = gui.sync(() -> (SimulatorProject) mdm.simulatorView.simulator.rootFolder().projects.first());
		assertEquals("lab.prj", lab.name());
		TreeSet<String> found = new TreeSet<>();
		for (SimulatorDevice d : lab.found)
			found.add(d.dump.name());
		assertEquals("[rt1.txt, sw1.txt]", found.toString());
		// gone.txt names a file that was never written, so it is the one missing device.
		assertEquals(1, lab.numDevicesMissing());
		assertTrue(lab.missing.get(0).fileName.endsWith("gone.txt"));
		gui.run(() -> {
			org.eclipse.swt.widgets.Tree tree = mdm.simulatorView.tree;
			tree.setSelection(item(tree, "lab/projects", "lab.prj"));
		});
		// Filters the dumps to the ones the selected project uses.
		gui.click(mdm.simulatorView.dumpsInProject);
		gui.waitFor("the filter", () -> mdm.mibContainerView.filterSet().size() == 2);
		assertEquals("[rt1.txt, sw1.txt]", passing());
		gui.click(mdm.simulatorView.viewProject);
		assertTrue(gui.sync(() -> mdm.simulatorDetailView.text.getText()).contains("<Networks name=\"lab\">"));

		menu("Simulator", "Dumps not in any project");
		// Every dump in the database except the project's two, including new1.txt if the
		// scan-for-new test ran earlier.
		TreeSet<String> unused = allDumps();
		unused.removeAll(found);
		assertEquals(unused.toString(), passing());
		assertEquals("Dumps not in any project", gui.sync(() -> mdm.mibContainerView.filterText.getText()));
		menu("Filter", "Clear Filter");
	}

	@Test
	void notesAreSavedAndDeleted() throws Exception {
		// Saving writes rt1.notes beside rt1.txt. Deleting asks for confirmation, then removes
		// both the file and the dump's notes flag.
		select("vendorB", "sub", "rt1.txt");
		gui.run(() -> mdm.notesView.text.setText("rack 4"));
		gui.click(mdm.notesView.save);
		assertEquals("File saved", gui.press(SWT.OK));
		Path notes = root.resolve("vendorB/sub/rt1.notes");
		assertEquals("rack 4", Files.readString(notes));
		assertTrue(gui.sync(() -> dump("vendorB/sub/rt1.txt").hasNotes()));
		gui.click(mdm.notesView.deleteButton);
		gui.press(SWT.YES);
		assertFalse(Files.exists(notes));
		assertFalse(gui.sync(() -> dump("vendorB/sub/rt1.txt").hasNotes()));

		select("vendorA", "sw1.txt");
		assertEquals("spare switch", gui.sync(() -> mdm.notesView.text.getText()));
		// Clearing the filter leaves nothing shown, and the save button is disabled.
		gui.click(mdm.mibContainerView.clearFilter);
		assertFalse(gui.sync(() -> mdm.notesView.save.getEnabled()));
		// text typed with no dump or folder shown has no notes file to go to
		gui.run(() -> {
			mdm.notesView.text.setText("lost");
			mdm.notesView.save.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		});
		assertEquals("spare switch", Files.readString(root.resolve("vendorA/sw1.notes")));
	}

	@Test
	void extractFeaturesFromADumpWithTypeLines() throws Exception {
		// Filters to the dumps with the interfaces feature before the extraction.
		gui.run(() -> mdm.featuresView.tree.setSelection(item(mdm.featuresView.tree, "interfaces")));
		gui.click(mdm.featuresView.hasFeatureItem);
		// A round trip through the GUI thread before the next step.
		gui.sync(() -> null);
		select("vendorB", "ap1.txt");
		gui.click(mdm.mibContainerView.extractFeatures);
		ScannerWindow window = finishedScan("MIB Feature Extractor");
		String text = gui.sync(() -> Gui.find(window.shell, StyledText.class).getText());
		closeScan(window);
		menu("Filter", "Clear Filter");
		// The extractor's output keeps ap1.txt's own OID= line form.
		assertTrue(text.contains("\nOID=.1.3.6.1.2.1.2.1.0\n"), text);
	}

	/** Other roots: one whose database file holds another class, and one without a database. */
	@Test
	void eachRootHasItsOwnDatabase() throws Exception {
		// The foreign file holds a Date instead of a database, and the load refuses it with the
		// deserialization filter's REJECTED status.
		Path foreign = Files.createDirectory(dir.resolve("foreign"));
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(foreign.resolve("nfMIBDumpManager.dat").toFile()))) {
			out.writeObject(new java.util.Date());
		}
		menu("File", "Set Root Directory...");
		gui.answer(foreign.toString());
		String message = gui.press(SWT.OK);
		assertTrue(message.startsWith("Error loading database: java.io.InvalidClassException: filter status: REJECTED"), message);

		Path empty = Files.createDirectory(dir.resolve("empty"));
		menu("File", "Set Root Directory...");
		gui.answer(empty.toString());
		assertEquals("Database does not exist - choose Scan All", gui.press(SWT.OK));
		assertTrue(gui.sync(() -> mdm.mibDumpDB.isEmpty()));
		// a default definition file in another encoding is copied as it is
		Path latin1 = dir.resolve("latin1.def");
		// The copy is rewritten to declare ISO-8859-1 and gains a comment holding a non-ASCII
		// character. The byte comparison below shows that the file is copied without re-encoding.
		Files.write(latin1, Files.readString(root.resolve("nfMIBDumpManager.def")).replace("UTF-8", "ISO-8859-1")
				.replace("<MIBDumpManager ", "<!-- caf\u00e9 -->\n<MIBDumpManager ").getBytes(StandardCharsets.ISO_8859_1));
		menu("File", "Set Default Definition File...");
		gui.answer(latin1.toString());
		// The preference is set before the edit command is chosen.
		gui.run(() -> mdm.savePreference(NFApp.PREF_TEXT_EDITOR, "true"));
		menu("File", "Edit local definition file...");
		assertEquals("Local Definition File is not defined.  Copy the default?", gui.press(SWT.YES));
		assertArrayEquals(Files.readAllBytes(latin1), Files.readAllBytes(empty.resolve("nfMIBDumpManager.def")));
		// a simulator scan saves this root's own, empty, database, which loads back
		menu("Simulator", "Scan Simulator XML Section");
		saveScan("Simulator Definition Scanner");
		MIBDumpDB saved = new MIBDumpDB();
		saved.setRootName(empty.toString());
		saved.load();
		assertTrue(saved.isEmpty());

		menu("File", "Set Root Directory...");
		gui.answer(root.toString());
		// Switching back reloads the root's saved database, so other tests see their dumps again.
		gui.waitFor("the database of the root", () -> !mdm.mibDumpDB.isEmpty());
	}

	@Test
	void compareFeaturesAndWhichDumpsHaveAFeature() throws Exception {
		// Compares the two dumps of the vendorA folder.
		select("vendorA");
		gui.click(mdm.mibContainerView.compareFeatures);
		gui.waitFor("the comparison", () -> mdm.comparisonView.table != null);
		String table = gui.sync(() -> {
			StringBuilder b = new StringBuilder();
			for (org.eclipse.swt.widgets.TableColumn c : mdm.comparisonView.table.getColumns())
				b.append(c.getText()).append('|');
			b.append('\n');
			for (org.eclipse.swt.widgets.TableItem i : mdm.comparisonView.table.getItems()) {
				for (int c = 0; c < mdm.comparisonView.table.getColumnCount(); c++)
					b.append(i.getText(c)).append('|');
				b.append('\n');
			}
			return b.toString();
		});
		// Columns are headed by the dump names without their extension, then Feature and OID. The
		// first row gives each dump's vendor.
		assertTrue(table.startsWith("sw1|sw2|Feature|OID|\nnetsnmp|cisco|Vendor||\n"), table);
		// A "*" marks the dumps holding the feature, so sw1 has interfaces and sw2 does not.
		assertTrue(table.contains("*||interfaces|1.3.6.1.2.1.2|\n"), table);

		gui.run(() -> mdm.featuresView.tree.setSelection(item(mdm.featuresView.tree, "host")));
		gui.click(mdm.featuresView.hasFeatureItem);
		gui.sync(() -> null);
		assertEquals("[sw1.txt, sw2.xml]", passing());
		gui.run(() -> mdm.featuresView.tree.setSelection(item(mdm.featuresView.tree, "interfaces")));
		// The does-not-have filter keeps sw2.xml and drops sw1.txt, the reverse of the interfaces
		// row above.
		gui.click(mdm.featuresView.doesNotHaveFeatureItem);
		gui.sync(() -> null);
		assertFalse(passing().contains("sw1.txt"));
		assertTrue(passing().contains("sw2.xml"));
		menu("Filter", "Clear Filter");
	}
}
