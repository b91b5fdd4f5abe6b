/*
 * Runs a background job in a window and streams its progress into a read-only text area.
 * openWindow builds the shell, starts the thread returned by getWorker and then enters the event
 * loop. The worker reports back through userFeedback and the line-colour methods, which queue
 * their widget changes with display.asyncExec, and finally through finished. Subclasses shape the
 * window by overriding the hook methods such as getWorker, hasStopOption, hasSaveOption,
 * initialOutput, saveWork and the Asynch callbacks. The finishedWork, successfulWork and workSaved
 * flags are read by shellClosed to decide whether closing needs confirmation.
 */
package com.zaldavia.graphics.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public abstract class NFWorkWindow extends NFApp {
	/**
	 * Thread supplied by getWorker; when the subclass supplies none it stays null and no work is
	 * started.
	 */
	public NFWorkThread worker;
	public boolean finishedWork;
	public boolean successfulWork;
	public boolean workSaved = false;
	/**
	 * Content composite under the shell that holds the button header, the optional search widget
	 * and the output area, stacked in one grid column.
	 */
	public Composite me;
	Button stop;
	Button save;
	public StyledText output;
	/**
	 * Set once by the constructor; decides whether constructWidgets adds the search widget.
	 */
	boolean searchWidgets;
	NFSearchWidget searchWidget;
	
	public NFWorkWindow(NFApp mainApp) {
		this(mainApp, false);
	}
	
	public NFWorkWindow(NFApp mainApp, boolean search) {
		setMainApp(mainApp);
		searchWidgets = search;
	}
	
	public void openWindow() {
		super.openWindow();
		configureShell();
		// Sizes the shell to its preferred size, which includes the 1000 by 500 hint set on the
		// content composite.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.open();
		// Search buttons stay disabled while work runs; finished turns them back on.
		disableSearchButtons();
		worker = getWorker();
		if (worker != null)
			worker.start();
		// The worker is started before the event loop because this call then blocks handling user
		// events while the work runs.
		doEventLoop();
	}
	
	public NFWorkThread getWorker() {
		return null;
	}

	public void configureShell() {
		super.configureShell();
		me = new Composite(shell, SWT.NONE);
		GridData data = new GridData(1000, 500);
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
		me.setLayoutData(data);
		me.setLayout(new GridLayout(1, false));
		constructWidgets();
	}
	
	public void configureShellSuper () {
		super.configureShell();
	}
	

	/**
	 * Widgets are created in display order (header buttons, search widget, output) because the
	 * one-column grid stacks children in the order they are added.
	 */
	private void constructWidgets() {
		Composite header = new Composite(me, SWT.NONE);
		header.setLayout(new RowLayout());
		if(hasStopOption()) {
			stop = new Button(header, SWT.PUSH);
			stop.setText("Stop");
			stop.addSelectionListener(this);
		}
		if(hasSaveOption()) {
			save = new Button(header, SWT.PUSH);
			save.setText("Save Database");
			save.addSelectionListener(this);
			// Save starts disabled; finished enables it only when the work succeeded.
			save.setEnabled(false);
		}
		if(searchWidgets) {
			searchWidget = new NFSearchWidget(this, me, wantColorSearch(), wantHighlights());
			searchWidget.constructWidgetsSearch();
		}
		output = new StyledText(me, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		output.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		output.setFont(NFWidgetUtils.fontFixed());
		String init = initialOutput();
		if(init != null){
			output.append(init);
			output.append("\n\n");
		}
		// The output is passed only after it has been created, so the search widget works on this
		// text area.
		if(searchWidgets)
			searchWidget.setText(output);
	}
	
	public boolean wantColorSearch() {
		return true;
	}

	public boolean wantHighlights() {
		return false;
	}
	
	public boolean hasSaveOption() {
		return false;
	}

	public boolean hasStopOption() {
		return true;
	}
	
	public String initialOutput() {
		return null;
	}

	public void widgetSelected(SelectionEvent e) {
		if(e.widget == stop) {
			stop();
		} else if(e.widget == save) {
			saveWork();
		}
	}
	
	public void saveWork() {
	}
	
	/**
	 * Called after a save: greys out Save and sets workSaved so shellClosed stops asking before
	 * closing, then runs workSavedAsynch on the UI thread.
	 */
	public void workSaved() {
		if(hasSaveOption()) {
			asynchButtonEnable(save, false);
			workSaved = true;
			info("Database saved");
		}
		final NFWorkWindow w = this;
		display.asyncExec(new Runnable() {
			public void run() {
				w.workSavedAsynch();
			}
		});
	}
	
	public void workSavedAsynch() {
		
	}
	
	public void stop() {
		worker.stop();
	}
	
	public void userFeedback(String msg) {
		userFeedback(msg, true);
	}
	
	/**
	 * Each coloured variant queues its colour step after the append, and asyncExec runs queued
	 * runnables in order, so the colour lands on the line just written.
	 */
	public void userFeedbackRed(String msg) {
		userFeedback(msg, true);
		lineRed();
	}
	
	public void userFeedbackYellow(String msg) {
		userFeedback(msg, true);
		lineYellow();
	}
	
	public void userFeedbackCyan(String msg) {
		userFeedback(msg, true);
		lineCyan();
	}
	
	public void userFeedbackGreen(String msg) {
		userFeedback(msg, true);
		lineGreen();
	}
	
	/**
	 * Can be called from the worker thread because the append is queued onto the UI thread; the
	 * disposed check drops text that arrives after the window is closed.
	 */
	public void userFeedback(String msg, boolean cr) {
		display.asyncExec(new Runnable() {
			public void run() {
				if(output.isDisposed()) return;
				output.append(msg);
				if(cr)
					output.append("\n");
			}
		});
	}
	
	/**
	 * Records the outcome, writes a coloured summary line, re-enables searching and turns Stop
	 * off; Save is turned on only when work succeeded and a Stop button was built.
	 */
	public void finished(boolean success) {
		finishedWork = true;
		successfulWork = success;
		userFeedback("\nFinished - success: " + success);
		if(success)
			lineGreen();
		else
			lineYellow();
		enableSearchButtons();
		if(stop != null){
			asynchButtonEnable(stop, false);
			if(success)
				if(hasSaveOption()){
					asynchButtonEnable(save, true);
				}
		}
		final NFWorkWindow w = this;
		display.asyncExec(new Runnable() {
			public void run() {
				w.finishedAsynch();
			}
		});
	}
	
	public void finishedAsynch() {
		
	}
	
	public void jumpToBottom() {
		if(output == null) return;
		display.asyncExec(new Runnable() {
			public void run() {
				if(output.isDisposed()) return;
				// Putting the caret on the last character scrolls the view to the end of the text.
				output.setSelection(output.getCharCount()-1);				
			}});	
	}
	
	/**
	 * Setting e.doit to false cancels the close. While work runs the user must confirm, and
	 * confirming also stops the worker; after a successful run with unsaved results the user must
	 * confirm losing them.
	 */
	public void shellClosed(ShellEvent e) {
		if(! finishedWork) {
			boolean reallyClose = reallyClose("Still running - really close?");
			if(! reallyClose) {
				e.doit = false;
			} else {
				stop();
			}
			return;
		}
		if(hasSaveOption() && successfulWork && ! workSaved) {
			boolean reallyClose = reallyClose("Scan finished successfully.  Close and lose results?");
			if(! reallyClose) {
				e.doit = false;
			}
			return;
		}
	}
	
	private void color(final int colorValue) {
		display.asyncExec(new Runnable() {
			public void run() {
				if(output.isDisposed())
					return;
				Color color = display().getSystemColor(colorValue);
				int count = output.getLineCount();
				// Appended text ends with a newline, so the last line is empty and count-2 is the
				// line just written: after "a\nb\n" there are 3 lines and index 1, holding "b", is
				// coloured.
				output.setLineBackground(count-2, 1, color);
			}});
	}
	
	public void lineRed() {
		color(SWT.COLOR_RED);
	}
	
	public void lineYellow() {
		color(SWT.COLOR_YELLOW);
	}
	
	public void lineCyan() {
		color(SWT.COLOR_CYAN);
	}
	
	public void lineGreen() {
		color(SWT.COLOR_GREEN);
	}
	
	public void enableSearchButtons() {
		if(searchWidget == null)
			return;
		searchWidget.enableButtons();
	}
	
	public void disableSearchButtons() {
		if(searchWidget == null)
			return;
		searchWidget.disableButtons();
	}

}
