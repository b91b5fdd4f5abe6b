/*
 * Shows a modal dialog under the application's shell: open() builds the shell with an icon, title
 * and bordered composite, lets the subclass fill that composite through constructWindow, sizes the
 * shell to the result, then runs its own event loop, so it returns only once the shell is
 * disposed, for example through close().
 */
package com.zaldavia.graphics.core;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that follows window conventions.
 */
public abstract class NFDialog extends Dialog {

	public NFApp app;
	public Shell shell;

	public NFDialog(NFApp app, int style) {
		super(app.shell, style);
		this.app = app;
	}

	public NFDialog(NFApp app) {
		this(app, SWT.NONE);
	}

	public void open(String description) {
		Shell parent = app.shell;
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		shell.setLayout(new GridLayout(1, false));

		InputStream in = NFApp.class.getResourceAsStream("/com/zaldavia/graphics/core/NF-Logo.2.1_icon.jpg");
		Image image = new Image(shell.getDisplay(), in);
		shell.setImage(image);

		shell.setText(description);
		Composite me = new Composite(shell, SWT.BORDER);
		me.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT));
		me.setLayout(new GridLayout(1, false));

		constructWindow(me);

		// Sizing comes after constructWindow so the shell fits the subclass's widgets.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.open();

		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * shell is null until open() has run.
	 */
	public void close() {
		shell.close();
	}

	public abstract void constructWindow(Composite me);

	public void widgetDefaultSelected(SelectionEvent event) {
	}
}
