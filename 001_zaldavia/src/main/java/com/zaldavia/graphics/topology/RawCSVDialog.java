/*
 * A dialog that collects which kinds of domain objects to leave out and, on OK, runs
 * AtiIPDCSVChopper over raw.csv in the wire model's directory. constructWindow builds the
 * explanatory text, five exclusion check boxes with Hardware and Miscellaneous checked by default,
 * and the OK and Cancel buttons, both routed to widgetSelected. OK builds the exclusion string,
 * shows the wait cursor during the run and closes the dialog; Cancel just closes it.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.discovery.message.AtiIPDCSVChopper;
import com.zaldavia.graphics.core.NFDialog;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Launches AtiIPDCSVChopper to create 1 file per node
 */
public class RawCSVDialog extends NFDialog implements SelectionListener {

	Button ok;
	Button cancel;
	Button hw;
	Button misc;
	Button vlan;
	Button l3;
	Button ip;

	/**
	 * Both constructors take a WireModelApp, and the cast in prepareRawCSV depends on that.
	 */
	public RawCSVDialog(WireModelApp app,int style) {
		super(app,style);
	} public RawCSVDialog(WireModelApp app) {
		this(app,0);
	}

	/**
	 * Method open.
	 */
	public void open() {
		open("Prepare raw.csv");
	}

	public void constructWindow(Composite me) {

		Text text = new Text(me,SWT.CENTER | SWT.READ_ONLY | SWT.MULTI);
		text.setText("Raw.csv must be in the Wire Model directory.\nA new file will be created for each Node.");
		text.setSize(text.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Group for exclusions
		Group exclude = new Group (me,SWT.BORDER);
		exclude.setLayout(new GridLayout(1,true));
		exclude.setText("Exlcude Types of Domain Objects");

		hw = new Button(exclude,SWT.CHECK);
		hw.setText("Hardware");
		hw.setToolTipText("Exclude all hardware except the Node object");
		hw.setSelection(true);

		misc = new Button(exclude,SWT.CHECK);
		misc.setText("Miscellaneous");
		misc.setToolTipText("Exclude miscellaneous object - mostly Traffic Policer");
		misc.setSelection(true);

		vlan = new Button(exclude,SWT.CHECK);
		vlan.setText("VLAN");		
		vlan.setToolTipText("Exclude VLAN objects");

		l3 = new Button(exclude,SWT.CHECK);
		l3.setText("Layer 3");		
		l3.setToolTipText("Exclude all L3 objects such as MPLS and Routing Protocols");

		ip = new Button(exclude,SWT.CHECK);
		ip.setText("IP Stacks");		
		ip.setToolTipText("Exclude all IP stacks and Virtual IP objects");

		// Composite for Buttons			
		Composite buttons = new Composite(me, SWT.NONE);
		buttons.setLayout (new RowLayout ());
		ok = new Button (buttons, SWT.PUSH);
		ok.setText ("OK");
		ok.setToolTipText("Parse raw.csv into one file per Node");
		ok.addSelectionListener(this);

		cancel = new Button (buttons, SWT.PUSH);
		cancel.setText ("Cancel");
		cancel.addSelectionListener(this);
	}

	/**
	 * Method widgetDefaultSelected.
	 * @param e SelectionEvent
	 */
	public void widgetDefaultSelected(SelectionEvent e) {}

	/**
	 * Method widgetSelected.
	 * @param e SelectionEvent
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == ok) {
			prepareRawCSV();
		} else if (e.widget == cancel) {
			this.close();
		}
	}

	private void prepareRawCSV() {

		// Each checked box adds its keyword followed by a comma, in a fixed order that differs
		// from the on-screen order. For example, Hardware and VLAN checked give "hw,vlan,", and
		// nothing checked gives an empty string.
		String exclude = "";
		if (hw.getSelection()) {
			exclude += "hw,";
		} if (ip.getSelection()) {
			exclude += "ip,";
		} if (l3.getSelection()) {
			exclude += "l3,";
		} if (vlan.getSelection()) {
			exclude += "vlan,";
		} if (misc.getSelection()) {
			exclude += "misc,";
		}
		File dir = ((WireModelApp)app).wireModel.getDirectory();
		app.setWaitCursor();
		// The cursor is reset and the dialog closes either way.
		try {
			// The chopper is given the directory's absolute path and the fixed name raw.csv, which
			// matches the instruction text at the top of the dialog.
			new AtiIPDCSVChopper().execute(dir.getAbsolutePath(),"raw.csv",exclude);
		} catch (Exception e) {
			app.error("Unable to prepare raw.csv: " + e);
		} app.resetCursor();
		close();
	}
}
