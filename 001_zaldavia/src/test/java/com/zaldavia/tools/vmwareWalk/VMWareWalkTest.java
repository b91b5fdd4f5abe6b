/*
 * Runs the VMWareWalk command-line tool against VCenter servers started on loopback addresses from
 * one inventory file, and checks the dump and CSV files it writes. One temporary directory holds
 * the inventory, the config each test writes and every output, and the JVM trust store properties
 * are set once before any walk. walk rewrites the config, captures standard output while main runs
 * and restores it afterwards. The last test also reads configs directly through
 * AtiVMWareWalkDefinition to check address expansion and included rules.
 */
package com.zaldavia.tools.vmwareWalk;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.VCenter;

/** VMWareWalk run as a user runs it, against the vCenter stand-in on 127.0.0.1 and 127.0.0.2. */
class VMWareWalkTest {
	@TempDir
	static Path dir;
	static VCenter vcenter;

	@BeforeAll
	static void start() throws Exception {
		Path inventory = dir.resolve("inventory.txt");
		// The two web01 machines sit in different folders, and only esx1 carries a vm reference,
		// which the CSV later counts as 1.
		Files.writeString(inventory, String.join("\n",
				"Folder group-d1 Datacenters -",
				"Datacenter datacenter-2 Lab group-d1",
				"Folder group-h4 host datacenter-2",
				"Folder group-v5 vm datacenter-2",
				"HostSystem host-10 esx1 group-h4",
				"HostSystem host-11 esx2 group-h4",
				"VirtualMachine vm-20 web01 group-v5",
				"Folder group-v6 old group-v5",
				"VirtualMachine vm-21 web01 group-v6",
				"= host-10 summary HostListSummary rebootRequired=false managementServerIp=10.9.0.1",
				"= host-10 vm ArrayOfManagedObjectReference vm-20",
				"= host-11 summary HostListSummary rebootRequired=true managementServerIp=10.9.0.2",
				"= vm-20 guest GuestInfo guestState=running hostName=web01",
				"= vm-21 guest GuestInfo guestState=stopped hostName=web01",
				""));
		vcenter = new VCenter(inventory.toFile(), "admin", "secret");
		// Both addresses are served from the same inventory, so the two-address CSV gets the same
		// host rows for each.
		vcenter.start("127.0.0.1", "127.0.0.2");
		// The walk trusts the stand-in's certificate as a user does: through the JVM's trust store.
		System.setProperty("javax.net.ssl.trustStore", vcenter.trustStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
	}

	@AfterAll
	static void stop() {
		vcenter.stop();
	}

	/** Writes the config, runs the walk's main and returns what it printed. */
	static String walk(String config, String password, String... addresses) throws Exception {
		Path file = dir.resolve("walk.cfg");
		// %DIR% becomes the temporary directory, so the output lands where the tests read it.
		Files.writeString(file, config.replace("%DIR%", dir.toString()));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.setOut changes a process-wide stream, so the finally restores it even when main
		// throws.
		System.setOut(new PrintStream(printed, true));
		try {
			// Only the first extra address is passed; with none, main gets just the config path,
			// user and password.
			String[] args = addresses.length == 0 ? new String[] { file.toString(), "admin", password }
					: new String[] { file.toString(), "admin", password, addresses[0] };
			VMWareWalk.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/**
	 * Shared tail of the CSV configs, each test prepending its own ADDRESSES line; output goes to
	 * the file name prefix plus the walked type, walk_HostSystem.csv.
	 */
	static final String CSV = String.join("\n",
			"OUTPUT DIRECTORY %DIR%",
			"OUTPUT FILENAME walk_",
			"OUTPUT TYPE CSV",
			"OUTPUT FIELD HostListSummary.managementServerIp Management IP",
			"OUTPUT FIELD getVms() VMs",
			"WALK HostSystem",
			"METHOD EQUALS getParent",
			"");

	@Test
	void dumpWalkOfTwoTypes() throws Exception {
		walk(String.join("\n", "ADDRESSES 127.0.0.1", "OUTPUT DIRECTORY %DIR%", "OUTPUT FILENAME dump_", "OUTPUT TYPE DUMP",
				"WALK HostSystem", "WALK VirtualMachine", "METHOD EQUALS getParent", ""), "secret");
		// DUMP output is one file per address: the prefix plus the address, dump_127.0.0.1.txt.
		String dump = Files.readString(dir.resolve("dump_127.0.0.1.txt"));
		assertTrue(dump.startsWith("Walking 2 types: [HostSystem, VirtualMachine]\nWalking: HostSystem\nHostSystem : esx1\n"), dump);
		assertTrue(dump.contains("      managementServerIp : 10.9.0.1\n"), dump);
		assertTrue(dump.contains("   VirtualMachine[] 1 - getVms()\n      VirtualMachine : web01\n"), dump);
		assertTrue(dump.contains("\nHostSystem : esx2\n"), dump);
		assertTrue(dump.contains("\nWalking: VirtualMachine\nVirtualMachine : web01\n"), dump);
		assertTrue(dump.contains("      guestState : running\n"), dump);
		// the second web01, in another folder, is walked too
		assertTrue(dump.contains("      guestState : stopped\n"), dump);
	}

	@Test
	void csvWalkOverTwoAddresses() throws Exception {
		walk("ADDRESSES 127.0.0.1,127.0.0.2\n" + CSV, "secret");
		// Rows run by address, then by host; esx2 has no vm reference, so its VMs field is empty
		// while esx1's is 1.
		assertEquals(String.join("\n",
				"IP,HostSystem,Management IP,VMs",
				"127.0.0.1,esx1,10.9.0.1,1",
				"127.0.0.1,esx2,10.9.0.2,",
				"127.0.0.2,esx1,10.9.0.1,1",
				"127.0.0.2,esx2,10.9.0.2,", ""), Files.readString(dir.resolve("walk_HostSystem.csv")));
	}

	@Test
	void aWrongPasswordWritesNoRows() throws Exception {
		// Each CSV test rewrites walk_HostSystem.csv, so a header-only file shows this failed
		// login added no rows.
		String printed = walk("ADDRESSES 127.0.0.1\n" + CSV, "wrong");
		assertTrue(printed.contains("Invalid login for: 127.0.0.1"), printed);
		assertEquals("IP,HostSystem,Management IP,VMs\n", Files.readString(dir.resolve("walk_HostSystem.csv")));
	}

	@Test
	void aServerWithAnUntrustedCertificateGetsNoLogin() throws Exception {
		VCenter other = new VCenter(dir.resolve("inventory.txt").toFile(), "admin", "secret");
		other.start("127.0.0.4");
		try {
			walk("ADDRESSES 127.0.0.4\n" + CSV, "secret");
		} finally {
			other.stop();
		}
		assertEquals("IP,HostSystem,Management IP,VMs\n", Files.readString(dir.resolve("walk_HostSystem.csv")));
	}

	@Test
	void debugNoSIMakesNoConnection() throws Exception {
		// nothing listens on 127.0.0.3
		String printed = walk("ADDRESSES 127.0.0.3\nDEBUG noSI\n" + CSV, "secret");
		assertFalse(printed.contains("connect"), printed);
		// With no connection made, the only row is "Walk for:" plus the address, padded with empty
		// fields to the header's four columns.
		assertEquals("IP,HostSystem,Management IP,VMs\nWalk for: 127.0.0.3,,,\n", Files.readString(dir.resolve("walk_HostSystem.csv")));
	}

	@Test
	void addressesIncludeAndExclusionRules() throws Exception {
		Path included = dir.resolve("included.cfg");
		Files.writeString(included, "FIELD EQUALS rebootRequired IGNORE\nMETHOD CONTAINS Vms\n");
		Files.writeString(dir.resolve("rules.cfg"), "INCLUDE " + included + "\nADDRESSES 127.0.0.0/30\nWALK HostSystem\n");
		AtiVMWareWalkDefinition def = AtiVMWareWalkDefinition.readConfigFile(dir.resolve("rules.cfg").toString());
		assertEquals("[127.0.0.1, 127.0.0.2]", def.addresses.toString());
		// An address given as the extra argument replaces the file's ADDRESSES list, and a
		// malformed one makes readConfigFile return null.
		assertEquals("[10.1.0.5]", AtiVMWareWalkDefinition.readConfigFile(dir.resolve("rules.cfg").toString(), "10.1.0.5").addresses.toString());
		assertNull(AtiVMWareWalkDefinition.readConfigFile(dir.resolve("rules.cfg").toString(), "10.1.0/99"));

		// With no OUTPUT TYPE the walk writes the dump form, named rules_ plus the address.
		walk(String.join("\n", "INCLUDE " + included, "ADDRESSES 127.0.0.1", "OUTPUT DIRECTORY %DIR%", "OUTPUT FILENAME rules_",
				"WALK HostSystem", "METHOD EQUALS getParent", ""), "secret");
		String dump = Files.readString(dir.resolve("rules_127.0.0.1.txt"));
		assertTrue(dump.contains("managementServerIp : 10.9.0.1"), dump);
		// The included rules drop the rebootRequired field and every method whose name contains
		// Vms, so getVms() is not walked.
		assertFalse(dump.contains("rebootRequired"), dump);
		assertFalse(dump.contains("getVms()"), dump);
	}
}
