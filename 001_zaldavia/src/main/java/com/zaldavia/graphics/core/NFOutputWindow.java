package com.zaldavia.graphics.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Class that creates a simple window that shows text output.
 *
 */
public class NFOutputWindow extends NFApp implements SelectionListener {
	Composite me;
	boolean searchWidgets;
	NFSearchWidget searchWidget;
	StyledText output;
	String text;
	String title;

	/**
	 * Create the window
	 *
	 * @param app
	 *            The main window
	 * @param text
	 *            The text to show in the output window
	 * @param title
	 *            The title of the window
	 */
	public NFOutputWindow(NFApp app, String text, String title) {
		// Search widgets are on by default.
		this(app, text, title, true);
	}

	/**
	 * Fields are set before openWindow because building the window reads text, title and
	 * searchWidgets; appName returns title, which configureShell uses for the window title.
	 */
	public NFOutputWindow(NFApp app, String text, String title, boolean searchWidgets) {
		super();
		this.searchWidgets = searchWidgets;
		setMainApp(app);
		this.text = text;
		this.title = title;
		openWindow();
	}

	@Override
	public void openWindow() {
		super.openWindow();

		configureShell();

		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.open();

		doEventLoop();
	}

	@Override
	public String appName() {
		return title;
	}

	@Override
	public void configureShell() {
		super.configureShell(); // set title, min size, and image icon
		me = new Composite(shell, SWT.NULL);
		// Preferred 1000x700 content size; openWindow sizes the shell from it.
		GridData shellGrid = new GridData(1000, 700);
		shellGrid.horizontalAlignment = SWT.FILL;
		shellGrid.grabExcessHorizontalSpace = true;
		shellGrid.verticalAlignment = SWT.FILL;
		shellGrid.grabExcessVerticalSpace = true;
		me.setLayoutData(shellGrid);
		me.setLayout(new GridLayout(1, false));

		constructWidgets(); // all widget creation and event listener assignment
	}

	/**
	 * Responsible for creating all widgets and assigning event listeners to them
	 */
	private void constructWidgets() {
		if (this.searchWidgets) {
			// Created before the output so its rows appear above the text.
			searchWidget = new NFSearchWidget(this, me, false, true);
			searchWidget.constructWidgetsSearch();
		}
		output = new StyledText(me, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		output.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// A fixed-width font keeps column-aligned output aligned.
		output.setFont(NFWidgetUtils.fontFixed());
		output.setText(text);

		// Must follow creation of output: the search widget reads the StyledText on every search.
		if (this.searchWidgets) {
			searchWidget.setText(output);
		}
	}

	// This is called when a button selection event occurred
	@Override
	public void widgetSelected(SelectionEvent e) {

	}

}
