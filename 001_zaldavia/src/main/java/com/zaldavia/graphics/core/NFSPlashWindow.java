package com.zaldavia.graphics.core;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Class to create/manage splash window for booting the app
 *
 */
public class NFSPlashWindow {
	/**
	 * SPLASH_MAX ticks of 100 ms, so the splash shows for about 1.5 s.
	 */
	public final int SPLASH_MAX = 15;
	public int splashPos = 0;

	/**
	 * Given a Display object, this constructor creates a Shell containing an image for the splash window.
	 *
	 * @param display
	 */
	public NFSPlashWindow(Display display) {
		// --- Create the splash window ---
		final Shell shell = new Shell(SWT.ON_TOP); // window is displayed above any other
		shell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		shell.setLayout(new GridLayout(1, false));
		Composite me = new Composite(shell, SWT.BORDER);
		me.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
		me.setLayout(new GridLayout(1, false));
		InputStream in;

		// Create NF-Logo1 graphic image
		in = NFApp.class.getResourceAsStream("/com/zaldavia/graphics/core/NF-Logo1.1_small.jpg");
		final Image ferret_logo1 = new Image(me.getDisplay(), in);
		// Scaled to exactly 300x150, whatever the source aspect ratio.
		final Image ferret_logo1_scaled = new Image(me.getDisplay(), ferret_logo1.getImageData().scaledTo(300, 150));
		Label logo1Label = new Label(me, SWT.NONE);
		logo1Label.setImage(ferret_logo1_scaled);
		logo1Label.setSize(300, 150);

		// Add tagline text
		Text copyright = new Text(me, SWT.CENTER | SWT.READ_ONLY | SWT.MULTI);
		copyright.setLayoutData(new GridData(SWT.CENTER, SWT.DEFAULT, false, false));
		copyright.setText("Embeddable, Java-based IP topology discovery");
		copyright.setSize(copyright.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Create NF-Logo2 graphic image
		in = NFApp.class.getResourceAsStream("/com/zaldavia/graphics/core/NF-Logo.2.1_small.jpg");
		final Image ferret_logo2 = new Image(me.getDisplay(), in);
		final Image ferret_logo2_scaled = new Image(me.getDisplay(), ferret_logo2.getImageData().scaledTo(300, 150));
		Label logo2Label = new Label(me, SWT.NONE);
		logo2Label.setImage(ferret_logo2_scaled);
		logo2Label.setSize(300, 150);

		shell.pack();

		// Get the bounds of the splash screen and the display and determine the X,Y values to place the splash
		// in the middle of the display
		Rectangle splashRect = shell.getBounds();
		Rectangle displayRect = display.getBounds();
		// Centres the splash, e.g. display 1920 wide and splash 400 gives x = (1920 - 400) / 2 =
		// 760.
		int x = (displayRect.width - splashRect.width) / 2;
		int y = (displayRect.height - splashRect.height) / 2;
		shell.setLocation(x, y);

		// === Open the splash window ===
		shell.open();

		// === Close the splash after SPLASH_MAX ticks of 100 ms ===
		display.asyncExec(new Runnable() {
			// Runs on the UI thread through asyncExec, so events are not dispatched while it
			// sleeps.
			public void run() {
				// splashPos reaches SPLASH_MAX only inside this runnable, which is what ends the
				// wait loop below.
				splashPos = 0;
				while (splashPos < SPLASH_MAX) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					splashPos++;
				}
				shell.close();
				ferret_logo1_scaled.dispose();
				ferret_logo1.dispose();
				ferret_logo2_scaled.dispose();
				ferret_logo2.dispose();
			}
		});

		// Dispatch events until the splash counter reaches SPLASH_MAX
		while (splashPos != SPLASH_MAX) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
