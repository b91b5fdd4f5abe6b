/*
 * Starts the MIB Analysis app through the Gui harness and checks its menu bar titles and window
 * title. It then closes the app and checks that the GUI thread has ended and that no failure was
 * recorded on it.
 */
package com.zaldavia.graphics.tools.ma;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;

import com.zaldavia.graphics.core.Gui;

class MIBAnalysisStartTest {

	@Test
	void firstStartOpensTheMainWindowAndCloses() throws Exception {
		Gui gui = Gui.start(() -> MIBAnalysis.main(new String[0]));
		MIBAnalysis ma = gui.app(MIBAnalysis.class);
		assertNotNull(ma);
		String menus = gui.sync(() -> {
			StringBuilder b = new StringBuilder();
			for (MenuItem item : ma.menuBar.getItems())
				b.append(item.getText()).append(' ');
			return b.toString();
		});
		// Each title keeps its "&" mnemonic marker, and the builder leaves one trailing space
		// after the last title.
		assertEquals("&File &Exchange &Favorites &Options &Help ", menus);
		assertEquals("Network Ferret - MIB Analysis", gui.sync(() -> ma.shell.getText()));
		gui.close();
		assertFalse(gui.thread.isAlive());
		assertNull(gui.failure.get());
	}
}
