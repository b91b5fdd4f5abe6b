/*
 * Keeps a tree of MIB object records under well-known roots, plus a name-keyed set of textual
 * conventions (TC), and moves them through Java serialization as a whole database, a single branch
 * or the TC set alone. The constructor builds the roots, and reconcileDuplicates copies them into
 * rootsVirtual, the list that lookups, tree walks and imports address by position. Parsed records
 * enter through addRecord, which files each one in several lookup maps and then links it to its
 * parent or puts it on missingParents. reconcileDuplicates then merges same-named siblings and
 * flags sibling id clashes. Loading copies a chosen subset of the stored fields into the live
 * instance.
 */
package com.zaldavia.graphics.tools.ma;

import com.zaldavia.graphics.core.NFDataBase;
import com.zaldavia.graphics.core.NFWorkWindow;

import java.io.File;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Serializable so writeDataFile can write the whole instance; transient fields are left out of the
 * stream, so after a load the live instance keeps its own constructor-built maps for them.
 */
final class MIBDB extends NFDataBase implements Serializable {
	private static final long serialVersionUID = 1;
	
	public static final String NAME_ISO = "iso";
	public static final String NAME_ORG = "org";
	public static final String NAME_DOD = "dod";
	public static final String NAME_INTERNET = "internet";
	public static final String NAME_MGMT = "mgmt";
	public static final String NAME_MIB2 = "mib-2";
	public static final String NAME_EXPERIMENTAL = "experimental";
	public static final String NAME_PRIVATE = "private";
	public static final String NAME_ENTERPRISES = "enterprises";
	public static final String NAME_SNMPV2 = "snmpv2";
	public static final String NAME_SNMPMODULES = "snmpModules";
	public static final String NAME_UNKNOWN = "unknown";
	
	/**
	 * Positions in rootsVirtual. importStuff reads parents by these constants and findRootForOID
	 * uses the same numbers, so they must match the order in which the roots TreeSet sorts the
	 * root records.
	 */
	public static final int INDEX_ISO = 0;
	public static final int INDEX_MGMT = 1;
	public static final int INDEX_EXPERIMENTAL = 2;
	public static final int INDEX_PRIVATE = 3;
	public static final int INDEX_SNMPV2 = 4;
	public static final int INDEX_UNKNOWN = 5;
	
	/**
	 * Id of the unknown root record; it is public and not final, so a change made before
	 * construction alters the id that root gets.
	 */
	public static int UNKNOWN_ROOTID = 99;
	/**
	 * First id handed out by nextUnknownId to placeholder records.
	 */
	private static int UNKNOWN_IDBASE = 1000;
	
	/**
	 * Static, so extensions added by parseIgnoreText or parseIgnoreTextForExtensions stay for the
	 * rest of the process and are shared by every instance.
	 */
	public static HashSet<String> extensionsToIgnore = new HashSet<String>();
	static {
		extensionsToIgnore.add(".csv");
		extensionsToIgnore.add(".dat");
		extensionsToIgnore.add(".doc");
		extensionsToIgnore.add(".docx");
		extensionsToIgnore.add(".gz");
		extensionsToIgnore.add(".htm");
		extensionsToIgnore.add(".html");
		extensionsToIgnore.add(".me");
		extensionsToIgnore.add(".pdf");
		extensionsToIgnore.add(".ppt");
		extensionsToIgnore.add(".pptx");
		extensionsToIgnore.add(".read.me");
		extensionsToIgnore.add(".readme");
		extensionsToIgnore.add(".tar");
		extensionsToIgnore.add(".xls");
		extensionsToIgnore.add(".xlsx");
		extensionsToIgnore.add(".yang");
		extensionsToIgnore.add(".zip");
	}
	
	
	public MIBRecord RECORD_ISO;
	public MIBRecord RECORD_ORG;
	public MIBRecord RECORD_INTERNET;
	public MIBRecord RECORD_MGMT;
	public MIBRecord RECORD_MIB2;
	public MIBRecord RECORD_EXPERIMENTAL;
	public MIBRecord RECORD_PRIVATE;
	public MIBRecord RECORD_SNMPV2;
	public MIBRecord RECORD_SNMPMODULES;
	public MIBRecord RECORD_UNKNOWN;
	
	/**
	 * Stored with the database and copied back by loadDataFile; setMIBOrCreate passes it to each
	 * new MIB entry.
	 */
	public File scanDir = null;

	/**
	 * Set by deleteBranch, importBranch and importTCs; cleared by save and loadDataFile.
	 * Transient, so it always starts false after deserialization.
	 */
	public transient boolean worryAboutSave = false;
	
	/**
	 * Serialized with the instance, but loadDataFile does not copy it, so after a load numbering
	 * continues from this instance's own value.
	 */
	private int UNKNOWN_ID = UNKNOWN_IDBASE;


	/**
	 * Transient: only rootsVirtual carries the root list through a save, and a load leaves this
	 * set as the constructor built it.
	 */
	private transient TreeSet<MIBRecord> roots;
	private ArrayList<MIBRecord> rootsVirtual;
	private TC rootTC;
	private TC noParentTC;
	private HashMap<String, TC> tcs;
	private transient HashMap<String, MIB> mibs;
	
	/**
	 * Keyed by MIBRecord.key(). Lookups build keys as MIB name, dot, variable name, and as a dot
	 * plus the name for standard names, so key() has to yield the same forms for them to hit.
	 */
	private transient HashMap<String, MIBRecord> records;
	/**
	 * Keyed by bare record name, so a later record with the same name replaces the earlier one.
	 */
	private transient HashMap<String, MIBRecord> recordsRFC;
	/**
	 * Records whose parent could not be resolved when added; addRecord only ever appends to it.
	 */
	public transient ArrayList<MIBRecord> missingParents;
	/**
	 * One placeholder record per MIB name, filled by recordForUnknownOrCreate.
	 */
	private transient HashMap<String, MIBRecord> unknowns;
	private transient int numDuplicates;
	private transient int numClashes;
	private transient int numNoParentTCs;
	
	
	/**
	 * Per MIB name, a map from variable name to record; addRecord resolves a parent here before
	 * trying other MIBs.
	 */
	private transient HashMap<String, HashMap<String, MIBRecord>> mibVariables;
	
	
	/**
	 * The maps must exist before the roots are built, and the roots before reconcileDuplicates,
	 * which creates rootsVirtual from them.
	 */
	MIBDB() {
		worryAboutSave = false;
		roots = new TreeSet<MIBRecord>();
		mibs = new HashMap<String, MIB>();
		records = new HashMap<String, MIBRecord>();
		recordsRFC = new HashMap<String, MIBRecord>();
		missingParents = new ArrayList<MIBRecord>();
		unknowns = new HashMap<String, MIBRecord>();
		mibVariables = new HashMap<String, HashMap<String, MIBRecord>>();
		
		roots.add(makeISORecord());
		// The internet record is created but not put in roots; addRecord can still link children
		// whose parent name is internet.
		makeInternetRecord();
		// makeMIB2Record returns the mgmt record with mib-2 already hung under it, so mgmt is what
		// goes into roots here.
		roots.add(makeMIB2Record());
		roots.add(makeExperimentalRecord());
		roots.add(makePrivateRecord());
		roots.add(makeSNMPv2Record());
		roots.add(makeUnknownRecord());
		reconcileDuplicates();
		
		tcs = new HashMap<String, TC>();
		// noParentTC is read from tcs after this call, so it stays null unless generateBaseTCs has
		// put a TC named NO PARENT into tcs.
		rootTC = TC.generateBaseTCs(this);
		noParentTC = tcs.get("NO PARENT");
	}

	// Static utilties
	static boolean isStdName(String name) {
		// Names in this list are resolved against the built-in records instead of a MIB: addRecord
		// does not link records bearing them, and getParent looks them up under a dot-prefixed
		// key.
		if (name == null) return false;
		if (name.equals(NAME_ISO)) return true;
		if (name.equals(NAME_ORG)) return true;
		if (name.equals("iso-identified-organization")) return true;
		if (name.equals(NAME_DOD)) return true;
		if (name.equals(NAME_INTERNET)) return true;
		if (name.equals(NAME_MGMT)) return true;
		if (name.equals(NAME_MIB2)) return true;
		if (name.equals(NAME_PRIVATE)) return true;
		if (name.equals(NAME_ENTERPRISES)) return true;
		if (name.equals(NAME_EXPERIMENTAL)) return true;
		if (name.equals(NAME_SNMPV2)) return true;
		if (name.equals(NAME_SNMPMODULES)) return true;
		if (name.equals(NAME_UNKNOWN)) return true;
		return false;
	}
	
	static String mgmtRecordName() { return NAME_MGMT; }
	static String mib2RecordName() { return NAME_MIB2; }
	static String privateRecordName() { return NAME_PRIVATE; }
	static String experimentalRecordName() { return NAME_EXPERIMENTAL; }
	static String unknownRecordName() { return NAME_UNKNOWN; }
	static String isoRecordName() { return NAME_ISO; }
	static String orgRecordName() { return NAME_ORG; }
	static String snmpv2RecordName() { return NAME_SNMPV2; }
	static String snmpModulesName() { return NAME_SNMPMODULES; }

	
	int nextUnknownId() {
		// Post-increment: on a fresh instance the first call returns 1000 and the next 1001.
		int temp = UNKNOWN_ID;
		UNKNOWN_ID++;
		return temp;
	}

	// Hook up primary or well known roots records
	private MIBRecord makeISORecord() {
		// Each make method returns at once when its RECORD_ field is already set, so later calls
		// hand back the existing record instead of building a new one; loadDataFile depends on
		// this for the snmpv2 root.
		if (RECORD_ISO != null) return RECORD_ISO;
		
		MIBRecord record = new MIBRecord();
		record.name = NAME_ISO;
		record.id = 1;
		record.oidSetISO();
		record.skeleton = true;
		RECORD_ISO = record;
		
		MIBRecord orgRecord = new MIBRecord();
		orgRecord.name = NAME_ORG;
		orgRecord.id = 3;
		orgRecord.skeleton = true;
		orgRecord.oidSetORG();
		RECORD_ORG = orgRecord;
		// org hangs under iso rather than being a root of its own.
		RECORD_ISO.addChild(orgRecord);
		
		return record;
	}
	

	private MIBRecord makeInternetRecord() {
		if (RECORD_INTERNET != null) return RECORD_INTERNET;
		
		MIBRecord record = new MIBRecord();
		record.name = NAME_INTERNET;
		record.id = 1;
		record.oidSetINTERNET();
		record.skeleton = true;
		RECORD_INTERNET = record;
		return record;
	}
	

	private MIBRecord makeMIB2Record() {
		// On the first call this builds both records and returns mgmt, not mib-2.
		if (RECORD_MIB2 != null) return RECORD_MIB2;
		
		MIBRecord record = new MIBRecord();
		record.name = NAME_MGMT;
		record.id = 2;
		record.oidSetMGMT();
		record.skeleton = true;
		RECORD_MGMT = record;
		
		MIBRecord mib2Record = new MIBRecord();
		mib2Record.name = NAME_MIB2;
		mib2Record.id = 1;
		mib2Record.skeleton = true;
		mib2Record.oidSetMIB2();
		RECORD_MIB2 = mib2Record;
		
		RECORD_MGMT.addChild(mib2Record);
		
		return record;
	}
	

	private MIBRecord makeExperimentalRecord() {
		if (RECORD_EXPERIMENTAL != null) return RECORD_EXPERIMENTAL;
		
		MIBRecord record = new MIBRecord();
		record.name = NAME_EXPERIMENTAL;
		record.id = 3;
		record.oidSetEXPERIMENTAL();
		record.skeleton = true;
		RECORD_EXPERIMENTAL = record;
		
		return record;
	}
	

	private MIBRecord makePrivateRecord() {
		if (RECORD_PRIVATE != null) return RECORD_PRIVATE;
		
		MIBRecord record = new MIBRecord();
		record.name = NAME_PRIVATE;
		record.id = 4;
		record.oidSetPRIVATE();
		record.skeleton = true;
		RECORD_PRIVATE = record;
		return record;
	}
	

	private MIBRecord makeSNMPv2Record() {
		if (RECORD_SNMPV2 != null) return RECORD_SNMPV2;
		
		MIBRecord record = new MIBRecord();
		record.name = NAME_SNMPV2;
		record.id = 6;
		record.oidSetSNMPV2();
		record.skeleton = true;
		RECORD_SNMPV2 = record;
		
		MIBRecord modulesRecord = new MIBRecord();
		modulesRecord.name = NAME_SNMPMODULES;
		modulesRecord.id = 3;
		modulesRecord.oidSetSNMPMODULES();
		modulesRecord.skeleton = true;
		RECORD_SNMPMODULES = modulesRecord;
		
		// snmpModules hangs under snmpv2, so parents named snmpModules resolve below that root.
		RECORD_SNMPV2.addChild(modulesRecord);
		
		return record;
	}

	
	private MIBRecord makeUnknownRecord() {
		if (RECORD_UNKNOWN != null) return RECORD_UNKNOWN;
		
		// Unlike the other built-in records this one is not marked skeleton.
		MIBRecord record = new MIBRecord();
		record.name = NAME_UNKNOWN;
		record.id = UNKNOWN_ROOTID;
		record.oidSetUNKNOWN();
		RECORD_UNKNOWN = record;
		
		return record;
	}
	

	
	
	
	boolean isEmpty() {
		// Always false, so needsSaving comes down to worryAboutSave alone.
		return false;
	}

	
	
	boolean needsSaving() {
		if (isEmpty()) return false;
		return worryAboutSave;
	}
	
	
	/**
	 * Creates at most one placeholder per MIB name, keyed by the MIB of the record whose parent is
	 * missing, and hangs it under the unknown root by name. Its description names only the missing
	 * parent of the first record seen: if two records of the same MIB lack parents P and Q, both
	 * get the placeholder that mentions P. The placeholder is not passed to addRecord here.
	 */
	MIBRecord recordForUnknownOrCreate(MIBRecord unknown) {
		MIBRecord res = unknowns.get(unknown.mibName());
		if (res == null) {
			res = new MIBRecord();
			res.name = unknown.mibName();
			setMIBOrCreate(res, unknown.mibName(), unknown.mibFileName(), unknown.mib().file);
			
			// auto make all unknowns under the "unknown" root
			res.parentName = unknownRecordName();
		
			res.id = nextUnknownId();
			
			res.skeleton = true;
			
			res.description = "Missing parent is: " + unknown.parentName;
			if (unknown.parentMIB != null) {
				res.description += " from MIB: " + unknown.parentMIB;
			}
			
			unknowns.put(unknown.mibName(), res);
		}
		return res;
	}
	
	/**
	 * Returns the stored record with the same key, which may be a different instance when a later
	 * addRecord replaced it.
	 */
	MIBRecord getRecord(MIBRecord r) {
		if (r == null) return null;
		return records.get(r.key());
	}
	
	MIBRecord getRecord(String MIBName, String varName) {
		if (MIBName == null || varName == null) return null;
		return records.get(MIBName + "." + varName);
	}

	/**
	 * Standard names are looked up as a dot plus the name, ignoring MIBName; other names need the
	 * MIB-qualified key.
	 */
	MIBRecord getParent(String MIBName, String varName) {
		if (varName == null) return null;
		if (isStdName(varName)) {
			return records.get("." + varName);
		}
		return records.get(MIBName + "." + varName);
	}
	
	MIBRecord getParentFromRFC(String varName) {
		if (varName == null) return null;
		return recordsRFC.get(varName);
	}
	
	/**
	 * Files r in records, optionally recordsRFC, and its MIB's variable map, then tries to link it
	 * to a parent. Standard-named records are filed but never linked. The parent is sought among
	 * the built-in records for standard names, otherwise in the same MIB, then under parentMIB,
	 * then by bare name in recordsRFC. A standard parent name with no branch below, such as dod or
	 * mgmt, leaves p null and the record lands on missingParents.
	 */
	void addRecord(MIBRecord r, boolean inRFC) {

		
		if (r == null) return;
		
		// A duplicate key replaces the earlier map entry, but both records can still end up linked
		// in the tree; reconcileDuplicates merges such siblings later.
		records.put(r.key(), r);
		// Names beginning with ieee are also made findable by bare name, as if they came from an
		// RFC.
		if (inRFC || r.name.startsWith("ieee")) {
			recordsRFC.put(r.name, r);
		}

		HashMap<String, MIBRecord> mib = recordsForMIB(r.mibName());
		mib.put(r.name, r);
		if (isStdName(r.name)) return;
		
		// A record with no parent name at all is listed and not linked.
		if (r.parentName == null) {
			missingParents.add(r);
			return;
		}
			
		MIBRecord p = null;
		if (isStdName(r.parentName)) {
			if (r.parentName.equals(NAME_ISO) || r.parentName.equals("1")) {
				p = RECORD_ISO;
			}
			else if (r.parentName.equals(NAME_ORG) || r.parentName.equals("iso-identified-organization")) {
				p = RECORD_ORG;
			}
			else if (r.parentName.equals(NAME_INTERNET)) {
				p = RECORD_INTERNET;
			}
			else if (r.parentName.equals(NAME_MIB2)) {
				p = RECORD_MIB2;
			}
			else if (r.parentName.equals(NAME_EXPERIMENTAL)) {
				p = RECORD_EXPERIMENTAL;
			}
			else if (r.parentName.equals(NAME_PRIVATE)) {
				p = RECORD_PRIVATE;
			}
			else if (r.parentName.equals(NAME_UNKNOWN)) {
				p = RECORD_UNKNOWN;
			}
			else if (r.parentName.equals(NAME_SNMPMODULES)) {
				p = RECORD_SNMPMODULES;
			}
			else if (r.parentName.equals(NAME_SNMPV2)) {
				p = RECORD_SNMPV2;
			}
			
		}
		else {
			p = mib.get(r.parentName);  // find parent
			// With no match in the same MIB and no parentMIB, the record stays unlinked here; the
			// scanner adds it to missingParents if its module does not define the parent.
			if (p == null && r.parentMIB == null) return;
			if (p == null && r.parentMIB != null) {
				p = records.get(r.parentMIB + "." + r.parentName);
			}
			if (p == null) {
				p = recordsRFC.get(r.parentName);
			}
		}
		
		if (p != null) {
			p.addChild(r);
			// The prune flag is passed down only at the moment of linking, so a child linked
			// before its parent was pruned keeps its own flag.
			if (p.prune) r.prune = true; //parent pruned, so mark all children as prune
		}
		else {
			missingParents.add(r);
		}
		
	}
	
	/**
	 * Creates the per-MIB map on first use, so the result is never null.
	 */
	private HashMap<String, MIBRecord> recordsForMIB(String MIBName) {
		HashMap<String, MIBRecord> res = mibVariables.get(MIBName);
		if (res == null) {
			res = new HashMap<String, MIBRecord>();
			mibVariables.put(MIBName, res);
		}
		return res;
	}
	
	Iterator<MIBRecord> roots() {
		return roots.iterator();
	}
	
	Iterator<MIBRecord> rootsVirtual() {
		return rootsVirtual.iterator();
	}
	
	/**
	 * Null-safe because roots is transient; rootsVirtual() and rootVirtual() have no such check.
	 */
	int numRoots() {
		if (roots == null) return 0;
		return roots.size();
	}
	
	int numRootsVirtual() {
		if (rootsVirtual == null) return 0;
		return rootsVirtual.size();
	}
	
	MIBRecord rootVirtual(int index) {
		return rootsVirtual.get(index);
	}
	
	
	@Override
	public void save() throws Exception {
		worryAboutSave = false;
		saveWithNoFileNotSupported();
	}

	@Override
	public void writeDataFile(ObjectOutputStream objectStream) throws Exception {
		objectStream.writeObject("db");
		objectStream.writeObject(this);
		
	}
	
	
	@Override
	public void load() throws Exception {
		loadWithNoFileNotSupported();
	}
	
	@Override
	public void loadDataFile(ObjectInputStream objectStream ) throws Exception {
		try {
			Object o = objectStream.readObject();
			if (!(o instanceof String) || !((String)o).equals("db")) {
				throw new MIBDBException("File does not contain a database");
			}
			
			o = objectStream.readObject();
			// A class-cast failure here or an I/O error propagates unchanged to the caller.
			MIBDB loadedDB = (MIBDB) o;

			scanDir = loadedDB.scanDir;
			
			// rootsVirtual is not transient, so it is taken from the file
			rootsVirtual = loadedDB.rootsVirtual;
			// Runs before the RECORD_ fields are copied, because a file with five roots holds no
			// snmpv2 record and RECORD_SNMPV2.oidSetSNMPV2() below needs one. The fifth entry
			// (index 4) is taken as the unknown root; the snmpv2 root is inserted at index 4 and
			// unknown moved to index 5, matching INDEX_SNMPV2 and INDEX_UNKNOWN.
			if (rootsVirtual.size() == 5) {
				// Upgrade OLD database snmpv2 merge
				MIBRecord unknown = rootVirtual(4);
				rootsVirtual.remove(4);
				// Returns the snmpv2 record the constructor already built, since RECORD_SNMPV2 is
				// set.
				MIBRecord v2 = makeSNMPv2Record();
				v2.fixUpOldDatabaseForSnmpv2();
				rootsVirtual.add(v2);
				rootsVirtual.add(unknown);
				// Such a file has no snmpv2 records, so the ones inserted here are taken over below.
				loadedDB.RECORD_SNMPV2 = v2;
				loadedDB.RECORD_SNMPMODULES = RECORD_SNMPMODULES;
				
				
			}
			
			// Take over the well known records and reset their OIDs
			RECORD_ISO = loadedDB.RECORD_ISO;
			RECORD_ISO.oidSetISO();
			RECORD_ORG = loadedDB.RECORD_ORG;
			RECORD_ORG.oidSetORG();
			RECORD_MGMT = loadedDB.RECORD_MGMT;
			RECORD_MGMT.oidSetMGMT();
			RECORD_INTERNET = loadedDB.RECORD_INTERNET;
			RECORD_INTERNET.oidSetINTERNET();
			RECORD_MIB2 = loadedDB.RECORD_MIB2;
			RECORD_MIB2.oidSetMIB2();
			RECORD_EXPERIMENTAL = loadedDB.RECORD_EXPERIMENTAL;
			RECORD_EXPERIMENTAL.oidSetEXPERIMENTAL();
			RECORD_PRIVATE = loadedDB.RECORD_PRIVATE;
			RECORD_PRIVATE.oidSetPRIVATE();
			RECORD_SNMPV2 = loadedDB.RECORD_SNMPV2;
			RECORD_SNMPV2.oidSetSNMPV2();
			RECORD_SNMPMODULES = loadedDB.RECORD_SNMPMODULES;
			RECORD_SNMPMODULES.oidSetSNMPMODULES();
			RECORD_UNKNOWN = loadedDB.RECORD_UNKNOWN;
			RECORD_UNKNOWN.oidSetUNKNOWN();
			
			
			rootTC = loadedDB.rootTC;
			noParentTC = loadedDB.noParentTC;
			// The TC map is replaced by the stored one, so TCs registered during construction are
			// dropped unless the stored map holds them too.
			tcs = loadedDB.tcs;
			
			worryAboutSave = false;
		}
		catch (Exception e) {
			throw e;
		}
		
		
	}

	void reconcileDuplicates() {
		reconcileDuplicates(null);
	}
	
	/**
	 * Rebuilds rootsVirtual from roots in sorted order, then merges duplicates per root. A root
	 * with no virtual children is reconciled directly. A root with both virtual and pending
	 * children first has its virtual children added back, so earlier and new children are merged
	 * together. A root with only virtual children is left as is and each child is reconciled
	 * instead.
	 */
	void reconcileDuplicates(NFWorkWindow window) {
		rootsVirtual = new ArrayList<MIBRecord>(numRoots());
		rootsVirtual.addAll(roots);
		
		if (window != null) {
			window.userFeedback("Reconciling duplicates...");
			window.lineCyan();
		}
		
		Iterator<MIBRecord> list = roots();
		while (list.hasNext()) {
			MIBRecord root = list.next();
			MIBRecord[] vChildren = root.childrenVirtual();
			if (vChildren == null) {
				primReconcileDuplicates(root, window);
			}
			else {
				if (root.hasChildren()) {
					for (int x = 0; x < vChildren.length; x++) {
						MIBRecord vChild = vChildren[x];
						root.addChild(vChild);
					}
					primReconcileDuplicates(root, window);
				}
				else {
					for (int x = 0; x < vChildren.length; x++) {
						MIBRecord vChild = vChildren[x];
						primReconcileDuplicates(vChild, window);
					}
				}
			}
		}
	}

	
	
	@SuppressWarnings("unchecked")
	private void primReconcileDuplicates(MIBRecord r, NFWorkWindow window) {
		if (!r.hasChildren()) return;
		
		ArrayList<MIBRecord> newChildren = new ArrayList<MIBRecord>();
		
		Iterator<String> names = r.children().keySet().iterator();
		while (names.hasNext()) {
			String name = names.next();
			ArrayList<MIBRecord> childrenWithSameName = r.children().get(name);
			// An empty name group produces no kept child, so that name disappears from r.
			if (childrenWithSameName == null || childrenWithSameName.isEmpty()) continue;
			
			MIBRecord firstChild =  childrenWithSameName.get(0);
			newChildren.add(firstChild);
			
			boolean reportDups = !firstChild.isInTable();  // Assume noise for any oid that is in a table
			
			String dups = "";
			for (int x = 1; x < childrenWithSameName.size(); x++) {
				MIBRecord child = childrenWithSameName.get(x);
				// Merging only moves children; the duplicate record itself drops out of r's child
				// list.
				firstChild.addAllChildrenFrom(child);
				if (window != null && reportDups) {
					if (dups.length() > 0) dups += ", ";
					dups += child.mibNameOrBlank();
					// Example: ifTable from MIBs A, B and C keeps A's record, reports "Duplicate:
					// ifTable from MIBs: B, C" and adds 2 to numDuplicates.
					numDuplicates++;
				}
			}
			
			if (window != null && dups.length() > 0) {
				window.userFeedback("Duplicate: " + firstChild.name + " from MIBs: " + dups);
			}
		}
		
		// Natural ordering of MIBRecord; the clash check below only compares neighbours, so it
		// relies on this sort placing equal ids next to each other.
		newChildren.sort(null);
		r.replaceChildren(newChildren);
		
		for (int x = 1; x < newChildren.size(); x++) {
			MIBRecord prevChild = newChildren.get(x - 1);
			MIBRecord child = newChildren.get(x);
			// Example: ids 1, 2, 2, 2 give two clashes, and the middle record with id 2 is flagged
			// by both comparisons.
			if (prevChild.id == child.id) {
				prevChild.nameClash = true;
				child.nameClash = true;
				numClashes++;
				if (window != null) {
					window.userFeedback("\tName clash on: " + child.oidCached() + "  "
				                      + prevChild.name + "   " + child.name);
				}
			}
		}
		
		// Recurses over the merged list, so every level below is reconciled once the current one
		// is settled.
		MIBRecord[] recurseList = r.childrenVirtual();
		for (int x = 0; x < recurseList.length; x++) {
			MIBRecord recurse = recurseList[x];
			primReconcileDuplicates(recurse, window);
		}
	}
	
	
	
	

	
	/**
	 * Returns silently if any argument is null. One MIB object exists per name: the file given on
	 * its first use wins, and later calls with another file still link the record to that first
	 * MIB.
	 */
	void setMIBOrCreate(MIBRecord r, String mibName, String fileName,File file) {
		if (r == null || mibName == null || fileName == null || file == null) return;
		MIB m = mibs.get(mibName);
		if (m == null) {
			m = new MIB();
			m.MIBName = mibName;
			m.fileName = fileName;
			m.file = file;
			m.fromFolderSet(scanDir);
			mibs.put(mibName, m);
			System.out.println("Folder: " + m.fromFolder +  " path: " + m.file.getAbsolutePath());
			
		}
		r.setMIB(m);
		
	}
	
	boolean mibExists(String mibName) {
		// An empty name is treated the same as null.
		if (mibName == null) return false;
		if (mibName.length() == 0) return false;
		
		return mibs.containsKey(mibName);
	}

	
	/**
	 * Builds a path of slot positions from the root down. Example: a root at rootsVirtual index 3,
	 * its child at slot 0 and that child's child at slot 2 give "3" + ".0" + ".2", returned as {3,
	 * 0, 2}. A root missing from rootsVirtual contributes -1.
	 */
	int[] treeFor(MIBRecord r) {
		String tree = "";
		MIBRecord current = r;
		do {
			tree = slotIndexFor(current) + tree;
			current = current.parent();
		}
		while (current != null);
		String[] treePieces = tree.split("\\.");
		int[] res = new int[treePieces.length];
		for (int x = 0; x < treePieces.length; x++) {
			res[x] = Integer.parseInt(treePieces[x]);
		}
		return res;
	}
	
	// Returns  x.x where first is root slot, second is level 1 slot
	private String slotIndexFor(MIBRecord r) {
		// A root yields its index with no leading dot; any other record yields a dot plus its
		// position among the parent's virtual children.
		String res = ".";

		MIBRecord parent = r.parent();
		if (parent == null) {
			res = "" + rootsVirtual.indexOf(r);
			return res;
		}
		
		MIBRecord[] children = parent.childrenVirtual();
		for (int x = 0; x < children.length; x++) {
			if (r == children[x]) {
				res += x;
				break;
			}
		}
		return res;
	}
	

	/**
	 * Returns the ancestor directly under the private root on r's parent chain, which is r itself
	 * when its parent is that root. The OID prefix test is done on the cached string, and null is
	 * returned when the chain ends without meeting the private root.
	 */
	MIBRecord vendorFor(MIBRecord r) {

		if (!r.oidCached().startsWith("1.3.6.1.4.1")) return null;
		
		MIBRecord current = r;

		while (true) {
			MIBRecord parent =  current.parent();
			if (parent == null) return null;
			
			if (parent.isRootPrivate()) return current;
			
			current = parent;
		}

	}
	
	
	Iterator<String> mibNames() {
		return mibs.keySet().iterator();
	}
	
	int numMIBs() {
		return mibs.size();
	}
	
	
	// -----------------------------------------------------------------------
	
	
	TC addTC(TC tc) {
		// The first TC registered under a name is kept; on a duplicate the existing one is
		// returned, so callers should use the return value. A TC without a name is neither stored
		// nor returned.
		if (tc.name == null) return null;
		if (tcs.containsKey(tc.name)) {
			return tcs.get(tc.name);
		}
		
		tcs.put(tc.name, tc);
		return tc;
	}
	
	TC tcWithName(String inName) {
		if (inName == null) return null;
		return tcs.get(inName);
	}
	
	/**
	 * Links every TC that has no parent yet to the TC named by its parent name. One without a
	 * parent name is only reported and stays unlinked; one whose parent is not in tcs goes under
	 * noParentTC and is counted.
	 */
	void hookupTCs(NFWorkWindow window) {
		if (window != null) {
			window.userFeedback("\nHooking up TC hierarchy...");
			window.lineCyan();
		}
		
		Iterator<String> tcList = tcs.keySet().iterator();
		while (tcList.hasNext()) {
			String key = tcList.next();
			TC tc = tcs.get(key);
			if (tc == rootTC) continue;
			if (tc.hasParent()) continue;
			if (!tc.hasParentName()) {
				if (window != null) {
					window.userFeedback("\tNo parent name for TC: " + tc.name);
				}
				continue;
			}
			
			TC parent = tcs.get(tc.getParentName());
			if (parent == null) {
				if (window != null) {
					window.userFeedback("\tUnable to find parent: " + tc.getParentName() + " for TC: " + tc.name);
				}
				
				tc.setParent(noParentTC);
				// Never reset in this class, so repeated calls add to the count.
				numNoParentTCs++;
				continue;
			}
			
			tc.setParent(parent);

		}
	}
	
	
	// -----------------------------------------------------------------------
	
	
	String dumpTCs() {
		// Depth-first listing from the children of rootTC, one TC per line as name, syntax and
		// source file, indented with a tab per level; each top-level group ends with blank lines.
		StringBuffer buf = new StringBuffer(10000);
		
		Iterator<TC> roots = rootTC.children().iterator();
		while (roots.hasNext()) {
			TC r = roots.next();
			primDumpTC(buf, r, 0);
		}
		
		return buf.toString();
	}
	
	private void primDumpTC(StringBuffer buf, TC tc, int level) {
		// Keeps rootTC out of the listing should it appear among the children.
		if (tc == rootTC) return;
		
		for (int x = 0; x < level; x++) {
			buf.append("\t");
		}
		
		buf.append(tc.name);
		buf.append(" ");
		buf.append(tc.syntax);
		if (tc.fileName != null && tc.fileName.length() > 0) {
			buf.append("  - from file: ");
			buf.append(tc.fileName);
		}
		buf.append("\n");
		
		if (!tc.hasChildren()) {
			if (level == 0) {
				buf.append("\n\n");
			}
			return;
		}
		
		Iterator<TC> children = tc.children().iterator();
		while (children.hasNext()) {
			TC r = children.next();
			primDumpTC(buf, r, level + 1);
		}
		
		if (level == 0) {
			buf.append("\n\n");
		}
	}
	
	// -----------------------------------------------------------------------
	
	
	void exportBranch(File file, MIBRecord r, boolean includeTCs) throws Exception {
		// r must have a parent, since exportStuff reads the parent's name without a check.
		ArrayList<MIBRecord> list = new ArrayList<MIBRecord>();
		list.add(r);
		if (includeTCs) list.add(r);  // 2 recs = include tcs
		exportStuff(file, list);
	}
	
	/**
	 * A record without a parent (a root) is left in place. The record is not removed from records
	 * or the other lookup maps.
	 */
	void deleteBranch(MIBRecord r) {
		if (!r.hasParent()) return;
		r.parent().removeChild(r);
		// note - we are not removing from the virtual root
		worryAboutSave = true;
	}
	
	int importBranch(File file) throws Exception {
		// The flag is set only when the import returns normally.
		int res = importStuff(file, "branch");
		worryAboutSave = true;
		return res;
	}

	
	// -------------------------------------------------------------------------
	
	void exportTCs(File file) throws Exception {
		exportStuff(file, "tc");
	}
	
	void importTCs(File file) throws Exception {
		importStuff( file, "tc");
		
		// Clear the TC references held by every MIBRecord
		Class<?>[] parms = {MIBRecord.class};
		// getMethod finds public methods only, which is why clearTC is declared public.
		walkTree(this, getClass().getMethod("clearTC", parms));
		
		worryAboutSave = true;
	}
	
	public void clearTC(MIBRecord r) {
		r.tcClear();
	}
	
	// -------------------------------------------------------------------------
	
	
	
	@Override
	public void exportStuff(ObjectOutputStream exportStream,  Object whatToExport) throws Exception { 

		// Stream layouts: "tc", rootTC, noParentTC, tcs; or "branch", parent name, record, then
		// either the TC layout or "done". Any other request writes nothing.
		if ((whatToExport instanceof String) && ((String)whatToExport).equals("tc")) {
			exportStream.writeObject("tc");
			exportStream.writeObject(rootTC);
			exportStream.writeObject(noParentTC);
			exportStream.writeObject(tcs);
			return;
		}
		
		if ((whatToExport instanceof ArrayList<?>)) {
			@SuppressWarnings("unchecked")
			ArrayList<MIBRecord> list = (ArrayList<MIBRecord>) whatToExport; 
			MIBRecord r = list.get(0);
			MIBRecord parent = r.parent();
			// The parent link is cut while the record is written, so serializing the branch does
			// not pull the parent side of the tree in with it, and it is put back right after.
			r.parentSet(null);
			exportStream.writeObject("branch");
			exportStream.writeObject(parent.name);  // Just the name of the parent
			exportStream.writeObject(r);
			r.parentSet(parent);
			if (list.size() == 2) {
				exportStream.writeObject("tc");
				exportStream.writeObject(rootTC);
				exportStream.writeObject(noParentTC);
				exportStream.writeObject(tcs);
			}
			else {
				exportStream.writeObject("done");
			}
			return;
		}
	}
	
	@Override
	public void importStuff(ObjectInputStream importStream,Object whatToImport) throws Exception {
		if ((whatToImport instanceof String) && ((String)whatToImport).equals("tc")) {
			// TC
			try {
				Object o = importStream.readObject();
				if (!(o instanceof String) || !((String)o).equals("tc")) {
					throw new MIBDBException("File does not contain Textual Conventions");
				}
				o = importStream.readObject();
				rootTC.merge((TC)o);
				o = importStream.readObject();
				noParentTC.merge((TC)o);
				
			}
			catch(MIBDBException dbEx) {
				throw dbEx;
				
			}
			catch (Exception e) {
				throw new Exception("Error reading file - perhaps not a TC export?", e);
			}

			return;
		}
		
		// A branch
		if ((whatToImport instanceof String) && ((String)whatToImport).equals("branch")) {
			try {
				Object o = importStream.readObject();
				if (!(o instanceof String) || !((String)o).equals("branch")) {
					throw new MIBDBException("File does not contain a MIB Branch");
				}
				o = importStream.readObject();
				String parentName = (String)o;
				
				o = importStream.readObject();
				MIBRecord branch = (MIBRecord)o;
				
				MIBRecord parent = null;
				// Only experimental, private, iso, snmpv2 and mib-2 are recognised; any other
				// parent name leaves parent null, and insertChild then fails and is reported as
				// the generic branch error.
				if (parentName.equals(NAME_EXPERIMENTAL)) {
					parent = rootsVirtual.get(INDEX_EXPERIMENTAL);
				}
				else if (parentName.equals(NAME_PRIVATE)) {
					parent = rootsVirtual.get(INDEX_PRIVATE);
				}
				else if (parentName.equals(NAME_ISO)) {
					parent = rootsVirtual.get(INDEX_ISO);
				}
				else if (parentName.equals(NAME_SNMPV2)) {
					parent = rootsVirtual.get(INDEX_SNMPV2);
				}
				else if (parentName.equals(NAME_MIB2)) {
					// mib-2 is found as the first virtual child of the mgmt root.
					parent = rootsVirtual.get(INDEX_MGMT);
					parent = parent.childrenVirtual()[0];
				}
				
				branch.parentSet(parent);
				parent.insertChild(branch);
				
				// Is there TC data
				String anyMore = "done";
				// A read failure here, for instance at the end of the stream, is taken to mean
				// "done".
				try {
					o = importStream.readObject();
					anyMore = (String)o;
				}
				catch (Exception e) {}
				if (anyMore.equals("tc")) {
					o = importStream.readObject();
					rootTC.merge((TC)o);
					o = importStream.readObject();
					noParentTC.merge((TC)o);
				}
				
				Class<?>[] parms = {MIBRecord.class};
				// Only the imported branch has its TC references cleared, not the whole tree.
				primWalkTree(this, getClass().getMethod("clearTC", parms), branch);
			}
			catch(MIBDBException dbEx) {
				throw dbEx;
				
			}
			catch (Exception e) {
				throw new Exception("Error reading file - perhaps not a branch export?", e);
			}

		}	
	}

	
	
	// -----------------------------------------------------------------------

	
	int numTCs() {
		// Assumes the NO PARENT TC is in tcs; with an empty map this gives -1.
		return tcs.size() - 1; // NO PARENT TC NOT COUNTED
	}
	
	int numNoParentTCs() {
		return numNoParentTCs;
	}
	
	int numRecords() {
		return records.size();
	}
	
	int numDuplicates() {
		// Counted only when reconcileDuplicates runs with a window, and never reset in this class.
		return numDuplicates;
	}
	
	int numClashes() {
		return numClashes;
	}
	

	/**
	 * Calls method on caller for each record, depth-first over the virtual children of every root
	 * in rootsVirtual order. method must accept a single MIBRecord.
	 */
	void walkTree(Object caller,  Method method) {
		for (int x = 0; x < rootsVirtual.size(); x++) {
			MIBRecord root = rootsVirtual.get(x);
			primWalkTree(caller, method, root);
		}
	}
	
	
	private void primWalkTree(Object caller, Method method, MIBRecord r) {
		
		// The record's children are visited even when the call on the record itself fails.
		callMethod(caller, method, r);
		
		if (!r.hasChildrenVirtual()) {
			return;
		}
		for (int x = 0; x < r.childrenVirtual().length; x++) {
			MIBRecord child = r.childrenVirtual()[x];
			primWalkTree(caller, method,child);
		}
	}
	
	private void callMethod(Object caller, Method method, MIBRecord r) {
		try {
			// Any exception from the invocation, including one thrown by the called method, is
			// dropped here.
			method.invoke(caller, r);
		}
		catch (Exception e) {}
	}
	

	/**
	 * Plain string prefix tests against the cached OIDs, tried in the order mgmt, experimental,
	 * private, snmpv2; anything else falls back to the ISO root at index 0, so the unknown root is
	 * never returned.
	 */
	MIBRecord findRootForOID(String oid) {
		MIBRecord root = null;
		if (oid.startsWith(RECORD_MGMT.oidCached())) {
			root = rootVirtual(1);
		}
		else if (oid.startsWith(RECORD_EXPERIMENTAL.oidCached())) {
			root = rootVirtual(2);
		}
		else if (oid.startsWith(RECORD_PRIVATE.oidCached())) {
			root = rootVirtual(3);
		}
		else if (oid.startsWith(RECORD_SNMPV2.oidCached())) {
			root = rootVirtual(4);
		}
		else {
			root = rootVirtual(0);
		}
		return root;
	}

	/**
	 * Removes each subtree whose OID is listed in the ignore preference. The removed record keeps
	 * its entries in records and the other lookup maps.
	 */
	void stripIgnore(MIBAnalysis nfApp, NFWorkWindow window) {
		if (window != null) {
			window.userFeedbackCyan("\nStripping OID branches to ignore...");
		}
		
		HashSet<String> oidsToIgnore = parseIgnoreText(nfApp.textFromFilePreference(MIBAnalysis.PREF_SCAN_IGNORE));
		Iterator<String> list = oidsToIgnore.iterator();
		
		
		while (list.hasNext()) {
			String oidToIgnore = list.next();
			MIBRecord root =findRootForOID(oidToIgnore);
			// An OID of the same length as its root's OID is treated as that root and skipped.
			if (oidToIgnore.length() == root.oidCached().length()) {
				// A whole root branch is never stripped
				if (window != null) {
					window.userFeedbackRed("NOT stripping a root branch: " + oidToIgnore);
				}
				continue;
			}
			
			MIBRecord toStrip = findRecordFrom(root, oidToIgnore);
			if (toStrip == null) continue;
			// Unlink both ways, so later walks from the parent do not reach the record and the
			// record does not point back to it.
			toStrip.parent().removeChild(toStrip);
			toStrip.parentSet(null);
			if (window != null) {
				window.userFeedback("Strip branch: " + oidToIgnore);
			}
		}
	}
	
	/**
	 * Depth-first search by exact OID string over virtual children; the first match wins, and the
	 * whole subtree may be visited when nothing matches.
	 */
	MIBRecord findRecordFrom(MIBRecord r, String oid) {
		if (r.oidCached().equals(oid)) {
			return r;
		}
		
		if (!r.hasChildrenVirtual()) return null;
		
		for (int x = 0; x < r.childrenVirtual().length; x++) {
			MIBRecord child = r.childrenVirtual()[x];
			MIBRecord res = findRecordFrom(child, oid);
			if (res != null) return res;
		}

		
		return null;
	}
	
	// Process ignore text into internal data structures

	
	static void parseIgnoreTextForExtensions(String toParse) {
		// Takes only lines starting with a dot, after trimming, as extensions; all other lines are
		// skipped.
		if (toParse == null) return;
		String[] lines = toParse.split("\\n");
		for (int x = 0; x < lines.length; x++) {
			String line = lines[x].trim();
			if (line.length() == 0) continue;
			if (line.charAt(0) == '.') {
				// Ext
				extensionsToIgnore.add(line);
			}
		}
	}
	/**
	 * Trimmed lines are classified by their first character: '#' is a comment, '.' adds to the
	 * static extension set, and a digit starts an OID. Lines starting with anything else are
	 * dropped. Trimming also removes a trailing carriage return left by the split on newlines.
	 */
	static HashSet<String> parseIgnoreText(String toParse) {
		HashSet<String> list = new HashSet<String>();
		if (toParse == null || toParse.length() == 0) return list;
	
		String[] lines = toParse.split("\\n");
		for (int x = 0; x < lines.length; x++) {
			String line = lines[x].trim();
			if (line.length() == 0) continue;
			if (line.charAt(0) == '#') {
				// Comment - ignore
			}
			else if (line.charAt(0) == '.') {
				// Ext
				extensionsToIgnore.add(line);
			}
			else if (Character.isDigit(line.charAt(0))) {
				// OID
				String[] tokens = line.split("\\s+");
				// Only the first whitespace-separated token is kept, so "1.2.3 some note" adds
				// "1.2.3".
				list.add(tokens[0]);
			}
		}
		return list;
	}
	

	@Override
	public ObjectInputFilter getObjectFilter() {
		return new MIBDBObjectFilter();
	}
	

}
