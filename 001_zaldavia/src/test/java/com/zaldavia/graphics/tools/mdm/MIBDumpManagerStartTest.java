/*
 * Starts the MIB dump manager through its main method under Gui, checks its top-level menu items
 * in order, then closes it and expects the Gui thread to have ended.
 */
package com.zaldavia.graphics.tools.mdm;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;

import com.zaldavia.graphics.core.Gui;

class MIBDumpManagerStartTest {

	@Test
	void firstStartOpensTheMainWindowAndCloses() throws Exception {
		Gui gui = Gui.start(() -> MIBDumpManager.main(new String[0]));
		MIBDumpManager mdm = gui.app(MIBDumpManager.class);
		assertNotNull(mdm);
		String menus = gui.sync(() -> {
			StringBuilder b = new StringBuilder();
			for (MenuItem item : mdm.menuBar.getItems())
				b.append(item.getText()).append(' ');
			return b.toString();
		});
		// Ampersands mark SWT mnemonic letters, and the trailing space comes from appending one
		// after every item.
		assertEquals("&File &Scan &Filter &Code &Simulator &Help ", menus);
		gui.close();
		assertFalse(gui.thread.isAlive());
	}
}
