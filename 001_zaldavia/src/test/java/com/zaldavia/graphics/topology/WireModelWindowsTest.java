/*
 * Opens the wire model connection analysis window once for all tests, loads a saved four-node
 * model into it, and drives its menus, address list actions and interface panes, along with the
 * node map and VLAN group windows it opens. Every test shares the one window and model through
 * static fields, and JUnit does not fix test order by default, so a test that loads other files
 * reloads lab.dat before it ends. Helpers read table columns, click menu paths and fire address
 * list menu actions on the UI thread. The last test calls VLAN analysis and model loading
 * directly, without any window.
 */
package com.zaldavia.graphics.topology;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zaldavia.graphics.core.Gui;
import com.zaldavia.topology.wireModel.WireModel;
import com.zaldavia.topology.wireModel.WireModelBridgePort;
import com.zaldavia.topology.wireModel.WireModelConnection;
import com.zaldavia.topology.wireModel.WireModelGroup;
import com.zaldavia.topology.wireModel.WireModelInterface;
import com.zaldavia.topology.wireModel.WireModelNode;
import com.zaldavia.topology.wireModel.WireModelVLANAnalysis;

/** The wire model windows, started as a user starts them, on small models the test builds. */
class WireModelWindowsTest {
	@TempDir
	static Path dir;
	static Path modelFile;
	/**
	 * Created in start and closed in stop, so every test works through the same running
	 * application.
	 */
	static Gui gui;
	/**
	 * The main window found after start; tests read its wireModel, ips, topView and bottomView.
	 */
	static WireModelConnectionAnalysis app;

	/**
	 * sw1 (10.0.0.1): a VLAN interface 100 over ports 1 and 2; port 1 trunks VLAN 10 to rt1,
	 * port 2 goes to sw4, bridge port 1 has learned an unknown 10.0.0.99. rt1 (10.0.0.2) routes
	 * VLAN 10 on interface 10 over port 1. sw2 (10.0.0.3) trunks VLAN 10 unconnected.
	 */
	static WireModel model() {
		WireModel wm = new WireModel();
		// rt1 passes true,false and the switches false,true, which is why the address list later
		// shows type codes "s r s s".
		WireModelNode sw1 = wm.addNode(new WireModelNode("10.0.0.1", "sw1", "1.3.6.1.4.1.9.1.1", false, true));
		WireModelInterface p1 = sw1.addInterface(new WireModelInterface("1", "Gi0/1", "6", "00:00:00:00:01:01", true));
		WireModelInterface p2 = sw1.addInterface(new WireModelInterface("2", "Gi0/2", "6", "00:00:00:00:01:02", true));
		WireModelInterface v100 = sw1.addInterface(new WireModelInterface("100", "Vlan100", "135", null, false));
		// Ports 1 and 2 become lower layers of interface 100, so loading all of sw1's interfaces
		// puts 100 above "1 2".
		v100.addLower(p1);
		v100.addLower(p2);
		// Trunking VLAN 10 on port 1 is what the VLAN column later shows as "10t".
		p1.addVLAN("10", WireModelInterface.VLAN_TRUNK);
		// Bridge port 1 sits on port 1; the fdb connection below is attached to it.
		WireModelBridgePort bp1 = sw1.addBridgePort(new WireModelBridgePort("1", p1));

		WireModelNode rt1 = wm.addNode(new WireModelNode("10.0.0.2", "rt1", "1.3.6.1.4.1.9.1.2", true, false));
		WireModelInterface r1 = rt1.addInterface(new WireModelInterface("1", "Gi0/0", "6", "00:00:00:00:02:01", true));
		WireModelInterface r10 = rt1.addInterface(new WireModelInterface("10", "Vlan10", "136", null, false));
		r10.addLower(r1);
		// This address is what the IP search later looks for and what the IPs column shows for
		// interface 10.
		r10.addIP("192.168.10.1");
		r10.addVLAN("10", WireModelInterface.VLAN_ROUTED);

		WireModelNode sw2 = wm.addNode(new WireModelNode("10.0.0.3", "sw2", "1.3.6.1.4.1.9.1.1", false, true));
		// sw2 trunks VLAN 10 with no connection, so it forms the second VLAN 10 subgroup by
		// itself.
		sw2.addInterface(new WireModelInterface("1", "Gi0/1", "6", null, true)).addVLAN("10", WireModelInterface.VLAN_TRUNK);

		WireModelNode sw4 = wm.addNode(new WireModelNode("10.0.0.4", "sw4", "1.3.6.1.4.1.9.1.1", false, true));
		WireModelInterface s4 = sw4.addInterface(new WireModelInterface("3", "Gi0/3", "6", null, true));

		new WireModelConnection("lldp", true, p1, r1);
		new WireModelConnection("cdp", true, p2, s4);
		new WireModelConnection("fdb", false, bp1, "10.0.0.99");
		return wm;
	}

	/**
	 * Builds a one-node model at the given address with a single interface, enough for the load,
	 * group and knit checks, which look only at node addresses.
	 */
	static WireModel small(String ip) {
		WireModel wm = new WireModel();
		wm.addNode(new WireModelNode(ip, "x", "1.3", true, false)).addInterface(new WireModelInterface("1", "e", "6", null, false));
		return wm;
	}

	/**
	 * Saves the model as models/lab.dat, starts the application and loads the file through the
	 * menu's file dialog.
	 */
	@BeforeAll
	static void start() throws Exception {
		Path models = Files.createDirectory(dir.resolve("models"));
		modelFile = models.resolve("lab.dat");
		model().save(modelFile.toFile());
		gui = Gui.start(() -> WireModelConnectionAnalysis.main(new String[0]));
		app = gui.app(WireModelConnectionAnalysis.class);
		menu(app, "File", "Load Wire Model...");
		gui.answer(modelFile.toString());
		// Loading completes after the dialog is answered, so waiting until wireModel is set keeps
		// every test from reading an empty window.
		gui.waitFor("the model", () -> app.wireModel != null);
	}

	@AfterAll
	static void stop() throws Exception {
		gui.close();
	}

	/**
	 * Follows the menu bar by item texts and clicks the last item on the path.
	 */
	static void menu(WireModelApp window, String... path) {
		gui.click(gui.item(window.menuBar, path));
	}

	/**
	 * Joins one column over all rows with single spaces and trims, so blank cells at the ends
	 * vanish: three rows holding "", "1" and "2" give "1 2".
	 */
	static String column(Table table, int column) {
		StringBuilder b = new StringBuilder();
		for (TableItem i : table.getItems())
			b.append(i.getText(column)).append(' ');
		return b.toString().trim();
	}

	/** Picks the row of the address list and selects the list's menu item with that text. */
	static void addressAction(WireModelAddressView ips, String ip, String action) {
		// Runs on the UI thread; the menu item gets a bare Selection event, so its listener has to
		// read the row from the list's selection, and if no row matches the earlier selection
		// stays.
		gui.run(() -> {
			for (TableItem i : ips.ipList.getItems())
				if (i.getText().equals(ip))
					ips.ipList.setSelection(i);
			for (org.eclipse.swt.widgets.MenuItem m : ips.ipListMenu.getItems())
				if (m.getText().equals(action))
					m.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		});
	}

	@Test
	void loadOneModelAndAGroupOfTwo() throws Exception {
		assertTrue(gui.sync(() -> app.shell.getText()).endsWith(modelFile.toString()));
		assertEquals("10.0.0.1 10.0.0.2 10.0.0.3 10.0.0.4", gui.sync(() -> column(app.ips.ipList, 0)));
		// Type codes follow the address order; rt1 is the only router.
		assertEquals("s r s s", gui.sync(() -> column(app.ips.ipList, 1)));

		Path two = Files.createDirectory(dir.resolve("two"));
		small("10.1.0.1").save(two.resolve("a.dat").toFile());
		small("10.1.0.2").save(two.resolve("b.dat").toFile());
		// Loading a group replaces the list with the two small models' addresses and retitles the
		// window.
		gui.run(() -> app.loadWireModelGroup(two.toString(), new String[] { "a.dat", "b.dat" }));
		assertTrue(gui.sync(() -> app.shell.getText()).endsWith("Group of 2"));
		assertEquals("10.1.0.1 10.1.0.2", gui.sync(() -> column(app.ips.ipList, 0)));
		// Reloads lab.dat so the tests that follow, in any order, see the four-node model again.
		gui.run(() -> app.loadWireModel(modelFile.getParent().toString(), "lab.dat"));
	}

	@Test
	void knitTwoReportsAndLoadTheResult() throws Exception {
		Path root = Files.createDirectory(dir.resolve("knit"));
		Files.createDirectory(root.resolve("config"));
		// The config folder and its empty file only have to exist for the second dialog to choose.
		Files.writeString(root.resolve("config/lab.cfg"), "");
		Path report = Files.createDirectory(root.resolve("report"));
		small("10.2.0.1").save(report.resolve("east.dat").toFile());
		small("10.2.0.2").save(report.resolve("west.dat").toFile());
		// A .dat file that is not a model sits next to the two models, and the knitted group still
		// counts only two.
		Files.writeString(report.resolve("notes.dat"), "not a wire model");
		menu(app, "File", "Knit Wire Models...");
		gui.answer(root.toString());
		// The first dialog takes the root directory and the second the config file, then the name
		// prompt follows.
		gui.answer(root.resolve("config/lab.cfg").toString());
		gui.enter(gui.shell("Knitted Group Name"), "campus");
		assertEquals("Finished kniting", gui.press(SWT.OK));
		// The knitted group is written into report under the name given at the prompt, as
		// campus.dat.
		WireModel knitted = WireModel.loadWireModel(report.resolve("campus.dat").toString());
		assertTrue(knitted.isGroup());
		assertEquals(2, knitted.numWireModels());
		assertEquals("campus", ((WireModelGroup) knitted).getName());
		assertNotNull(knitted.nodeWithDiscoveryIP("10.2.0.2"));
	}

	@Test
	void prepareRawCsvAndBrowseANode() throws Exception {
		Path models = modelFile.getParent();
		Files.writeString(models.resolve("raw.csv"), String.join("\n",
				"10.0.0.1,1,Node,sw1,Cisco switch",
				"10.0.0.1,1,Chassis,ch1,WS-C3750",
				"10.0.0.1,1,Interface,1,Gi0/1",
				"10.0.0.1,1,VLAN,10,users",
				"10.0.0.1,1,Z-Contains,Node,sw1,Interface,1",
				"10.0.0.1,1,Z-Contains,Node,sw1,Chassis,ch1",
				"10.0.0.2,1,Node,rt1,Cisco router",
				"10.0.0.2,1,TrafficPolicer,tp1,policy",
				""));
		menu(app, "File", "Prepare raw.csv...");
		gui.button(gui.shell("Prepare raw.csv"), "OK");
		gui.waitFor("the per-node files", () -> Files.exists(models.resolve("10.0.0.2_raw.csv")));
		// sw1 keeps its Node, Interface and VLAN rows and the Z-Contains row that points at an
		// Interface, but loses the Chassis row and the Z-Contains row pointing at it; rt1 loses
		// its TrafficPolicer row.
		assertEquals(String.join("\n", "10.0.0.1,1,Node,sw1,Cisco switch", "10.0.0.1,1,Interface,1,Gi0/1",
				"10.0.0.1,1,VLAN,10,users", "10.0.0.1,1,Z-Contains,Node,sw1,Interface,1", ""),
				Files.readString(models.resolve("10.0.0.1_raw.csv")));
		assertEquals("10.0.0.2,1,Node,rt1,Cisco router\n", Files.readString(models.resolve("10.0.0.2_raw.csv")));

		// The browser shows one top item per row type, as Interface, Node, VLAN, and each
		// Z-Contains link appears as a child under both its ends: Node::sw1 under the interface
		// and Interface::1 under the node.
		addressAction(app.ips, "10.0.0.1", "Browse raw.csv data");
		Shell browser = gui.shell("NF Node Browser - 10.0.0.1_raw.csv");
		String rows = gui.sync(() -> {
			StringBuilder b = new StringBuilder();
			for (TreeItem type : Gui.find(browser, org.eclipse.swt.widgets.Tree.class).getItems()) {
				b.append(type.getText(0)).append('|').append(type.getText(1)).append('|').append(type.getText(2));
				for (TreeItem rel : type.getItems())
					b.append(" [").append(rel.getText(2)).append(' ').append(rel.getText(3)).append(']');
				b.append('\n');
			}
			return b.toString();
		});
		// The browser is closed before any assertion, so a failed check does not leave it open
		// over the later tests.
		gui.run(() -> browser.close());
		assertEquals("Interface|1|Gi0/1 [Z-Contains Node::sw1]\nNode|sw1|Cisco switch [Z-Contains Interface::1]\nVLAN|10|users\n", rows);

		// short rows and a blank line are passed over
		Files.writeString(models.resolve("10.0.0.3_raw.csv"), "10.0.0.3,1,Node,sw2,Cisco switch\n10.0.0.3,1,Port\n\n10.0.0.3,1,Z-Contains,Node\n");
		addressAction(app.ips, "10.0.0.3", "Browse raw.csv data");
		Shell other = gui.shell("NF Node Browser - 10.0.0.3_raw.csv");
		String node = gui.sync(() -> {
			TreeItem[] types = Gui.find(other, org.eclipse.swt.widgets.Tree.class).getItems();
			return types.length + " " + types[0].getText(0) + "|" + types[0].getText(1) + "|" + types[0].getText(2);
		});
		gui.run(() -> other.close());
		// Of the four input lines only the Node row survives, giving one top item.
		assertEquals("1 Node|sw2|Cisco switch", node);
	}

	/** Presses Analyze on the interface and returns the top pane's first two columns. */
	static String analyze(String ip, String ifKey) {
		gui.run(() -> {
			app.topView.ipText.setText(ip);
			app.topView.ifText.setText(ifKey);
		});
		// The address and interface are set on the UI thread before the click, so Analyze reads
		// them; the result is column 0 and column 1 joined by " / ".
		gui.click(app.topView.analyze);
		return gui.sync(() -> column(app.topView.table, 0) + " / " + column(app.topView.table, 1));
	}

	@Test
	void interfacePanesForANodeWithAStack() throws Exception {
		addressAction(app.ips, "10.0.0.1", "Load all interfaces - top");
		Table top = app.topView.table;
		assertEquals("100", gui.sync(() -> column(top, 0)));
		assertEquals("1 2", gui.sync(() -> column(top, 1)));
		// The type column may hold numbers or names, so the names are mapped back first; three
		// rows mean interface 100 in column 0 and then ports 1 and 2 in column 1, the blanks
		// trimmed away.
		assertEquals("135 6 6", gui.sync(() -> column(top, WireModelInterfaceStackView.TREE_TYPE)).replace("l2vlan", "135").replace("ethernetCsmacd", "6"));
		assertEquals("10t", gui.sync(() -> top.getItem(1).getText(WireModelInterfaceStackView.TREE_VLAN)));
		assertEquals("10.0.0.2:1 (lldp)", gui.sync(() -> top.getItem(1).getText(WireModelInterfaceStackView.TREE_PCON)));

		addressAction(app.ips, "10.0.0.1", "Load bottom interfaces - bottom");
		Table bottom = app.bottomView.table;
		assertEquals("1 2", gui.sync(() -> column(bottom, 1)));
		// Loading rt1's connections replaces the bottom pane with its one connected port, index 1.
		addressAction(app.ips, "10.0.0.2", "Load connections - bottom");
		assertEquals("1", gui.sync(() -> column(bottom, 1)));
		// Analyze lists the interface with the layers above it (port 1 under VLAN 100) and below it
		// (the routed interface over port 1), each analyzed by its index
		assertEquals("1 / 100", analyze("10.0.0.1", "1"));
		assertEquals("10 / 1", analyze("10.0.0.2", "10"));
		// After analyzing rt1's interface 10, row 1 is port 1; Analyze This re-centres on it, so
		// column 0 reads 1 and interface 10, with its routed address, moves to row 1 in column 1.
		gui.run(() -> top.setSelection(1));
		gui.click(app.topView.analyzeThis);
		assertEquals("1", gui.sync(() -> column(top, 0)));
		assertEquals("10", gui.sync(() -> column(top, 1)));
		assertEquals("192.168.10.1", gui.sync(() -> top.getItem(1).getText(WireModelInterfaceStackView.TREE_IPS)));
		assertEquals("rt1", gui.sync(() -> app.topView.sysNameText.getText()));
		// find IP, then load the far end of the selected row's connection in the other pane
		gui.run(() -> app.topView.ipSearchText.setText("192.168.10.1"));
		gui.click(app.topView.ipSearch);
		gui.run(() -> top.setSelection(0));
		gui.click(app.topView.loadConnection);
		assertEquals("10.0.0.1", gui.sync(() -> app.bottomView.ipText.getText()));
		assertEquals("1", gui.sync(() -> column(bottom, 0)));
	}

	@Test
	void nodeAnalysisMapsANodeWithConnectionsToTwoOthers() throws Exception {
		menu(app, "File", "Analyze Node Connections");
		Shell shell = gui.shell("Network Ferret - Node Analysis : " + modelFile);
		WireModelNodeAnalysis nodes = gui.app(WireModelNodeAnalysis.class);
		// assertSame shows the node window uses the main window's model object itself.
		assertSame(app.wireModel, nodes.wireModel);
		addressAction(nodes.ips, "10.0.0.1", "Analyze Connections");
		HexLayout map = nodes.nodeView;
		assertEquals("10.0.0.1", gui.sync(() -> map.center.wireNode.getDiscoveryIP()));
		String around = gui.sync(() -> map.west.wireNode.getDiscoveryIP() + " " + map.east.wireNode.getDiscoveryIP());
		// sw1 links to rt1 and sw4, and which of them lands west or east is not fixed, so either
		// order passes; with only two neighbours, northWest stays empty.
		assertTrue(around.equals("10.0.0.2 10.0.0.4") || around.equals("10.0.0.4 10.0.0.2"), around);
		assertNull(gui.sync(() -> map.northWest));
		// focusItem carries the slot to re-centre on as its data, so clicking it moves the west
		// node into the centre.
		gui.run(() -> map.focusItem.setData(map.west));
		String west = gui.sync(() -> map.west.wireNode.getDiscoveryIP());
		gui.click(map.focusItem);
		assertEquals(west, gui.sync(() -> map.center.wireNode.getDiscoveryIP()));
		gui.run(() -> shell.close());
	}

	@Test
	void vlanGroupsWithTwoSubGroupsAndARoutedInterface() throws Exception {
		menu(app, "File", "Browse VLAN Groups");
		Shell shell = gui.shell("Network Ferret - VLAN Group Analysis : " + modelFile);
		WireModelVLANGroupAnalysis vlans = gui.app(WireModelVLANGroupAnalysis.class);
		assertSame(app.wireModel, vlans.wireModel);
		Table groups = vlans.groups.groupList;
		// VLAN 10 is carried by two switches and one router in two subgroups (counted again in the
		// last test), and its group row reads 10|2|1|2.
		assertEquals("10|2|1|2", gui.sync(() -> row(groups.getItem(0))));
		gui.run(() -> groups.setSelection(0));
		gui.click(vlans.groups.analyzeGroup);
		// A round trip to the UI thread, so the tree is read after the work the click queued.
		gui.sync(() -> null);
		String subs = gui.sync(() -> {
			StringBuilder b = new StringBuilder();
			for (TreeItem sub : vlans.subGroups.tree.getItems()) {
				b.append(sub.getText(0)).append(':');
				for (TreeItem bucket : sub.getItems()) {
					b.append(' ').append(bucket.getText(1));
					for (TreeItem i : bucket.getItems())
						b.append(' ').append(i.getText(2));
				}
				b.append('\n');
			}
			return b.toString();
		});
		assertEquals("Group ID Type Info", gui.sync(() -> vlans.subGroups.tree.getColumn(0).getText() + " "
				+ vlans.subGroups.tree.getColumn(1).getText() + " " + vlans.subGroups.tree.getColumn(2).getText()));
		// Subgroup 10-1 joins sw1 and rt1 over the lldp link, with rt1's routed Vlan10; 10-2 holds
		// sw2 alone, with an empty Routers bucket.
		assertEquals("10-1: Switches 10.0.0.1 Routers 10.0.0.2 Routed Ints 10.0.0.2:10 Vlan10\n10-2: Switches 10.0.0.3 Routers\n", subs);
		String main = gui.sync(() -> {
			TreeItem sw1 = vlans.mainGroup.tree.getItem(0).getItem(0);
			TreeItem trunk = sw1.getItem(0).getItem(0);
			return sw1.getText(1) + " " + sw1.getItem(0).getText(2) + " " + trunk.getText(3) + " " + trunk.getText(4) + " " + trunk.getText(5);
		});
		// sw1's trunk row for port 1 on VLAN 10 lists both of that port's connections, the lldp
		// one to rt1 and the fdb one to an address whose port is unknown.
		assertEquals("10.0.0.1 Trunk 1 10 [10.0.0.1:1 - 10.0.0.2:1 (lldp), 10.0.0.1:1 - 10.0.0.99:? (fdb)]", main);
		gui.run(() -> shell.close());
	}

	/**
	 * Joins the first four columns with bars.
	 */
	static String row(TableItem item) {
		return item.getText(0) + "|" + item.getText(1) + "|" + item.getText(2) + "|" + item.getText(3);
	}

	@Test
	void vlanAnalysisIsRebuiltOnEachRunAndOtherFilesAreSkipped() throws Exception {
		WireModel wm = model();
		WireModelVLANAnalysis.analyzeWireModel(wm, true);
		// Running the analysis twice must not add subgroups, switches or trunks again; the counts
		// equal those of a single run.
		WireModelVLANAnalysis.analyzeWireModel(wm, true);
		assertEquals(2, wm.getVLANGroup("10").numSubGroups());
		assertEquals(2, wm.getVLANGroup("10").numSwitches());
		assertEquals(1, wm.nodeWithDiscoveryIP("10.0.0.1").getVLAN("10").getTrunks().size());

		Path mixed = Files.createDirectory(dir.resolve("mixed"));
		small("10.3.0.1").save(mixed.resolve("a.dat").toFile());
		// Three arbitrary bytes do not load as a model, so loadWireModel returns null and the
		// directory loader counts only a.dat.
		Files.write(mixed.resolve("b.dat"), new byte[] { 1, 2, 3 });
		assertNull(WireModel.loadWireModel(mixed.resolve("b.dat").toString()));
		assertEquals(1, WireModelGroup.loadWireModelsFromDirectory(mixed.toString()).numWireModels());
		// A directory that does not exist gives null, not an empty group.
		assertNull(WireModelGroup.loadWireModelsFromDirectory(new File(mixed.toFile(), "none").toString()));
	}
}
