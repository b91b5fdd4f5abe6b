/*
 * Separate window that runs a discovery for one config and shows its progress and error messages
 * in a read-only text area. openWindow builds the shell and then blocks in the event loop.
 * startDiscovery writes the defaults and the user config into a temp file, parses it into
 * properties and starts an asynchronous discovery that reports back through the callbacks here.
 * updateOutput posts each append through display.asyncExec so that it runs on the display thread.
 * It drops messages once discovery is null, which happens after Stop, closing the shell or
 * completion.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.core.message.AtiLoggingInterface;
import com.zaldavia.discovery.addressDiscovery.AtiIPDPingSpec;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDExternalInterface;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFWidgetUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DiscoveryRunner extends NFApp implements
SelectionListener,
AtiIPDExternalInterface,
AtiLoggingInterface
{
	ConfigManager configManager;
	File rootDir;
	String defaults;
	String userConfig;
	String userConfigName;
	Composite me;
	Button stop;
	Button formatLog;
	Button openLog;
	Button openFormatted;
	Text output;
	AtiIPDDiscovery discovery;

	public DiscoveryRunner(ConfigManager mainApp, File rootDir, String defaults, String userConfig,
												 String configName)
	{
		setMainApp(mainApp);
		// mainApp is already typed ConfigManager, so this check fails only for null; a null
		// manager leaves the log buttons unbuilt.
		if (mainApp instanceof ConfigManager)
			configManager = mainApp;
		this.rootDir = rootDir;
		this.defaults = defaults;
		this.userConfig = userConfig;
		userConfigName = configName;
	} // DiscoveryRunner()

	public void openWindow()
	{
		super.openWindow();
		configureShell();
		// The shell is sized to its computed preferred size, which includes the 1000x700 hint on
		// the content.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.open();
		doEventLoop();
	} // openWindow()

	/**
	 * Stopping and clearing discovery makes any callbacks that arrive after the close drop their
	 * output.
	 */
	public void shellClosed(ShellEvent e)
	{
		stopDiscovery();
		discovery = null;
	} // shellClosed()

	public String appName()
	{
		return "NF Discovery Runner - " + userConfigName;
	} // appName()

	public void configureShell()
	{
		super.configureShell();

		me = new Composite(shell, SWT.NONE);

		GridData data = new GridData(1000, 700);
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		me.setLayoutData(data);
		me.setLayout(new GridLayout(1, false));

		constructWidgets();
	} // configureShell()

	private void constructWidgets()
	{
		Composite header = new Composite(me, SWT.NONE);
		header.setLayout(new RowLayout());

		stop = new Button(header, SWT.PUSH);
		stop.setText("Stop");
		stop.addSelectionListener(this);

		// The log buttons call configManager, so they are created only when one exists; otherwise
		// their fields stay null and never equal an event widget.
		if (configManager != null)
		{
			formatLog = new Button(header, SWT.PUSH);
			formatLog.setText("Format Log");
			formatLog.addSelectionListener(this);

			openLog = new Button(header, SWT.PUSH);
			openLog.setText("Open Log");
			openLog.addSelectionListener(this);

			openFormatted = new Button(header, SWT.PUSH);
			openFormatted.setText("Open Formatted");
			openFormatted.addSelectionListener(this);
		} // if we have a config manager for log stuff

		// Fixed-width font so columns in the messages line up.
		output = new Text(me, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		output.setLayoutData (new GridData(GridData.FILL, GridData.FILL, true, true));
		output.setFont(NFWidgetUtils.fontFixed());
	} // constructWidgets()

	public void widgetSelected(SelectionEvent e)
	{
		if (e.widget == stop)
			stopDiscovery();
		else if (e.widget == formatLog)
			configManager.formatLog();
		else if (e.widget == openLog)
			configManager.openLog();
		else if (e.widget == openFormatted)
			configManager.openLogFormatted();
	} // widgetSelected()

	private AtiProperties getProperties()
	{
		// create a temp file that we can read configs from
    String tempDir = System.getProperty("java.io.tmpdir");
		// The file name carries this object's hash code, and deleteOnExit removes the file only
		// when the JVM exits.
		File temp = new File(new File(tempDir), "discoveryRunner_" + hashCode());

		temp.deleteOnExit();

		AtiProperties p = new AtiProperties();

		// write the config to the temp file
		BufferedWriter b = null;
		try
		{
			b = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp)));
			b.write(defaults);
			b.newLine();
			// Two blank lines separate the defaults from the user config, which follows them in
			// the file.
			b.newLine();
			b.write(userConfig);
			// The writer must be closed before parsing, or buffered text may not yet be in the
			// file.
			b.close();
		} // try
		catch (Exception e)
		{
			if (b != null) try { b.close(); } catch (Exception e2) {}
			// A write failure still returns properties, just empty ones, and the discovery starts
			// with them once the user is told.
			configManager.error("Unable to write the config, running without it: " + e);
			return new AtiProperties(); // just send back empty properties
		} // catch

		// read config from temp file into properties
		AtiProperties.parseConfigFile(temp, p);

		return p;
	} // getProperties()

	public void startDiscovery()
	{
		try
		{
			AtiProperties p = getProperties();
			discovery = new AtiIPDDiscovery();
			discovery.registerExternalInterface(this);
			// Runs in the background from the root directory, with the parsed properties as a
			// plain map; progress returns through the callbacks below.
			discovery.executeAsync(rootDir.getAbsolutePath(), "config", p.getProperties());
		} // try
		catch (Exception e)
		{
			e.printStackTrace();
		} // catch
	} // startDiscovery()

	private void stopDiscovery()
	{
		// The null check makes repeated calls, for example Stop and then closing the shell,
		// harmless.
		if (discovery != null)
		{
			discovery.stopNow();
			discovery = null;
		} // if we are running
	} // stopDiscovery()

	//=================== discovery external interface ==================
	public void debugMessage(String address, String message)
	{
	} // debugMessage()

	public void basicDiscoveryComplete(HashMap<String,Object> skippedSubnets)
	{
		updateOutput("\tGot Basic Discovery Complete message\n");
	} // basicDiscoveryComplete()

	public void discoveryComplete(boolean abnormalTermination, int numErrors)
	{
		updateOutput("\tGot Discovery Complete message\n");
		// discovery is cleared after the message is queued, so the completion line still shows but
		// later messages are dropped.
		discovery = null;
	} // discoveryComplete()

	public void errorMessage(String address, String message, Exception exception)
	{
		updateOutput("e - " + address + " - " + message + "\n");
	} // errorMessage()

	public void shipment(AtiFactoryShipment aShipment){}

	public void pingSpecStarted(AtiIPDPingSpec spec){}

	public void pingSpecCompleted(AtiIPDPingSpec spec, String why){}

	//============= AtiLoggingInterface ============================

	public void progressMessage(String address, String message)
	{
		updateOutput("P - " + address + " - " + message + "\n");
	} // progressMessage()

	private void updateOutput(final String str)
	{
		// output must already exist, since openWindow builds it, before any message is posted.
		if (discovery == null) return;
		display.asyncExec(new Runnable()
		{
			public void run()
			{
				output.append(str);
			} // Runnable.run
		});
	} // updateOutput()

	public String getName()
	{
		return "Discovery Runner";
	} // getName()
} // DiscoveryRunner
