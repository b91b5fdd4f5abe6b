package com.zaldavia.graphics.tools.ma;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import com.zaldavia.graphics.core.Gui;

import standin.DownloadSite;

/** The MIB Analysis jobs, run through its menus and dialogs as a user runs them. */
class MIBAnalysisJobsTest {
	static final String MIB = String.join("\n",
			"TEST-MIB DEFINITIONS ::= BEGIN",
			"IMPORTS",
			"    OBJECT-TYPE, mib-2 FROM SNMPv2-SMI",
			"    DisplayString, TEXTUAL-CONVENTION FROM SNMPv2-TC;",
			"TestStatus ::= TEXTUAL-CONVENTION",
			"    STATUS      current",
			"    DESCRIPTION \"Up or down.\"",
			"    SYNTAX      INTEGER { up(1), down(2) }",
			"testMIB OBJECT IDENTIFIER ::= { mib-2 999 }",
			"testName OBJECT-TYPE",
			"    SYNTAX      DisplayString",
			"    MAX-ACCESS  read-only",
			"    STATUS      current",
			"    DESCRIPTION \"The name of the test.\"",
			"    ::= { testMIB 1 }",
			"testState OBJECT-TYPE",
			"    SYNTAX      TestStatus",
			"    MAX-ACCESS  read-only",
			"    STATUS      current",
			"    DESCRIPTION \"The state of the test.\"",
			"    ::= { testMIB 2 }",
			"END", "");

	static Gui gui;
	static MIBAnalysis ma;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		gui = Gui.start(() -> MIBAnalysis.main(new String[0]));
		ma = gui.app(MIBAnalysis.class);
	}

	@AfterAll
	static void stop() throws Exception {
		gui.close();
	}

	/** Every job starts from the two-object MIB scanned into a fresh database. */
	@BeforeEach
	void scan() throws Exception {
		Path mibs = dir.resolve("mibs");
		if (!Files.exists(mibs)) {
			Files.createDirectory(mibs);
			Files.writeString(mibs.resolve("TEST-MIB.txt"), MIB);
		}
		if (gui.sync(() -> record("1.3.6.1.2.1.999.1")) != null)
			return;
		menu("File", "Scan A Directory...");
		gui.answer(mibs.toString());
		gui.waitFor("the scan", () -> record("1.3.6.1.2.1.999.1") != null);
		closeOtherWindows();
	}

	static String mib(String module, int id) {
		return MIB.replace("TEST-MIB", module).replace("999", "" + id);
	}

	static MIBRecord record(String oid) {
		return ma.db.findRecordFrom(ma.db.findRootForOID(oid), oid);
	}

	void menu(String... path) {
		gui.click(gui.item(ma.menuBar, path));
	}

	void closeOtherWindows() {
		gui.run(() -> {
			for (Shell s : gui.display.getShells())
				if (s != ma.shell) s.dispose();
		});
	}

	void newDatabase() throws Exception {
		boolean ask = gui.sync(() -> ma.db.worryAboutSave);
		menu("File", "New Database");
		if (ask) gui.press(SWT.YES);
		assertNull(gui.sync(() -> record("1.3.6.1.2.1.999")));
	}

	@Test
	void scanFindsTheRecordsAndTheirSyntax() {
		MIBRecord name = gui.sync(() -> record("1.3.6.1.2.1.999.1"));
		MIBRecord state = gui.sync(() -> record("1.3.6.1.2.1.999.2"));
		assertEquals("testName", name.name);
		assertEquals("DisplayString", name.syntax());
		assertEquals("TestStatus", state.syntax());
		assertEquals("INTEGER", gui.sync(() -> state.syntaxBase(ma.db)));
	}

	@Test
	void saveNewAndLoadTheDatabase() throws Exception {
		File saved = dir.resolve("saved.dat").toFile();
		menu("File", "Save current Database...");
		gui.answer(saved.getPath());
		assertEquals("MIB Database saved", gui.press(SWT.OK));
		assertTrue(saved.length() > 0);
		newDatabase();
		menu("File", "Load a Database...");
		gui.answer(saved.getPath());
		gui.waitFor("the load", () -> record("1.3.6.1.2.1.999.2") != null);
		assertEquals("saved.dat", gui.sync(() -> ma.mibView.dbName.getText()));
	}

	@Test
	void aDatabaseFileHoldingAnotherClassIsRefused() throws Exception {
		File file = dir.resolve("foreign.dat").toFile();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject("db");
			out.writeObject(new java.util.Date());
		}
		menu("File", "Load a Database...");
		gui.answer(file.getPath());
		String message = gui.press(SWT.OK);
		assertTrue(message.startsWith("Load failed: java.io.InvalidClassException: filter status: REJECTED"), message);
	}

	/** A database written before the snmpv2 root: five virtual roots and no snmpv2 records. */
	@Test
	void anOlderDatabaseWithoutSnmpv2Loads() throws Exception {
		MIBDB old = new MIBDB();
		Field roots = MIBDB.class.getDeclaredField("rootsVirtual");
		roots.setAccessible(true);
		((java.util.ArrayList<?>) roots.get(old)).remove(MIBDB.INDEX_SNMPV2);
		old.RECORD_SNMPV2 = null;
		old.RECORD_SNMPMODULES = null;
		File file = dir.resolve("old.dat").toFile();
		old.save(file);
		newDatabase();
		menu("File", "Load a Database...");
		gui.answer(file.getPath());
		gui.waitFor("the load", () -> ma.mibView.dbName.getText().equals("old.dat"));
		assertSame(gui.sync(() -> ma.db.RECORD_SNMPV2), gui.sync(() -> ma.db.rootVirtual(MIBDB.INDEX_SNMPV2)));
		assertEquals("1.3.6.1.6.3", gui.sync(() -> ma.db.RECORD_SNMPMODULES.oidCached()));
	}

	/** A record whose parent only an RFC module defines, and whose own module does not import it. */
	@Test
	void aParentFromAnRFCModuleThatIsNotImported() throws Exception {
		Path mibs = Files.createDirectory(dir.resolve("rfcparent"));
		Files.writeString(mibs.resolve("rfc9999.txt"), String.join("\n", "RFC9999-MIB DEFINITIONS ::= BEGIN",
				"IMPORTS mib-2 FROM SNMPv2-SMI;", "rfcBase OBJECT IDENTIFIER ::= { mib-2 997 }", "END", ""));
		Files.writeString(mibs.resolve("CHILD-MIB.txt"), MIB.replace("TEST-MIB", "CHILD-MIB")
				.replace("testMIB OBJECT IDENTIFIER ::= { mib-2 999 }", "").replace("{ testMIB", "{ rfcBase"));
		menu("File", "Scan A Directory...");
		gui.answer(mibs.toString());
		gui.shell("MIB Scanner");
		ScannerWindow window = gui.app(ScannerWindow.class);
		gui.waitFor("the scan", () -> window.finishedWork);
		closeOtherWindows();
		assertEquals("testName", gui.sync(() -> record("1.3.6.1.2.1.997.1")).name);
	}

	/** Analyzes the dump and selects testName. */
	void startAnalysis(String name, String content) throws Exception {
		Path dump = dir.resolve(name);
		Files.writeString(dump, content);
		menu("File", "Analyze A MIB Dump...");
		gui.answer(dump.toString());
		gui.waitFor("the analysis", () -> ma.hasMIBDumpToAnalyze());
		gui.run(() -> ma.mibView.search("1.3.6.1.2.1.999.1"));
	}

	String analyze(String name, String content) throws Exception {
		startAnalysis(name, content);
		assertTrue(gui.sync(() -> record("1.3.6.1.2.1.999.2").hasAnalysisLines()));
		String lines = gui.sync(() -> ma.linesView.text.getText());
		menu("File", "Clear analysis data");
		gui.waitFor("the clear", () -> !ma.hasMIBDumpToAnalyze());
		assertFalse(gui.sync(() -> record("1.3.6.1.2.1.999.1").hasAnalysisLines()));
		return lines;
	}

	@Test
	void analyzeATextDump() throws Exception {
		String lines = analyze("walk.txt", "1.3.6.1.2.1.999.1.0: lab-one\n        \n1.3.6.1.2.1.999.2.0: 1\n");
		assertTrue(lines.contains("1.3.6.1.2.1.999.1.0: lab-one"), lines);
	}

	/** Each pinned page fills the folder's page area, below the tab strip, and is drawn there. */
	@Test
	void aPinnedTabShowsItsContentBelowTheTabStrip() throws Exception {
		startAnalysis("pin.txt", "1.3.6.1.2.1.999.1.0: lab-one\n");
		DumpLinesView first = gui.sync(() -> ma.linesView);
		gui.run(() -> ma.mibRecordDetail.setSelection(ma.linesViewTab));
		gui.click(first.pinTabButton);
		gui.waitFor("the pinned page", () -> showsBelowTheTabs(first.me) && isDrawn(first.text));
		// A second pin makes five tabs, more than a window left at the default size has room for.
		DumpLinesView second = gui.sync(() -> ma.linesView);
		gui.run(() -> {
			ma.mibRecordDetail.setSelection(ma.linesViewTab);
			ma.setSelection(record("1.3.6.1.2.1.999.1"));
		});
		gui.click(second.pinTabButton);
		gui.waitFor("the second pinned page", () -> showsBelowTheTabs(second.me) && isDrawn(second.text));
		gui.click(second.pinTabButton);
		gui.click(first.pinTabButton);
		menu("File", "Clear analysis data");
	}

	/** Read back from the screen: the text's lines hold dark glyphs, and below them is its background alone. */
	static boolean isDrawn(StyledText text) {
		Rectangle area = text.getClientArea(), screen = gui.display.getBounds();
		Point at = text.toDisplay(0, 0);
		Image shown = new Image(gui.display, area.width, area.height);
		GC gc = new GC(gui.display);
		gc.copyArea(shown, at.x, at.y);
		gc.dispose();
		ImageData pixels = shown.getImageData();
		shown.dispose();
		RGB background = text.getBackground().getRGB();
		int lines = text.getLinePixel(text.getLineCount()), glyphs = 0;
		for (int y = 0; y < Math.min(area.height, screen.height - at.y); y++)
			for (int x = 0; x < Math.min(area.width, screen.width - at.x); x++) {
				RGB p = pixels.palette.getRGB(pixels.getPixel(x, y));
				if (y < lines && p.red + p.green + p.blue < 3 * 128) glyphs++;
				if (y >= lines && !p.equals(background)) return false;
			}
		return glyphs > 0;
	}

	static boolean showsBelowTheTabs(Control page) {
		Rectangle tab = ma.mibRecordDetail.getSelection()[0].getBounds();
		return page.isVisible() && page.getSize().y > 1 && page.getBounds().equals(ma.mibRecordDetail.getClientArea())
				&& page.toDisplay(0, 0).y >= ma.mibRecordDetail.toDisplay(0, tab.y + tab.height).y;
	}

	@Test
	void analyzeAnXMLDump() throws Exception {
		String lines = analyze("walk.xml", String.join("\n",
				"<?xml version=\"1.0\"?>",
				"<SnmpSimulatorData>",
				"<Instances readCommunity=\"public\">",
				"<Instance oid=\".1.3.6.1.2.1.999.1.0\" type=\"OctetString\"><Value><![CDATA[lab-two]]></Value></Instance>",
				"<Instance oid=\".1.3.6.1.2.1.999.2.0\" type=\"Integer\"><Value><![CDATA[2]]></Value></Instance>",
				"</Instances>",
				"</SnmpSimulatorData>", ""));
		assertTrue(lines.contains("1.3.6.1.2.1.999.1.0: lab-two"), lines);
	}

	@Test
	void annotateADump() throws Exception {
		Path dump = dir.resolve("annotate.txt");
		Files.writeString(dump, ".1.3.6.1.2.1.999.1.0: lab-one\n.1.3.6.1.2.1.999.12.0: sibling\n.1.3.6.1.2.1.999.2.0: 1\n"
				+ ".1.3.6.1.2.1.998.1.0: other\n");
		menu("File", "Annotate a MIB Dump...");
		gui.answer(dump.toString());
		assertEquals("Conversion complete", gui.press(SWT.OK));
		String annotated = Files.readString(dir.resolve("annotate.annotated.txt"));
		String unknown = Files.readString(dir.resolve("annotate.unknown.txt"));
		assertTrue(annotated.contains("1.3.6.1.2.1.999.1.0 : lab-one -- DisplayString"), annotated);
		assertTrue(annotated.contains("1.3.6.1.2.1.999.2.0 : 1 -- TestStatus -> INTEGER"), annotated);
		assertEquals(".1.3.6.1.2.1.999.12.0: sibling\n.1.3.6.1.2.1.998.1.0: other\n", unknown);
	}

	@Test
	void exportAndImportABranchAndTheTextualConventions() throws Exception {
		Path out = Files.createDirectory(dir.resolve("exchange"));
		menu("Exchange", "Export MIB-2 branches...");
		gui.answer(out.toString());
		assertEquals("MIB2 exported", gui.press(SWT.OK));
		File branch = out.resolve("nfMIBDB_branchExport_mib-2_999_testMIB.dat").toFile();
		assertTrue(branch.exists());
		File tcs = out.resolve("tcs.dat").toFile();
		menu("Exchange", "Export Textual Conventions...");
		gui.answer(tcs.getPath());
		assertEquals("Textual Conventions were exported", gui.press(SWT.OK));

		newDatabase();
		menu("Exchange", "Import MIB Branches...");
		gui.answer(branch.getPath());
		assertEquals("Number of branches imported: 1", gui.press(SWT.OK));
		assertEquals("testState", gui.sync(() -> record("1.3.6.1.2.1.999.2").name));
		assertFalse(gui.sync(() -> ma.db.dumpTCs()).contains("TestStatus"));
		menu("Exchange", "Import Textual Conventions...");
		gui.answer(tcs.getPath());
		assertEquals("Textual Conventions were imported", gui.press(SWT.OK));
		assertTrue(gui.sync(() -> ma.db.dumpTCs()).contains("TestStatus"));
		newDatabase();
	}

	@Test
	void importABranchFromTheDownloadSite() throws Exception {
		Path site = Files.createDirectories(dir.resolve("site/mib2"));
		File branch = site.resolve("testMIB.dat").toFile();
		gui.run(() -> {
			try {
				ma.db.exportBranch(branch, record("1.3.6.1.2.1.999"), false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		HttpServer server = DownloadSite.start(dir.resolve("site").toFile(), 0);
		try {
			System.setProperty("nf.mibDownloadSite", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			newDatabase();
			menu("Exchange", "Import From Download Site...");
			gui.waitFor("the listing", () -> ma.downloadView != null && ma.downloadView.tree.getItemCount() == 1
					&& ma.downloadView.tree.getItem(0).getItemCount() == 1
					&& ma.downloadView.tree.getItem(0).getItem(0).getItemCount() == 1
					&& showsBelowTheTabs(ma.downloadView.me));
			gui.run(() -> ma.downloadView.tree.setSelection(ma.downloadView.tree.getItem(0).getItem(0).getItem(0)));
			assertEquals("testMIB", gui.sync(() -> ma.downloadView.tree.getSelection()[0].getText()));
			gui.click(ma.downloadView.importDirect);
			gui.waitFor("the import", () -> record("1.3.6.1.2.1.999.2") != null);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void exportAndImportFavorites() throws Exception {
		gui.run(() -> ma.mibView.search("1.3.6.1.2.1.999.1"));
		gui.click(ma.mibView.favorite);
		gui.waitFor("the favorite", () -> ma.mibView.hasFavorites());
		File file = dir.resolve("favorites.txt").toFile();
		menu("Favorites", "Export Favorites...");
		gui.answer(file.getPath());
		assertEquals("Favorites exported", gui.press(SWT.OK));
		assertEquals("1.3.6.1.2.1.999.1\ttestName\n", Files.readString(file.toPath()));
		menu("Favorites", "Clear Favorites");
		gui.press(SWT.YES);
		gui.press(SWT.OK);
		assertFalse(gui.sync(() -> ma.mibView.hasFavorites()));
		menu("Favorites", "Import Favorites...");
		gui.answer(file.getPath());
		assertEquals("Favorites imported", gui.press(SWT.OK));
		assertEquals("testName", gui.sync(() -> ma.favoritesCascade.getItem(0).getText()));
	}

	@Test
	void removingTheLastFavoriteForgetsIt() throws Exception {
		gui.run(() -> ma.mibView.clearFavorites());
		gui.run(() -> ma.mibView.search("1.3.6.1.2.1.999.2"));
		gui.click(ma.mibView.favorite);
		gui.waitFor("the favorite", () -> ma.mibView.hasFavorites());
		gui.click(ma.mibView.favorite);
		gui.waitFor("no favorite", () -> !ma.mibView.hasFavorites());
		assertNull(gui.sync(() -> ma.getPreference(MIBView.PREF_FAVORITES)));
	}

	@Test
	void generateCodeForARecord() throws Exception {
		gui.run(() -> ma.mibView.search("1.3.6.1.2.1.999.2"));
		gui.click(ma.mibView.generateCode);
		gui.waitFor("the code window", () -> gui.display.getShells().length > 1);
		String code = gui.sync(() -> {
			for (Shell s : gui.display.getShells())
				if (s != ma.shell) return text(s);
			return null;
		});
		closeOtherWindows();
		assertTrue(code.contains("private static final int testState_b[] = {1,3,6,1,2,1,999,2};"), code);
		assertTrue(code.contains("private static final String testState = \"1.3.6.1.2.1.999.2\";"), code);
	}

	static String text(org.eclipse.swt.widgets.Composite c) {
		for (org.eclipse.swt.widgets.Control child : c.getChildren()) {
			if (child instanceof StyledText) return ((StyledText) child).getText();
			if (child instanceof org.eclipse.swt.widgets.Composite) {
				String t = text((org.eclipse.swt.widgets.Composite) child);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	void theScanSkipsFilesAndTheIgnoreListHoldsForScanAndAnalysis() throws Exception {
		Path mibs = Files.createDirectory(dir.resolve("rules"));
		Files.writeString(mibs.resolve("TEST-MIB.txt"), MIB);
		Files.writeString(mibs.resolve("readme-MIB.txt"), mib("README-MIB", 991));
		Files.writeString(mibs.resolve("BAK-MIB.bak"), mib("BAK-MIB", 992));
		Files.writeString(Files.createDirectory(mibs.resolve("old_NFDS")).resolve("OLD-MIB.txt"), mib("OLD-MIB", 993));
		Files.writeString(mibs.resolve("BIN-MIB.txt"), "\u0001\u0002" + mib("BIN-MIB", 994));
		Files.writeString(mibs.resolve("SHORT-MIB.txt"), "SHORT-MIB DEFINITIONS ::= BEGIN END");
		Path ignore = dir.resolve("ignore.txt");
		Files.writeString(ignore, "# skip these\n.bak\n1.3.6.1.2.1.99 not the 999 branch\n1.3.6.1.2.1.999.1 test names\n");
		menu("Options", "Set Scan Ignore File...");
		gui.answer(ignore.toString());
		try {
			menu("File", "Scan A Directory...");
			gui.answer(mibs.toString());
			gui.waitFor("the scan", () -> record("1.3.6.1.2.1.999.2") != null);
			closeOtherWindows();
			assertNull(gui.sync(() -> record("1.3.6.1.2.1.999.1")));
			for (int id = 991; id <= 994; id++) {
				String oid = "1.3.6.1.2.1." + id;
				assertNull(gui.sync(() -> record(oid)), oid);
			}
			Path dump = dir.resolve("ignored-walk.txt");
			Files.writeString(dump, "1.3.6.1.2.1.999.1.0: ignored\n1.3.6.1.2.1.999.2.0: 1\n");
			menu("File", "Analyze A MIB Dump...");
			gui.answer(dump.toString());
			gui.waitFor("the analysis", () -> ma.hasMIBDumpToAnalyze());
			assertTrue(gui.sync(() -> record("1.3.6.1.2.1.999.2").hasAnalysisLines()));
			assertFalse(gui.sync(() -> record("1.3.6.1.2.1.999").hasAnalysisLines()));
			menu("File", "Clear analysis data");
		} finally {
			menu("Options", "Forget the Scan Ignore File");
		}
	}
}
