/*
 * Writes one serialized entity MIB dump to a temporary folder, opens it in the Entity MIB analysis
 * window, and checks the tree built from its records. The records are added out of order, and the
 * expected rows show them nested under their parents, with the parentless record at the top level.
 */
package com.zaldavia.graphics.discovery;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;

import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zaldavia.discovery.utils.utils.AtiEntityMIBDump;
import com.zaldavia.discovery.utils.utils.AtiEntityMIBRecord;
import com.zaldavia.graphics.core.Gui;

class EntityMIBAnalysisTest {

	/**
	 * Walks the tree depth first, adding two spaces of indent per level. Columns 3 and 5 are
	 * appended with no space between them, so "5Gi1/0/1" is two cells run together.
	 */
	static String rows(TreeItem[] items, String indent) {
		StringBuilder b = new StringBuilder();
		for (TreeItem i : items)
			b.append(indent).append(i.getText(0)).append(' ').append(i.getText(1)).append(' ').append(i.getText(3))
					.append(i.getText(5)).append('\n').append(rows(i.getItems(), indent + "  "));
		return b.toString();
	}

	@Test
	void analyzeADumpWithAChassisAndChildren(@TempDir Path dir) throws Exception {
		AtiEntityMIBDump dump = new AtiEntityMIBDump();
		dump.ip = "10.0.0.1";
		dump.sysName = "sw1";
		AtiEntityMIBRecord chassis = new AtiEntityMIBRecord(1, 3, 0, "Chassis", "WS-C3750", "FOC123", 0);
		AtiEntityMIBRecord fan = new AtiEntityMIBRecord(4, 7, 2, "Fan 1", "fan", null, 0);
		AtiEntityMIBRecord card = new AtiEntityMIBRecord(2, 9, 1, "Card 1", "24 port card", null, 0);
		AtiEntityMIBRecord port = new AtiEntityMIBRecord(3, 10, 1, "Gi1/0/1", "port", null, 5);
		AtiEntityMIBRecord stray = new AtiEntityMIBRecord(9, 1, 0, "Stray", "other", null, 0);
		// fan is added before card, yet card is listed first; the children are not shown in the
		// order they were added.
		chassis.addChild(fan);
		chassis.addChild(card);
		card.addChild(port);
		for (AtiEntityMIBRecord r : new AtiEntityMIBRecord[] { stray, port, card, fan, chassis })
			dump.addRecord(r);
		// The file name is the address followed by _EM.dat. The test then waits for the list to
		// hold exactly one item.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir.resolve("10.0.0.1_EM.dat").toFile()))) {
			out.writeObject(dump);
		}

		Gui gui = Gui.start(() -> EntityMIBAnalysis.main(new String[0]));
		EntityMIBAnalysis app = gui.app(EntityMIBAnalysis.class);
		gui.click(gui.item(app.menuBar, "File", "Set Directory..."));
		gui.answer(dir.toString());
		gui.waitFor("the list", () -> app.fileList.fileList.getItemCount() == 1);
		gui.run(() -> app.fileList.fileList.select(0));
		gui.click(app.analyzeBottom);
		assertEquals(String.join("\n",
				"chassis 1 Chassis",
				"  card 2 Card 1",
				"    port 3 5Gi1/0/1",
				"  fan 4 Fan 1",
				"other 9 Stray", ""), gui.sync(() -> rows(app.viewBottom.tree.getItems(), "")));
		assertEquals("sw1", gui.sync(() -> app.viewBottom.sysNameText.getText()));
		gui.click(app.viewBottom.collapseAll);
		// After collapseAll, the first child of the first root (card, under chassis) must no
		// longer be expanded.
		assertFalse(gui.sync(() -> app.viewBottom.tree.getItem(0).getItem(0).getExpanded()));
		gui.close();
	}
}
