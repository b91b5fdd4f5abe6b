/*
 * Puts an existing composite into its own shell: the constructor takes the main app's display,
 * then openWindow builds the shell, reparents the composite, sizes the shell to fit and opens it.
 */
package com.zaldavia.graphics.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class NFCompositeHolder extends NFApp {
	Composite composite;
	
	public NFCompositeHolder(NFApp mainApp, Composite c) {
		setMainApp(mainApp);
		composite = c;
		openWindow();
	}
	
	public void openWindow() {
		super.openWindow();
		configureShell();
		// Sized after configureShell reparents the composite, so the preferred size includes it.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	    shell.open();    
	    doEventLoop();
	}
	
	public String appName() {
		return "???";
	}
	
	public void configureShell() {
		super.configureShell();
		composite.setParent(shell);
	}
}
