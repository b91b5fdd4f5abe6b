/*
 * Writes three serialized interface-group snapshots (two polling rounds and a final one) to a
 * temporary folder and loads them once into Polling Analysis for the whole class. The tests check
 * the node and group trees, the round selector, the LR detail table with its max-percent
 * tolerance, and focusing on matched or chosen interfaces. They share one window, so tests that
 * move the round set it back to 0 before ending.
 */
package com.zaldavia.graphics.discovery;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsCluster;
import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsGroup;
import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsInterface;
import com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsSnapshot;
import com.zaldavia.graphics.core.Gui;

/** Polling Analysis on a directory of two rounds and a final snapshot. */
class PollingAnalysisTest {
	@TempDir
	static Path dir;
	static Gui gui;
	static PollingAnalysis app;

	/**
	 * Two devices, 10.0.0.1 and 10.0.0.2. Size 100 (physical): one LR group on each, with
	 * interfaces 1 and 2 / 7 and 8; 10.0.0.1:1 sends what 10.0.0.2:7 receives, within 4%.
	 * Size -1 (logical): a cluster of one group on each device. Size 5: a small group. From the
	 * round given on, 10.0.0.1:1 is matched to 10.0.0.2:7.
	 */
	static AtiInterfaceGroupsSnapshot snapshot(String name, int matchedFrom, int round) {
		AtiInterfaceGroupsSnapshot s = new AtiInterfaceGroupsSnapshot(name);
		AtiInterfaceGroupsGroup a = new AtiInterfaceGroupsGroup(1, "10.0.0.1", true, 1000);
		AtiInterfaceGroupsInterface a1 = new AtiInterfaceGroupsInterface(1, 5000, 10000);
		a.addInterface(a1);
		a.addInterface(new AtiInterfaceGroupsInterface(2, 80000, 90000));
		AtiInterfaceGroupsGroup b = new AtiInterfaceGroupsGroup(2, "10.0.0.2", true, 1000);
		AtiInterfaceGroupsInterface b7 = new AtiInterfaceGroupsInterface(7, 9600, 5100);
		b.addInterface(b7);
		b.addInterface(new AtiInterfaceGroupsInterface(8, 100, 200));
		s.addGroup(100L, a);
		s.addGroup(100L, b);
		// The match is set on both interfaces and recorded with the round it started in. Round 1
		// (matchedFrom 2) therefore has none, while round 2 and the final snapshot have it.
		if (round >= matchedFrom) {
			a1.match = b7;
			a1.matchRound = matchedFrom;
			a1.matchAddress = "10.0.0.2";
			b7.match = a1;
			b7.matchRound = matchedFrom;
			b7.matchAddress = "10.0.0.1";
			a.match = b;
		}
		// Cluster 7 joins the two logical groups; the detail view shows "7" as the cluster name.
		AtiInterfaceGroupsCluster cluster = new AtiInterfaceGroupsCluster(7);
		AtiInterfaceGroupsGroup c = new AtiInterfaceGroupsGroup(3, "10.0.0.1", true, -1);
		c.addInterface(new AtiInterfaceGroupsInterface(50, -1, -1));
		AtiInterfaceGroupsGroup d = new AtiInterfaceGroupsGroup(4, "10.0.0.2", true, -1);
		d.addInterface(new AtiInterfaceGroupsInterface(60, 10, 10));
		cluster.addGroup(c);
		cluster.addGroup(d);
		s.addGroup(-1L, c);
		s.addGroup(-1L, d);
		// A size-5 group with no interfaces. The analysis refuses this size with a message box.
		s.addGroup(5L, new AtiInterfaceGroupsGroup(5, "10.0.0.2", false, 100));
		return s;
	}

	static void write(String file, AtiInterfaceGroupsSnapshot s) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir.resolve(file).toFile()))) {
			out.writeObject(s);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// Only the two round files become entries in the round selector; the final snapshot feeds
		// matchesFinal, which already shows the pair while round 1 is loaded.
		write("ifPolling_1.dat", snapshot("Round 1", 2, 1));
		write("ifPolling_2.dat", snapshot("Round 2", 2, 2));
		write("ifPolling_100.dat", snapshot("Final", 2, 100));
		gui = Gui.start(() -> PollingAnalysis.main(new String[0]));
		app = gui.app(PollingAnalysis.class);
		gui.click(gui.item(app.menuBar, "File", "Load Polling Data File..."));
		gui.answer(dir.toString());
		gui.waitFor("the rounds", () -> app.lrDetail.pollingRound.getItemCount() == 2);
	}

	@AfterAll
	static void stop() throws Exception {
		gui.close();
	}

	/**
	 * Renders column 0 of each item, with its children bracketed right after it, and ends each
	 * item with ';'.
	 */
	static String texts(TreeItem[] items) {
		StringBuilder b = new StringBuilder();
		for (TreeItem i : items)
			b.append(i.getText(0)).append(i.getItemCount() > 0 ? texts(i.getItems()) : "").append(';');
		return "[" + b + "]";
	}

	/** Selects the row as a user's click does. */
	static void select(Tree tree, TreeItem item) {
		// setSelection sends no selection event, so the click delivers it. The empty sync waits
		// until its handling has run.
		gui.run(() -> tree.setSelection(item));
		gui.click(tree);
		gui.sync(() -> null);
	}

	static String rows(Table table, int column) {
		StringBuilder b = new StringBuilder();
		for (TableItem i : table.getItems())
			b.append(i.getText(column)).append(' ');
		return b.toString().trim();
	}

	@Test
	void loadingFillsTheNodeAndGroupTreesAndTheRoundSwitchesTheSnapshot() throws Exception {
		assertEquals("[10.0.0.1[1 (LR-phy)[1;2;];3 (LR-log)[50;];];10.0.0.2[2 (LR-phy)[7;8;];4 (LR-log)[60;];5;];]",
				gui.sync(() -> texts(app.nodes.tree.getItems())));
		// Sizes are listed as -1, 5, 100; the physical and logical sizes carry "phy" and "log".
		assertEquals("[-1 log[10.0.0.1[3 (LR-log)[50;];];10.0.0.2[4 (LR-log)[60;];];];5[10.0.0.2[5;];];100 phy[10.0.0.1[1 (LR-phy)[1;2;];];10.0.0.2[2 (LR-phy)[7;8;];];];]",
				gui.sync(() -> texts(app.groups.tree.getItems())));
		assertEquals("Round 1", gui.sync(() -> app.currentSnapshot.name));
		assertEquals("[LR Interfaces;]", gui.sync(() -> texts(app.matchesRound.tree.getItems())));
		assertEquals("[LR Interfaces;10.0.0.1__1;10.0.0.2__7;]", gui.sync(() -> texts(app.matchesFinal.tree.getItems())));

		gui.run(() -> app.lrDetail.pollingRound.select(1));
		gui.click(app.lrDetail.pollingRound);
		assertEquals("Round 2", gui.sync(() -> app.currentSnapshot.name));
		assertEquals("[LR Interfaces;10.0.0.1__1;10.0.0.2__7;]", gui.sync(() -> texts(app.matchesRound.tree.getItems())));
		assertEquals("10.0.0.2", gui.sync(() -> app.matchesRound.tree.getItem(1).getText(PollingMatchView.TREE_IP)));
		// Resets to round 1 so that tests run after this one see the same snapshot.
		gui.run(() -> app.lrDetail.setPollingRound(0));
	}

	@Test
	void detailOfASizeAndOfAClusterAndFocusMarksTheMatchWithinMaxPercent() throws Exception {
		select(app.groups.tree, gui.sync(() -> app.groups.tree.getItem(2)));
		assertEquals("10.0.0.1__1 10.0.0.1__2 10.0.0.2__7 10.0.0.2__8", gui.sync(() -> rows(app.lrDetail.table, 0)));
		assertEquals("100", gui.sync(() -> app.lrDetail.sizeName.getText()).replace(" (LR)", ""));

		gui.run(() -> app.lrDetail.table.setSelection(0));
		gui.click(app.lrDetail.focus);
		assertEquals("10.0.0.1", gui.sync(() -> app.lrDetail.address.getText()));
		// 10.0.0.1:1 sends 10000, 10.0.0.2:7 receives 9600 (4%), and receives 5000 against 5100 (2%)
		assertEquals("400|100", gui.sync(() -> app.lrDetail.table.getItem(2).getText(2) + "|" + app.lrDetail.table.getItem(2).getText(5)));
		assertEquals("4|2", gui.sync(() -> app.lrDetail.table.getItem(2).getText(3) + "|" + app.lrDetail.table.getItem(2).getText(6)));
		assertEquals("|", gui.sync(() -> app.lrDetail.table.getItem(1).getText(3) + "|" + app.lrDetail.table.getItem(3).getText(3)));

		TreeItem logSize = gui.sync(() -> app.groups.tree.getItem(0));
		// Selecting the logical size leaves the four physical rows in the table; only selecting
		// the clustered group under it replaces them.
		select(app.groups.tree, logSize);
		assertEquals("10.0.0.1__1 10.0.0.1__2 10.0.0.2__7 10.0.0.2__8", gui.sync(() -> rows(app.lrDetail.table, 0)));
		TreeItem clustered = gui.sync(() -> logSize.getItem(0).getItem(0));
		select(app.groups.tree, clustered);
		assertEquals("10.0.0.1__50 10.0.0.2__60", gui.sync(() -> rows(app.lrDetail.table, 0)));
		assertEquals("7", gui.sync(() -> app.lrDetail.clusterName.getText()));
	}

	@Test
	void refusedSizesAndTheMaxPercentEdge() throws Exception {
		// Item 1 is size 5, which the analysis refuses.
		gui.run(() -> app.groups.tree.setSelection(app.groups.tree.getItem(1)));
		gui.click(app.groups.tree);
		assertEquals("Only analyzing LR groups for now - sizes <= 0 and > 30", gui.press(SWT.OK));

		select(app.groups.tree, gui.sync(() -> app.groups.tree.getItem(2)));
		gui.run(() -> app.lrDetail.maxPercent.setSelection(4));
		gui.run(() -> app.lrDetail.table.setSelection(0));
		gui.click(app.lrDetail.focus);
		// With the limit at 4, the 4% difference is still shown, so a difference equal to the
		// limit counts as within it. At 3 it is blanked, while the 2% cell stays.
		assertEquals("4", gui.sync(() -> app.lrDetail.table.getItem(2).getText(3)));
		gui.run(() -> app.lrDetail.maxPercent.setSelection(3));
		gui.run(() -> app.lrDetail.table.setSelection(0));
		gui.click(app.lrDetail.focus);
		assertEquals("", gui.sync(() -> app.lrDetail.table.getItem(2).getText(3)));
		assertEquals("2", gui.sync(() -> app.lrDetail.table.getItem(2).getText(6)));
		gui.run(() -> app.lrDetail.maxPercent.setSelection(20));

		// the slider moved on a freshly loaded size, before any interface has the focus
		select(app.groups.tree, gui.sync(() -> app.groups.tree.getItem(0).getItem(0).getItem(0)));
		select(app.groups.tree, gui.sync(() -> app.groups.tree.getItem(2)));
		// MouseUp is what makes the slider recompute. Nothing has the focus after loading a new
		// size, so the match cell stays empty.
		gui.run(() -> {
			app.lrDetail.maxPercent.setSelection(10);
			app.lrDetail.maxPercent.notifyListeners(SWT.MouseUp, new org.eclipse.swt.widgets.Event());
			app.lrDetail.maxPercent.setSelection(20);
			app.lrDetail.maxPercent.notifyListeners(SWT.MouseUp, new org.eclipse.swt.widgets.Event());
		});
		assertEquals("", gui.sync(() -> app.lrDetail.table.getItem(2).getText(3)));
	}

	@Test
	void focusOnAnInterfaceAndFindAnInterfaceAndLoadTheGroupOfAMatch() throws Exception {
		TreeItem match = gui.sync(() -> app.matchesFinal.tree.getItem(2));
		gui.run(() -> app.matchesFinal.tree.setSelection(match));
		// The match started in round 2, so focusing on it switches the current snapshot to round
		// 2.
		gui.click(app.matchesFinal.focus);
		gui.sync(() -> null);
		assertEquals("Round 2", gui.sync(() -> app.currentSnapshot.name));
		assertEquals("10.0.0.2|7", gui.sync(() -> app.lrDetail.address.getText() + "|" + app.lrDetail.ifIndex.getText()));

		TreeItem node = gui.sync(() -> app.nodes.tree.getItem(0));
		gui.run(() -> app.nodes.tree.setSelection(node));
		gui.click(app.nodes.findInterfaceInCurrentNode);
		gui.enter(gui.shell("Find ifIndex"), "2");
		gui.sync(() -> null);
		assertEquals("10.0.0.1|2", gui.sync(() -> app.lrDetail.address.getText() + "|" + app.lrDetail.ifIndex.getText()));

		TreeItem port = gui.sync(() -> app.nodes.tree.getItem(1).getItem(0).getItem(1));
		gui.run(() -> app.nodes.tree.setSelection(port));
		gui.click(app.nodes.focusOnInterface);
		gui.sync(() -> null);
		assertEquals("10.0.0.2|8", gui.sync(() -> app.lrDetail.address.getText() + "|" + app.lrDetail.ifIndex.getText()));
		gui.run(() -> app.lrDetail.setPollingRound(0));
	}
}
