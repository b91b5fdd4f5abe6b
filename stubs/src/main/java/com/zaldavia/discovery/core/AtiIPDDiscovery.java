/*
 * Stand-in for the discovery engine (AtiIPDDiscovery). A real IP topology discovery, SNMP and ping
 * across a network, is not served by any package and is not rebuilt here: this plain stand-in
 * lets its callers run.
 * - A run (executeAsync) reads <root>/<config dir>/defaults.cfg and the settings it is given, and
 *   on its own thread checks each address of the discovery.addresses setting from this machine:
 *   whether it is reachable and its host name. Each finding is a progress or error line for that
 *   address, also written to <root>/log/discovery.txt; then come basicDiscoveryComplete and
 *   discoveryComplete. stopNow ends a run.
 * - Knit (setWireModel, execute) writes the wire model it is given, under its group name, into
 *   <root>/report/.
 */
package com.zaldavia.discovery.core;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import com.zaldavia.core.message.AtiLoggingInterface;
import com.zaldavia.discovery.message.AtiIPDLogFormatter;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import com.zaldavia.topology.wireModel.WireModel;
import com.zaldavia.topology.wireModel.WireModelGroup;

public class AtiIPDDiscovery {
	static final String REPORT_DIR = "report";
	/** The setting that names the addresses a run works on, separated by commas or spaces. */
	public static final String ADDRESSES = "discovery.addresses";
	/** How long a reachability check waits, in milliseconds. */
	public static final String TIMEOUT = "discovery.timeout";

	WireModel wireModel;
	AtiIPDExternalInterface external;
	volatile boolean stopped = false;
	File logFile;
	int numErrors = 0;

	public AtiIPDDiscovery() {
	}

	public void registerExternalInterface(AtiIPDExternalInterface external) {
		this.external = external;
	}

	/** Starts a run on its own thread and returns at once. */
	public void executeAsync(String rootDir, String configDirName, Properties props) {
		AtiProperties settings = new AtiProperties();
		AtiProperties.parseConfigFile(new File(new File(rootDir, configDirName), "defaults.cfg"), settings);
		settings.getProperties().putAll(props);
		logFile = new File(new File(rootDir, "log"), "discovery.txt");
		Thread thread = new Thread(() -> run(settings.getProperties()), "discovery");
		thread.setDaemon(true);
		thread.start();
	}

	public void stopNow() {
		stopped = true;
	}

	private void run(Properties settings) {
		int timeout = Integer.parseInt(settings.getProperty(TIMEOUT, "1000").trim());
		String addresses = settings.getProperty(ADDRESSES, "").trim();
		if (addresses.isEmpty())
			error("", "no addresses to discover: set " + ADDRESSES, null);
		for (String address : addresses.split("[,\\s]+")) {
			if (stopped || address.isEmpty())
				break;
			progress(address, "checking");
			try {
				InetAddress a = InetAddress.getByName(address);
				long start = System.currentTimeMillis();
				if (a.isReachable(timeout))
					progress(address, "reachable in " + (System.currentTimeMillis() - start) + " ms, name "
							+ a.getCanonicalHostName());
				else
					error(address, "not reachable within " + timeout + " ms", null);
			} catch (Exception e) {
				error(address, "cannot check: " + e.getMessage(), e);
			}
		}
		if (external == null)
			return;
		external.basicDiscoveryComplete(new HashMap<String, Object>());
		external.discoveryComplete(stopped, numErrors);
	}

	private void progress(String address, String message) {
		log(address, "P", message);
		if (external instanceof AtiLoggingInterface && !stopped)
			((AtiLoggingInterface) external).progressMessage(address, message);
	}

	private void error(String address, String message, Exception e) {
		numErrors++;
		log(address, "E", message);
		if (external != null && !stopped)
			external.errorMessage(address, message, e);
	}

	/** Appends "time | address | kind | message" to the log. */
	private synchronized void log(String address, String kind, String message) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String sep = AtiIPDLogFormatter.SEPARATOR;
		try (BufferedWriter out = new BufferedWriter(new FileWriter(logFile, true))) {
			out.write(time + sep + address + sep + kind + sep + message);
			out.newLine();
		} catch (Exception e) {
			// the log folder is missing: the messages still reach the caller
		}
	}

	/** The model a knit writes out. */
	public void setWireModel(WireModel wm) {
		wireModel = wm;
	}

	/**
	 * Runs on the calling thread. With a wire model set (a knit) it writes the model, under its
	 * group name, into <root>/report/.
	 */
	public void execute(String rootDir, String configDirName, String configFileName) {
		if (wireModel == null)
			return;
		String name = "knitted";
		if (wireModel instanceof WireModelGroup && ((WireModelGroup) wireModel).getName() != null)
			name = ((WireModelGroup) wireModel).getName();
		try {
			wireModel.save(new File(new File(rootDir, REPORT_DIR), name + ".dat"));
		} catch (Exception e) {
			System.out.println("Knit failed: " + e);
		}
	}
}
