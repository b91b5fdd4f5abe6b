/*
 * Scans a folder tree of MIB dump files and reports which configured features (named OID subtrees)
 * each dump contains, running as a worker thread that reports progress through its window. run
 * drives the work in a fixed order: load and parse the XML definition file, build the folder and
 * dump tree, match every dump's OIDs against the features, then print summaries. The XML parse
 * order matters, because substitutions and vendor names must be loaded before feature OIDs are
 * resolved against them. All results go into tempDB. seenNames and xmlDumps hold per-folder state
 * during the tree build, and currentSysDescr and currentSysOID carry per-dump values from the line
 * reader back to dumpScanDump.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.AsnObjectId;
import com.zaldavia.graphics.core.NFWorkThread;
import com.tailf.jnc.graphicsVersion.Element;
import com.tailf.jnc.graphicsVersion.ElementChildrenIterator;
import com.tailf.jnc.graphicsVersion.NodeSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Its window is both the feedback target handed to NFWorkThread and, typed as ScannerWindow, the
 * source of the root directory to scan.
 */
class Scanner extends NFWorkThread {
    /**
     * Column padding for the reports: callers take a prefix whose length is the target width minus
     * the text length, so a width larger than this string would make substring throw.
     */
    static final String PADDING = "                                                                                ";
    
    /**
     * These are positions, not names: the root element's children must appear in exactly this
     * order (substitutions, features, vendors, simulator, extensions, ignore), or each scan reads
     * the wrong section.
     */
    static final int XML_SUBSTITUTIONS_INDEX    = 0;
    static final int XML_FEATURES_INDEX         = 1;
    static final int XML_VENDORS_INDEX          = 2;
    static final int XML_SIMULATOR_INDEX        = 3;
    static final int XML_EXTENSIONS_INDEX       = 4;
    static final int XML_IGNORE_INDEX           = 5;
    
    /**
     * The SNMP private enterprises prefix, including its trailing dot; the number right after it
     * identifies a vendor.
     */
    static final String OID_PRIVATE = "1.3.6.1.4.1.";
    
    ScannerWindow   scannerWindow;
    MIBDumpManager  mdm;
    // Note: to single step a Scanner, use: scanner.stepByStep = true
    public boolean  stepByStep = false;
    /**
     * Counts kept while the tree is built and shown in run's summary; the folder count includes
     * the root folder itself.
     */
    int             numFoldersToScan    = 0;
    int             numFilesToScan      = 0;
    int             numFolderNotes;
    /**
     * Dump notes that found their dump; notes whose dump name matched nothing go to
     * numOrphanedNotes instead.
     */
    int             numNotes;
    int             numOrphanedNotes;
    
    /**
     * Receives everything this scan builds: root folder, vendors, simulator, features and the
     * OID-sorted feature list.
     */
    MIBDumpDB      tempDB = new MIBDumpDB();
    // this points to the currently loaded DB 
    MIBDumpDB      currentDB;
    
    
    
    
    // When we load XML - we read mib definition file saving data into:
    HashMap<String, String>         substitutions       = new HashMap<>();
    /**
     * All ignore patterns are stored upper-cased, because the tree build compares them against
     * upper-cased file and folder names.
     */
    ArrayList<String>               ignoreDirs          = new ArrayList<>();
    ArrayList<String>               ignoreFilesStartsWith  = new ArrayList<>();
    ArrayList<String>               ignoreFilesContains    = new ArrayList<>();
    ArrayList<String>               ignoreFilesEndsWith    = new ArrayList<>();
    /**
     * Suffixes that make a file a dump candidate, also upper-cased; an empty list makes
     * extensionsScan fail the whole scan.
     */
    ArrayList<String>               fileExtensionsToScan   = new ArrayList<>();
    
    // While building tree of folders/files we record the file names we see
    HashSet<String>     seenNames   = new HashSet<>();
    
    /**
     * Upper-cased .XML names in the folder being built, mapped to their dumps, so a later file
     * with the same base name can take over that dump.
     */
    HashMap<String, MIBDump>        xmlDumps      = new HashMap<>();
    
    // While looking for the OID in a dump file, we save the sysDescr and sysOID
    String  currentSysDescr     = "";
    /**
     * Holds the sysObjectID value with everything up to and including the enterprises prefix
     * removed.
     */
    String  currentSysOID       = "";
    
    
    /**
     * The only simulator names accepted from the XML; the match is exact and case-sensitive.
     */
    String[] validSimulators = {"none", "ireasoning"};
    
    
    
    
    /**
     * The super call gives NFWorkThread the window; the typed copy is kept for ScannerWindow-only
     * calls such as manager and validateXML.
     */
    Scanner(ScannerWindow w) { 
        super(w);
        scannerWindow = w;
    }
    
    ScannerWindow scannerWindow() { return scannerWindow; }
    
    @Override
    public void run () {
        // Wall-clock start; the elapsed time is reported in whole seconds, truncated by integer
        // division.
        long startTime = System.currentTimeMillis();
        
        // run assumes the window's main application is the MIBDumpManager, which supplies the
        // definition file locations used by xmlLoad.
        mdm = (MIBDumpManager)window.mainApp;
        tempDB.rootName = scannerWindow.manager.rootDir().getAbsolutePath();
        if (tempDB.rootName == null) return;
        // The root folder must exist before xmlLoad, which refuses to run without it, and before
        // the tree build fills it.
        tempDB.rootFolder = new MIBFolder(tempDB.rootName);
        
        // scan XML - it defines substitutions, features,
        // vendors, simulator, etc - without it - we cannot
        // continue
        if (! xmlScan ()) {
            // Any XML failure ends the run here: features, vendors and ignore rules are all needed
            // for the later stages.
            window.finished(false);
            return;
        }
        
        window.userFeedback("\tDone Scanning XML\n");
        if (shouldExit()) { window.finished(false); return; }
        
        window.userFeedback("Scanning Entire Hierarchy");
        if (stepByStep && !(window.yesNo(
                "Continue counting folders/files from: " + tempDB.rootName)))
            return;
        
        // Scan folder hierarchy to "build tree"
        // also:
        //      * count number of folders to scan 
        //      * count number of files to scan
        window.userFeedback("Scanning Folders");
        // Must follow xmlScan, because the ignore lists and file extensions it uses come from the
        // XML.
        mibFolderBuildTree();
        window.userFeedback("\tDone Scanning Folders: " + numFoldersToScan + " folders and " + 
                numFilesToScan + " files");
        if (shouldExit()) { window.finished(false); return; }
        
        if (stepByStep && !(window.yesNo(
                "Continue scanning " + numFoldersToScan + " folders and " + numFilesToScan + " files?")))
            return;
        
        // Scan files looking for OIDs
        window.userFeedback("Scanning Dumps");
        // Needs both the folder tree and the sorted feature list; dumpsScan returns quietly if
        // either is missing.
        dumpsScan ();
        
        window.userFeedback("\nDone Scanning Dumps");
        if (shouldExit()) { window.finished(false); return; }
        
        // Report the scanned folder tree and the definitions loaded from XML
        window.userFeedbackCyan("\n\nProcessed Dumps...");
        // Printed only after dumpsScan, so each dump's feature count reflects the matches just
        // recorded.
        mibFolderDumpTree(tempDB.rootFolder, 0);
        window.userFeedback("\n\n");
        
        vendorsDump();
        substitutionsDump();
        featuresDump();
        featuresDumpSorted();
        
        window.userFeedback("\nNumber of folder notes: " + numFolderNotes);
        window.userFeedback("Number of dump notes: " + numNotes);
        window.userFeedback("Number of notes with no associated dump: " + numOrphanedNotes);
        
        long endTime = System.currentTimeMillis();
        // Whole seconds, for example 2999 ms reports as 2.
        long time = (endTime - startTime)/1000;
        window.userFeedback("Seconds to scan: " + time);
        window.finished(true);
        window.jumpToBottom();
    }

    /**
     * A local definition file wins over the default without prompting; with neither set, it
     * reports this and returns null. A missing file or a parse exception also returns null after
     * calling stop, so callers need only test for null.
     */
    NodeSet xmlLoad() {
        if (tempDB.rootFolder == null) return null;
        
        File file = mdm.dbXMLLocal;
        if (file != null) {
            // no prompt - just load it
            window.userFeedback("Using local definition file: " + file.getAbsolutePath());
        }
        else {
            if (mdm.dbXMLDefault == null) {
                window.userFeedback("No definition file defined - terminating");
                return null;
            }
            file = mdm.dbXMLDefault;
            window.userFeedback("Using default definition file: " + file.getAbsolutePath());
        }
        
        if (! file.exists()) {
            window.userFeedback("\tERROR - file does not exist: " + file.getAbsolutePath());
            stop ();
            return null;
        }
        NodeSet res = null;
        window.userFeedback ("Loading...");
        if (stepByStep && !(window.yesNo("Continue loading: " + file.getAbsolutePath())))
            return null;
        try {
            // NodeSet.fromFile parses the whole document; any exception is reported and turned
            // into a null result.
            res = NodeSet.fromFile(file.getAbsolutePath());
        } catch (Exception e) {
            window.userFeedback("ERROR - reading features XML from file: " + e);
            stop ();
            return null;
        }
        return res;
    }

    /**
     * Each section parser returns false on failure and the chain stops at the first one.
     * vendorsScan must run after substitutionsScan and before featuresBuildTree, because it adds
     * vendor-name substitutions that feature OIDs may use.
     */
    boolean xmlScan() {
        // set the XML library debug level
        Element.setDebugLevel(4);
        
        NodeSet res = xmlLoad();
        if (res == null) return false;
        // Element 0 of the loaded set is treated as the document root; its children are the
        // sections addressed by the XML_*_INDEX constants.
        Element nf = res.getElement(0);
        String version = nf.getAttrValue("version");
        window.userFeedback("Network Ferret MIB Dump Manager XML version: " + version);
        
        NodeSet children = nf.getChildren();
        if (! substitutionsScan(children)) return false;
        if (! vendorsScan(children)) return false;
        if (! featuresBuildTree(children)) return false;
        if (! simulatorScan(children)) return false;
        if (! extensionsScan(children)) return false;
        if (! ignoreScan(children)) return false;
        
        return true;
    }
    
    /**
     * Directory entries give whole folder names; each FileName entry contributes only its first
     * attribute present, checked in the order contains, startsWith, endsWith, so an entry with
     * several attributes keeps just one.
     */
    private boolean ignoreScan(NodeSet res) {
        try {
            Element elements = res.getElement(XML_IGNORE_INDEX);
            
            ElementChildrenIterator dirIterator = elements.iterator("Directory");
            while (dirIterator.hasNext()) {
                if (shouldExit()) return false;
                Element dirElement = dirIterator.next();
                // If getAttrValue yields null here, toUpperCase throws, and the catch below
                // reports it and stops the thread.
                String name = dirElement.getAttrValue("name");
                // add it - uppercase copy
                ignoreDirs.add(name.toUpperCase());
            }
            ElementChildrenIterator fileIterator = elements.iterator("FileName");
            while (fileIterator.hasNext()) {
                if (shouldExit()) return false;
                Element fileElement = fileIterator.next();
                if (fileElement.getAttrValue("contains") != null)
                    ignoreFilesContains.add(fileElement.getAttrValue("contains").toUpperCase());
                else if (fileElement.getAttrValue("startsWith") != null)
                    ignoreFilesStartsWith.add(fileElement.getAttrValue("startsWith").toUpperCase());
                else if (fileElement.getAttrValue("endsWith") != null)
                    ignoreFilesEndsWith.add(fileElement.getAttrValue("endsWith").toUpperCase());
            }
        } 
        catch (Exception e) {
            window.userFeedbackRed("ERROR - parsing IGNORE XML: " + e);
            stop ();
            return false;
        }
        
        return true;
    }
    
    /**
     * Reads the Extension names into fileExtensionsToScan as upper-cased suffixes, matched later
     * with endsWith.
     */
    private boolean extensionsScan(NodeSet res) {
        try {
            Element elements = res.getElement(XML_EXTENSIONS_INDEX);
            ElementChildrenIterator sIterator = elements.iterator("Extension");
            while (sIterator.hasNext()) {
                if (shouldExit()) return false;
                Element sElement = sIterator.next();
                String suffix = sElement.getAttrValue("name");
                fileExtensionsToScan.add(suffix.toUpperCase());
            }
        } 
        catch (Exception e) {
            window.userFeedbackRed("ERROR - parsing File Extensions XML: " + e);
            stop ();
            return false;
        }
        
        // With no suffixes no file could ever become a dump, so an empty list is treated as a
        // fatal error.
        if (fileExtensionsToScan.size() == 0) {
            window.userFeedbackRed("ERROR - no file extensions defined - terminating");
            stop ();
            return false;
        }
        
        return true;
    }

    /**
     * Null and empty names are rejected before the lookup, so callers get false rather than an
     * exception.
     */
    boolean validSimulatorName(String name) {
        if (name == null || name.length() == 0) return false;
        for (int x=0; x<validSimulators.length; x++) {
            String test = validSimulators[x];
            if (test.equals(name))
                return true;
        }
        return false;
    }
    
    /**
     * "none" installs SimulatorNull and needs no further attributes. Any other valid name needs a
     * root attribute naming an existing directory and a child element with the simulator's own
     * name, which the simulator class then validates. These failures return false without calling
     * stop; only exceptions stop the thread.
     */
    boolean simulatorScan(NodeSet res) {
        try {
            window.userFeedback("Reading simulator info...");
            
            Element sim = res.getElement(XML_SIMULATOR_INDEX);
            String simulatorName = sim.getAttrValue("name");
            if (! validSimulatorName(simulatorName)) {
                window.userFeedbackRed("\tNot a valid simulator name: " + simulatorName);
                return false;
            }
            if (simulatorName.equals("none")) {
                window.userFeedback("No simulator defined");
                tempDB.simulator = new SimulatorNull();
                return true;
            }
            
            // validate rootName file resource
            String simRootName = sim.getAttrValue("root");
            if (simRootName == null || simRootName.length() == 0) {
                window.userFeedbackRed("\tRoot directory missing or empty");
                return false;
            }
            File simRoot = new File(simRootName);
            if (! simRoot.exists() || ! simRoot.isDirectory()) {
                window.userFeedbackRed("\tRoot directory does not exist or is not a directory: " + simRootName);
                return false;
            }
            
            // get sub-match for name of simulator - probably not necessary
            // but a good way to check the XML file is defining the
            // simulator we think it is
            Element simInfo = sim.getChild(simulatorName);
            if (simInfo == null) {
                window.userFeedbackRed("\tDid not find sub element matching simulator name: " + 
                        simulatorName);
                return false;
            }
            if (simulatorName.equals("ireasoning")) {
                SimulatorIReasoning temp = new SimulatorIReasoning ();
                if (temp.validateXML(scannerWindow, simInfo, simRoot)) {
                    tempDB.simulator = temp;
                    return true;
                }
                else return false;
            }
        } 
        catch (Exception e) {
            window.userFeedbackRed("ERROR - parsing simulator XML: " + e);
            stop ();
            return false;
        }
        
        return true;
    }
    
    /**
     * Each Substitution maps a name to an OID text; a repeated name keeps the last value.
     * featureParseElement looks up the text before and including the first dot, so useful keys end
     * with a dot.
     */
    private boolean substitutionsScan(NodeSet res) {
        try {
            Element subs = res.getElement(XML_SUBSTITUTIONS_INDEX);
            ElementChildrenIterator iterator = subs.iterator("Substitution");
            while (iterator.hasNext()) {
                if (shouldExit()) return false;
                Element subsElement = iterator.next();
                String name = subsElement.getAttrValue("name");
                String oid = subsElement.getAttrValue("oid");
                substitutions.put(name, oid);
            }
        }
        catch (Exception e) {
            window.userFeedback("ERROR - parsing substitutions XML: " + e);
            stop ();
            return false;
        }
        
        return true;
    }
    
    /**
     * HashMap iteration gives no defined order, so the listing order can change between runs.
     */
    private void substitutionsDump() {
        window.userFeedback("");
        window.userFeedback("");
        window.userFeedbackCyan("*** SUBSTITUTIONS DEFINED ***");
        if (substitutions.isEmpty()) {
            window.userFeedback("             NONE");
            window.userFeedback("");
            window.userFeedback("");
            return;
        }
        
        Iterator<String> names = substitutions.keySet().iterator();
        while (names.hasNext()) {
            if (shouldExit()) return;
            String name = names.next();
            String sub = substitutions.get(name);
            window.userFeedback("     Name: "+ name + "\t\t" +
                    "substituted with: " + sub);
        }
    }
    
    /**
     * Registers each vendor in tempDB and also adds a substitution "name." to the enterprises OID,
     * so features can write OIDs relative to a vendor. Example: vendor V with oid 42 maps "V." to
     * "1.3.6.1.4.1.42.". This runs after substitutionsScan, so it replaces an explicit
     * substitution with the same key.
     */
    private boolean vendorsScan(NodeSet res) {
        try {
            Element vendors = res.getElement(XML_VENDORS_INDEX);
            ElementChildrenIterator iterator = vendors.iterator("Vendor");
            while (iterator.hasNext()) {
                if (shouldExit()) return false;
                Element vendorElement = iterator.next();
                String name = vendorElement.getAttrValue("name");
                String oid = vendorElement.getAttrValue("oid");
                tempDB.addVendor(name, oid);
                
                // also create entry in substitutions
                substitutions.put (name + ".", OID_PRIVATE + oid + ".");
            }
        }
        catch (Exception e) {
            window.userFeedback("ERROR - parsing vendors XML: " + e);
            stop ();
            return false;
        }
        
        return true;
    }
    
    /**
     * Listed by the vendor OID keys of tempDB.vendorsByOID, the same table that vendorFromOID
     * searches.
     */
    private void vendorsDump() {
        window.userFeedback("");
        window.userFeedback("");
        window.userFeedbackCyan("*** VENDORS DEFINED ***");
        if (tempDB.vendorsByOID.isEmpty()) {
            window.userFeedback("             NONE");
            window.userFeedback("");
            window.userFeedback("");
            return;
        }
        
        Iterator<String> oids = tempDB.vendorsByOID.keySet().iterator();
        while (oids.hasNext()) {
            if (shouldExit()) return;
            String oid = oids.next();
            Vendor v = tempDB.vendorsByOID.get(oid);
            window.userFeedback("     OID: " + oid + "\t\t" + v.name);
        }
    }
    
    /**
     * Parsing and sorting have separate try blocks so the error message names the stage that
     * failed; both failures stop the thread.
     */
    private boolean featuresBuildTree(NodeSet res) {
        try {
            featureParseNodeSet(res);
        }
        catch (Exception e) {
            window.userFeedback("ERROR - parsing features XML: " + e);
            stop ();
            return false;
        }
        
        try { featuresSort (); }
        catch (Exception e) {
            window.userFeedback("ERROR - sorting features: " + e);
            stop ();
            return false;
        }

        return true;
    }
    
    /**
     * Only top-level Feature elements go into mainFeatures; nested ones are reached through their
     * parents. A null from featureParseElement (exit requested) ends the loop, so later features
     * are not added.
     */
    private void featureParseNodeSet(NodeSet res) throws Exception {
        Element features = res.getElement(XML_FEATURES_INDEX);
        ElementChildrenIterator iterator = features.iterator("Feature");
        while (iterator.hasNext()) {
            if (shouldExit()) return;
            Element featureElement = iterator.next();
            MIBFeature feature = featureParseElement(featureElement, null);
            if (feature == null) return;
            tempDB.mainFeatures.add(feature);
        }
    }
    
    /**
     * Resolves a symbolic OID prefix, builds the feature, recurses into nested Feature elements,
     * then assigns a vendor. An OID whose first character is not a digit has the text up to and
     * including its first dot looked up in substitutions. Example: with "V." mapped to
     * "1.3.6.1.4.1.42.", "V.1.2" becomes "1.3.6.1.4.1.42.1.2". Without a matching key the OID is
     * kept unchanged.
     */
    private MIBFeature featureParseElement(Element featureElement, MIBFeature parent) {
        if (shouldExit()) return null;
        
        String name = featureElement.getAttrValue("name");
        String oid = featureElement.getAttrValue("oid");
        if (oid != null && ! Character.isDigit(oid.charAt(0))) {
            int dot = oid.indexOf('.');
            if (-1 != dot) {
                String test = oid.substring(0, dot+1);    // include the dot
                // see if we have a substitution for that
                String substitute = substitutions.get(test);
                if (substitute != null) {
                    // we have a legit substitution
                    // sub it in place of the prefix
                    oid = oid.replace(test, substitute);
                }
            }
        }
        
        MIBFeature feature = new MIBFeature(name, oid, "");
        // The parent is set before the children are parsed. The recursive call's return value is
        // dropped below, so a child's only tie to this feature is the setParent call made inside
        // that call.
        feature.setParent(parent);
        
        // need to get sub features recursively
        ElementChildrenIterator iterator = featureElement.iterator("Feature");
        while (iterator.hasNext()) {
            Element childFeatureElement = iterator.next();
            featureParseElement(childFeatureElement, feature);
        }
        
        // figure out if it goes with a vendor
        if (oid != null && oid.startsWith(OID_PRIVATE)) {
            Vendor v = vendorFromOID(oid);
            if (v != null) feature.vendor = v;
        }
        
        // will set all children down to this level
        // that have no vendor as same vendor as us
        feature.setVendorToChildren();
        
        return feature;
    }
    
    
    /**
     * Visits every feature depth-first from mainFeatures and inserts each one that has an OID into
     * a doubly linked list ordered by OID. The list is linked through sortedParent and
     * sortedChild, with its head in tempDB.rootFeature. Each insert walks from the head, so the
     * cost grows with the square of the feature count.
     */
    private void featuresSort() {
        Iterator<MIBFeature> list = tempDB.mainFeatures.iterator();
        while (list.hasNext()) {
            if (shouldExit()) return;
            MIBFeature feature = list.next();
            featureSort (feature);
        }
    }
    
    private void featureSort(MIBFeature feature) {
        if (shouldExit()) return;
        
        // Features without an OID are grouping nodes: they are not linked into the sorted list,
        // but their children are still sorted.
        if (feature.oid != null) {
            // add it to "sort linked list"
            if (tempDB.rootFeature != null) {
                MIBFeature test = tempDB.rootFeature;
                MIBFeature prev = null;
                while (test != null) {
                    // Any positive result, including a compare value of 2, moves past test; zero
                    // or negative inserts before test, so equal OIDs go in front of the earlier
                    // one.
                    int compare = feature.oid.compare(test.oid);
                    if (compare > 0) {
                        // we go after them - so just advance until
                        // we find the first one that goes after us
                        prev = test;
                        test = test.sortedChild;
                    }
                    else {
                        // Splices feature in before test. Example: with A then B, inserting C
                        // between them sets C's parent to A and child to B, B's parent to C and
                        // A's child to C. If test was the head, C becomes the new head.
                        feature.sortedParent = test.sortedParent;
                        feature.sortedChild = test;
                        test.sortedParent = feature;
                        if (feature.sortedParent == null) tempDB.rootFeature = feature;
                        else feature.sortedParent.sortedChild = feature;
                        break;
                    }
                }
                // The walk ran off the end without inserting, so feature is appended. prev is set
                // because the list was non-empty and the loop advanced at least once.
                if (test == null) {
                    prev.sortedChild = feature;
                    feature.sortedParent = prev;
                }
            }
            else tempDB.rootFeature = feature;
        }
        
        if (feature.hasChildren()) {
            Iterator<MIBFeature> list = feature.children();
            while (list.hasNext()) {
                MIBFeature child = list.next();
                featureSort (child);
            }
        }
    }
    
    /**
     * Walks the sorted list from its head, printing full name, the number of dumps the feature was
     * found in, and its OID in fixed columns. The name column is 50 wide and the count column 10
     * wide.
     */
    void featuresDumpSorted() {
        window.userFeedback("");
        window.userFeedback("");
        window.userFeedbackCyan("*** FEATURES SORTED BY OID ***");
        if (tempDB.rootFeature == null) {
            window.userFeedback("             NONE");
            window.userFeedback("");
            window.userFeedback("");
            return;
        }
        
        for (MIBFeature next=tempDB.rootFeature; next != null; next=next.sortedChild) {
            if (shouldExit()) return;
            String fullName = next.fullName();
            // Math.max keeps names longer than 50 characters from giving a negative length; such
            // names just push the later columns right.
            String namePad = PADDING.substring(0, Math.max(0, 50-fullName.length()));
            
            String num = "" + next.dumpsWeExistIn.size();
            String numPad = PADDING.substring(0, 10-num.length());
            window.userFeedback(fullName + namePad + "num dumps: " + 
                 next.dumpsWeExistIn.size() + numPad + next.oid);
        }
    }
    
    /**
     * Prints the declared feature hierarchy in XML order, unlike featuresDumpSorted, which uses
     * OID order.
     */
    void featuresDump() {
        window.userFeedback("");
        window.userFeedback("");
        window.userFeedbackCyan("*** FEATURES DEFINED ***");
        if (tempDB.mainFeatures.isEmpty()) {
            window.userFeedback("             NONE");
            window.userFeedback("");
            window.userFeedback("");
            return;
        }
        
        Iterator<MIBFeature> list = tempDB.mainFeatures.iterator();
        while (list.hasNext()) {
            if (shouldExit()) return;
            MIBFeature feature = list.next();
            featureDump (feature, 0);
        }
    }
    
    /**
     * Indents five spaces per nesting level; features without an OID print their name alone.
     */
    void featureDump(MIBFeature feature, int level) {
        String pad = "";
        for (int x=0; x<level; x++) pad += "     ";
        if (feature.oid == null)
            window.userFeedback(pad+feature.name());
        else
            window.userFeedback(pad+feature.name() + "  " + feature.oid);
        
        if (feature.hasChildren()) {
            Iterator<MIBFeature> list = feature.children();
            while (list.hasNext()) {
                MIBFeature child = list.next();
                featureDump (child, level+1);
            }
        }
    }
    
    
    
    
    /**
     * Needs the sorted list to be non-empty, because dumpScanDumpLoop starts from rootFeature and
     * reads its OID without a null check.
     */
    void dumpsScan() {
        if (tempDB.rootFolder == null) return;
        if (tempDB.rootFeature == null) return;
        dumpScanFolder (tempDB.rootFolder);
    }

    /**
     * Scans this folder's dumps, then recurses into subfolders, depth-first. Each dump's
     * exceptions are caught here, so one bad file is reported and the scan moves on to the next.
     */
    private void dumpScanFolder(MIBFolder folder) {
        if (shouldExit()) return;
        
        if (folder.hasDumps()) {
            Iterator<MIBDump> dumps = folder.dumps();
            while (dumps.hasNext()) {
                if (shouldExit()) return;
                MIBDump dump = dumps.next();
                // skip files that are not real dumps
                if (dump.name().equals("discovery.txt") || 
                    dump.name().equals("errors.txt") || 
                    dump.name().equals("exceptions.txt")) continue;
                
                // scan it
                try { dumpScanDump (dump); }
                catch (Exception e) { window.userFeedbackRed ("ERROR - scanning dump: " + e); }
            }
        }
        if (folder.hasSubfolders()) {
            Iterator<MIBFolder> folders = folder.subFolders();
            while (folders.hasNext()) {
                MIBFolder subFolder = folders.next();
                dumpScanFolder (subFolder);
            }
        }
    }
    
    /**
     * Resets the sysDescr and sysOID holders before reading, so values from the previous dump
     * cannot carry over. After the read it copies whatever the line reader captured onto the dump,
     * which is empty text if the file had neither OID.
     */
    void dumpScanDump (MIBDump dump) {
        if (dumpSkipDump(dump)) return;
        
        long start = System.currentTimeMillis();
        
        // clear the saved information about the current dump
        currentSysDescr = "";
        currentSysOID   = "";
        
        dumpScanDump (dump, false);
        dump.sysDescr = currentSysDescr;
        dump.sysOID = currentSysOID;
        
        long end = System.currentTimeMillis();
        long seconds = (end-start)/1000;
        window.userFeedback("\tSeconds to parse: " + seconds);
        window.jumpToBottom();
    }
    
    /**
     * Hook consulted before every dump; returning true skips the dump entirely, including its
     * timing line.
     */
    boolean dumpSkipDump(MIBDump dump) {
        // subclasses override to give us opportunity to skip some dumps
        // for base class - return false
        return false;
    }
    
    /**
     * With singleFile true, matches are only reported, not recorded in the dump or the features.
     * The reader is opened before the binary check, so every exit after opening closes it.
     */
    void dumpScanDump(MIBDump dump, boolean singleFile) {

        File file = dump.getFilename();
        window.userFeedback("");
        window.userFeedback("Scanning: " + file.getAbsolutePath());
        
        BufferedReader reader = dumpOpenFile (file);
        if (reader == null) { window.userFeedbackRed("	Unable to open file"); return; }
        
        // don't process if binary
        if (window.mainApp.fileHasBinaryData(file)) {
            window.userFeedbackRed("\tSkipping binary data");
            try { reader.close (); } catch (Exception e) {}
            return;
        }
        
        // this method will take all our CPU if ran on the EDT
        // must give stop a chance to process
        giveStopAChance ();
        if (shouldExit()) {
            try { reader.close (); } catch (Exception e) {}
            return;
        }
        
        dumpScanDumpLoop (dump, singleFile, reader);
        try { reader.close (); } catch (Exception e) {}
    }

    /**
     * Walks the file's OIDs and the features' sorted list side by side, like a merge, so it
     * assumes the dump lists OIDs in ascending order. A feature matches when a file OID is its OID
     * or lies below it, so one feature can cover a whole run of lines. dumpsScan never calls this
     * with an empty feature list, and featureSort only links features that have an OID, so
     * search.oid is set here.
     */
    void dumpScanDumpLoop(MIBDump dump, boolean singleFile, BufferedReader reader){
        // start looking for the top feature 
        MIBFeature search = tempDB.rootFeature;
        
        // Kept as text so that matches can be tested by string prefix, which is cheaper than
        // building an AsnObjectId for each line.
        String searchOID = search.oid.toString();
        String fileOID = null;
        
        boolean foundSysOID = false;
        
        while (true) {
            // A non-null fileOID at the top is the line that ended the previous matched run; it is
            // reused rather than losing that line.
            if (fileOID == null) fileOID = dumpGetOIDFromFile (reader, dump, true);
            if (fileOID == null) break;
            
            if (shouldExit()) return; 
            
            // The first enterprises-prefixed OID in the file is taken as the device's vendor OID;
            // this is done once per dump.
            if (! foundSysOID && fileOID.startsWith(OID_PRIVATE)) {
                // if it looks like an SysOID or enterprise OID (string starting OID_PRIVATE) -
                // report it as the vendor
                foundSysOID = true;
                Vendor v = vendorFromOID(fileOID);
                dump.vendorOID = fileOID;
                dump.vendor = v;
                if (v != null) window.userFeedback("        VENDOR: " + v.name);
                else window.userFeedback("        VENDOR UNKNOWN: " + fileOID);
            }
            // Once the features are used up, lines are read only to find the vendor OID; after
            // that there is nothing left to learn from the file.
            if (foundSysOID && search == null) break;
            
            if (search == null) {
                // no features left - keep reading until we find the vendor
                fileOID = null;
            }
            else {
                // search != null
                if ((fileOID + ".").startsWith(searchOID + ".")) {
                    // match
                    // - count the number of OIDs that MATCH
                    // then advance the search
                    
                    int count = 1;
                    String tempOID;
                    while (true) {
                        tempOID = dumpGetOIDFromFile (reader, dump, true);
                        if (tempOID == null) break;
                        if (shouldExit()) break;
                        if ((tempOID + ".").startsWith(searchOID + ".")) count++;
                        else break;
                    }
                    
                    // The pad is sized from the short name but the full name is printed, so
                    // columns line up only when the two are close in length.
                    String pad = PADDING.substring(0, Math.max(0, 25-search.name.length()));
                    window.userFeedback (
                            "     " + search.fullName() + pad + fileOID + pad + count);
                    
                    if (singleFile == false) {
                        search.dumpsWeExistIn.add(dump);
                        dump.addFeature(search);
                    }
                    
                    // advance - and continue with the OID that ended the run, so the top of the
                    // loop tests it for the vendor and the next feature
                    fileOID = tempOID;
                    search = search.sortedChild;
                    if (search == null) continue;
                    searchOID = search.oid.toString();                    
                }
                else {
                    // there was no match in OID range (parents/children)
                    // compare the OIDs
                    AsnObjectId fileASNOID = new AsnObjectId(fileOID);
                    // A result of -1 means the file is still before this feature, so the next line
                    // is read. A result of 1 means the file has passed the feature, so the next
                    // feature is tried against the same line. Example: at file OID 1.3.6.1.2.1.4.1
                    // with feature 1.3.6.1.2.1.2, the feature advances.
                    int compare = fileASNOID.compare(search.oid);
                    if (-1 == compare) fileOID = null;
                    else if (1 == compare) {
                        search = search.sortedChild;
                        if (search == null) continue;
                        searchOID = search.oid.toString(); 
                    }
                    else if (2 == compare) {
                        // one OID is prefix of other
                        // this should never happen
                        // - it is handled by if/else a few lines above
                        // if we ever end up here - it must be a bug...
                        window.userFeedbackRed ("ERROR -  comparing: " + searchOID + 
                                          "  to: " + fileOID);
                        fileOID = null;
                    }
                }
            }
        }
    }

    /**
     * Returns the next OID in the file without its leading dot, or null at end of file, on a read
     * error, or after too many unusable lines. As a side effect it fills currentSysDescr and
     * currentSysOID. The first useful line fixes the dump as XML or plain text. Only short lines
     * and, in plain-text mode, lines not starting with an OID count toward the limit of 20.
     */
    String dumpGetOIDFromFile(BufferedReader reader, MIBDump dump, boolean report) {
        try {
            String line;
            int numFails = 0;
            
            while (true) {
                // if we have too many lines without an OID - give up on it
                // it is NOT a dump we can process
                if ((numFails >= 20) && report) { window.userFeedbackYellow("\tToo many lines without an OID - giving up on file"); return null; }
                
                line = reader.readLine ();
                if (line == null) break;
                
                // if line is too short - just ignore it
                if (line.length() < 5) { numFails++; continue; }

                line = line.trim();
                
                // Comment lines are skipped without counting as failures.
                if (line.startsWith("#")) continue;  // ignore comment line
                
                // Only the first line that gets this far decides the type: an XML declaration
                // means XML, anything else means plain text for the rest of the file.
                if (dump.isTypeUnknown()) {
                    if (line.startsWith("<?xml")) dump.setTypeXML();
                    else dump.setTypeOther();
                }
                
                if (! dump.isTypeXML()) {
                    // it is "other" type
                    
                    // if starts with OID=
                    // trim off the OID=
                    line = line.trim();
                    if (line.startsWith("OID=")) {
                        line = line.substring(4);
                        line = line.trim();
                    }
                    
                    if (line.length() == 0) { numFails++; continue; }
                    char firstChar = line.charAt(0);
                    // A plain-text OID line must start with a dot or a digit once the optional
                    // "OID=" is removed.
                    if ((firstChar != '.') && (! Character.isDigit(firstChar))) { 
                        numFails++;
                        continue;
                    }
                    
                    // loop to first non-number/non-dot
                    int startIndex = 0;
                    int endIndex = startIndex;
                    if (line.charAt(0) == '.') startIndex++;
                    endIndex = startIndex + 1;
                    for (; endIndex<line.length(); endIndex++) {
                        char c = line.charAt(endIndex);
                        if ((c != '.') && (! Character.isDigit(c))) break;
                    }
                    String oid = line.substring(startIndex, endIndex);
                    // This is the SNMP sysDescr.0 OID. If the line is too short for the value
                    // offset, the substring throws and sysDescr stays as it was.
                    if (oid.equals("1.3.6.1.2.1.1.1.0")) {
                        // assume the value starts two characters after the OID
                        // and is in the form of ascii text
                        try { currentSysDescr = line.substring(endIndex + 2); } catch (Exception e) {}
                    }
                    if (oid.equals("1.3.6.1.2.1.1.2.0")) {
                        // assume the value starts two characters after the OID
                        // and is in the form of ascii text
                        try { 
                            String value = line.substring(endIndex + 2); 
                            currentSysOID = value;
                            // Keeps only the part after the enterprises prefix:
                            // "1.3.6.1.4.1.42.1.5" becomes "42.1.5".
                            int ignore = currentSysOID.indexOf(OID_PRIVATE);
                            if (ignore >= 0) currentSysOID = currentSysOID.substring(ignore + OID_PRIVATE.length());
                        } catch (Exception e) {}
                    }
                    return oid;
                }
                
                // you get here only if type is XML
                
                // presence of starting <?xml will not guarantee this
                // is an XML dump - but if we cannot find the property
                // we are looking for, we will give up on this file anyway
                // so the behavior is now what we want regardless
                
                // find oid="..." - capture the value between the quotes
                int index = line.indexOf("oid=");
                if (index >= 0) {
                    int startQuote = line.indexOf('"', index);
                    if (startQuote < 0) continue;
                    int endQuote = line.indexOf('"', startQuote+1);
                    if (endQuote < 0) continue;
                    String oid = null;
                    if (line.charAt(startQuote+1) == '.')
                        oid = line.substring(startQuote+2, endQuote);
                    else
                        oid = line.substring(startQuote+1, endQuote);
                    
                    // For sysDescr the CDATA start marker is sought on this line and up to two
                    // following lines. The value is taken only when that marker sits past the
                    // first character and "]]>" follows it on the same line; the 9 skips the
                    // length of "<![CDATA[". Reaching end of file while looking returns null,
                    // ending the scan.
                    if (oid.equals("1.3.6.1.2.1.1.1.0")) {
                        // need to "drill down" to find cdata inside this passed in node
                        int firstChunk = line.indexOf("<![CDATA[");
                        if (firstChunk == -1) {
                            // try again once
                            line = reader.readLine();
                            if (line == null) return null;
                            firstChunk = line.indexOf("<![CDATA[");
                            if (firstChunk == -1) {
                                // try again once more
                                line = reader.readLine();
                                if (line == null) return null;
                                firstChunk = line.indexOf("<![CDATA[");
                            }
                        }
                        if (firstChunk > 0) {
                            int secondChunk = line.indexOf("]]>");
                            if (secondChunk > firstChunk) {
                                int start = firstChunk + 9;
                                try {  currentSysDescr = line.substring(start, secondChunk); }
                                catch (Exception e) {}
                            }
                        }
                        return oid;
                    }
                    else if (oid.equals("1.3.6.1.2.1.1.2.0")) {
                        // need to "drill down" to find cdata inside this passed in node
                        int firstChunk = line.indexOf("<![CDATA[");
                        if (firstChunk == -1) {
                            // try again once
                            line = reader.readLine();
                            if (line == null) return null;
                            firstChunk = line.indexOf("<![CDATA[");
                            if (firstChunk == -1) {
                                // try again once more
                                line = reader.readLine();
                                if (line == null) return null;
                                firstChunk = line.indexOf("<![CDATA[");
                            }
                        }
                        if (firstChunk > 0) {
                            int secondChunk = line.indexOf("]]>");
                            if (secondChunk > firstChunk) {
                                int start = firstChunk + 9;
                                try {
                                    currentSysOID = line.substring(start, secondChunk);
                                    int ignore = currentSysOID.indexOf(OID_PRIVATE);
                                    if (ignore >= 0) currentSysOID = currentSysOID.substring(ignore + OID_PRIVATE.length());
                                }
                                catch (Exception e) {}
                            }
                        }
                        return oid;
                    }
                    return oid;
                }
            }
        } catch (Exception e) {
            window.userFeedbackRed ("ERROR - reading file: " + e);
            return null;
        }
        return null;
    }

    
    /**
     * Opens the dump as text with the platform default charset. A missing or unopenable file is
     * reported and yields null, which the caller treats as a skip.
     */
    BufferedReader dumpOpenFile(File inFile) {
        if (! inFile.exists()) {
            window.userFeedbackRed ("ERROR - Dump file does not exist: " + 
                    inFile.getName());
            return null;
        }

        BufferedReader res = null;
        try {
            res = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
        }
        catch (Exception e) {
            window.userFeedbackRed ("ERROR - opening dump file: " + 
                    inFile.getName());
            return null;
        }
        
        return res;
    }
    
    
    
    
    // ------------------------------------------------------------------------
    //              SCAN FOLDER HIERARCHY TO "BUILD TREE"
    //          (BUT DON'T ASSIGN FEATURES HERE - SEPARATE STEP)
    // ------------------------------------------------------------------------
    
    void mibFolderBuildTree() {
        mibFolderBuildTree(false);
    }
    /**
     * With linkToCurrentDB, each new folder, dump and notes file is matched by name against
     * currentDB's tree, so only new items are reported and existing notes win. currentDB and its
     * root folder must then be set. Any exception during the build is reported and stops the
     * thread.
     */
    void mibFolderBuildTree(boolean linkToCurrentDB) {
        if (linkToCurrentDB)
            tempDB.rootFolder.linkToCurrent = currentDB.rootFolder;
        
        try { mibFolderBuildTreePrim(tempDB.rootFolder, linkToCurrentDB); }
        catch (Exception e) { 
            window.userFeedbackRed("ERROR - building folder tree: " + e);
            stop (); 
        }
    }

    /**
     * The name must already be upper-cased to match the stored patterns. Any one contains,
     * startsWith or endsWith hit is enough. The tree build calls this before checking whether the
     * entry is a file, so directories are filtered by these patterns too.
     */
    private boolean skipFile(String fileName) {
        for (int x=0; x<ignoreFilesContains.size(); x++) {
            String test = ignoreFilesContains.get(x);
            if (fileName.contains(test)) return true;
        }
        
        for (int x=0; x<ignoreFilesStartsWith.size(); x++) {
            String test = ignoreFilesStartsWith.get(x);
            if (fileName.startsWith(test)) return true;
        }
        
        for (int x=0; x<ignoreFilesEndsWith.size(); x++) {
            String test = ignoreFilesEndsWith.get(x);
            if (fileName.endsWith(test)) return true;
        }
        
        return false;
    }

    /**
     * A plain suffix test: an entry stored without a dot also matches names that merely end in
     * those letters.
     */
    private boolean fileHasValidExtension(String fileName) {
        for (int x=0; x<fileExtensionsToScan.size(); x++) {
            String suffix = fileExtensionsToScan.get(x);
            if (fileName.endsWith(suffix)) return true;
        }
        return false;
    }

    /**
     * Builds one folder level: dump-candidate files become MIBDump children, the folder notes file
     * attaches to the folder, other notes files wait until the loop ends, and subdirectories are
     * added and recursed into. Hidden entries and entries matching the ignore lists are skipped.
     * Nonexistent paths and non-directories add nothing and are not counted.
     */
    private void mibFolderBuildTreePrim(MIBFolder folder, boolean linkToCurrentDB) {
        File us = folder.getFilename();
        if ((! us.exists()) || (! us.isDirectory()))
            return;
        numFoldersToScan++;
        File list[] = us.listFiles();
        
        // clear the list of seen names
        seenNames = new HashSet<>();
        // clear the saved dump files
        xmlDumps = new HashMap<>();

        // Checked once per folder, after the per-folder maps are reset, so an exit leaves this
        // folder empty.
        if (shouldExit()) return;
        // Dump notes are matched after the whole listing is read, because a notes file can be
        // listed before the dump it belongs to.
        ArrayList<String> notesInThisFolder = new ArrayList<> ();
        
        for (int x=0; x<list.length; x++) {
            File file = list[x];
            
            // skip hidden files
            if (file.isHidden()) continue;

            String fileNameFull = file.getAbsolutePath();
            // Upper-casing makes all name matching case-insensitive; the original-case name is
            // still used for the MIBDump and the messages.
            String fileNameShort = file.getName().toUpperCase();
            
            if (skipFile(fileNameShort)) {
                window.userFeedbackYellow("\tSkipping file: " + fileNameFull);
                continue;
            }
            
            if (file.isFile()) {
                if (fileHasValidExtension(fileNameShort)) {
                    // if file ends with .txt AND next is xml with basically the same name
                    // skip txt file
                    if ((x < list.length-1) && (fileNameShort.endsWith(".TXT"))) {
                        File lookAhead = list[x+1];
                        String lookAheadName = lookAhead.getName().toUpperCase();
                        if (lookAheadName.endsWith(".XML")) {
                            String txtShort = fileNameShort.substring(0, fileNameShort.length() - 4);
                            String laShort = lookAheadName.substring(0, lookAheadName.length() - 4);
                            if (txtShort.equals(laShort)) {
                                window.userFeedback("\tSkipping TXT file because next is XML: " + fileNameFull);
                                continue;
                            }
                        }
                    }

                    // if we have already seen that file name
                    // skip this one
                    if (seenName(fileNameShort, fileNameFull)) 
                        continue;
                    
                    // Keeps the original-case name; the upper-cased form is used only for matching
                    // and for the xmlDumps key.
                    MIBDump d = new MIBDump (file.getName());
                    d.setLength(file.length());
                    
                    // drop xml into a map in case need to toss
                    if (fileNameShort.endsWith(".XML")) xmlDumps.put(fileNameShort, d);
                    // Counted only once a file passes every skip rule, so the count equals the
                    // dumps added to the tree.
                    numFilesToScan++;
                    folder.addChild(d);
                    
                    // hook to current 
                    if (linkToCurrentDB) {
                        // Links the dump to the same-named dump in the current database, if this
                        // folder has a counterpart there; no match means the dump is new.
                        if (folder.linkToCurrent != null) 
                            d.linkToCurrent = folder.linkToCurrent.dumpWithName(d.name());
                        if (d.linkToCurrent == null)
                            window.userFeedback("\tNew dump: " + fileNameFull);
                    }
                }
                else if (fileNameShort.equals(Notes.NOTES_FILENAME_UC)) {
                    // The folder notes file is recognised by its exact upper-cased name, so it is
                    // tested before the general notes extension below.
                    folder.createNotes();
                    numFolderNotes++;
                    
                    // hook to current
                    if (linkToCurrentDB) {
                        // When linking and the current database already has notes for this folder,
                        // the ones just read are dropped and the count is undone, so existing
                        // notes take precedence.
                        if (folder.linkToCurrent != null && folder.linkToCurrent.hasNotes()) {
                            // has notes already - toss what we just read
                            folder.notes = null;
                            numFolderNotes--;
                        }
                        else
                            window.userFeedback("\tNew notes for folder: " + folder.getFilename());
                    }
                }
                // save NOTES files for later processing - you should
                // always save the .NOTES files at least - we may run into
                // a case where the .NOTES comes before the MIB dump
                else if (fileNameShort.endsWith(Notes.NOTES_EXTENSION_UC)) {
                    notesInThisFolder.add (file.getName());
                }
            }
            // A separate test rather than an else: the branch above handles files, and skipFile
            // has already filtered directories.
            if (file.isDirectory()) {
                // The ignored-folder test is an exact match on the whole upper-cased name, unlike
                // the pattern tests used for files.
                if (ignoreDirs.contains(file.getName().toUpperCase())) {
                    window.userFeedbackYellow("\tIgnoring folder: " + fileNameFull);
                }
                else {
                    MIBFolder childFolder = new MIBFolder (file.getName());
                    folder.addChild(childFolder);
                    if (linkToCurrentDB) {
                        if (folder.linkToCurrent != null)
                            childFolder.linkToCurrent = folder.linkToCurrent.subFolderWithName(childFolder.name());
                        if (childFolder.linkToCurrent == null)
                            window.userFeedback("New folder: " + fileNameFull);
                    }

                    // recurse into this folder; it clears the seen names and XML map, so this
                    // folder's own are put back afterwards
                    HashSet<String> ourSeenNames = seenNames;
                    HashMap<String, MIBDump> ourXmlDumps = xmlDumps;
                    mibFolderBuildTreePrim (childFolder, linkToCurrentDB);
                    seenNames = ourSeenNames;
                    xmlDumps = ourXmlDumps;
                }
            }
        }
        
        // need to associate any and all .NOTES files as notes
        // with the appropriate MIBDump files
        for (int x=0; x<notesInThisFolder.size(); x++) {
            String notesFileName = notesInThisFolder.get(x);
            // Drops the text after the last dot, so a notes file named a.b.c searches for a dump
            // whose name starts with a.b.
            int dot = notesFileName.lastIndexOf('.');
            String search = notesFileName.substring(0, dot);
            MIBDump d = folder.dumpWithNameThatStartsWith (search);
            if (d == null) {
                // this can happen if we are scanning in a folder
                // where the user deleted a TXT/XML but not the
                // NOTES 
                window.userFeedbackYellow("ERROR - notes with no MIB Dump: " + notesFileName);
                // Orphaned notes are reported and counted but not attached anywhere.
                numOrphanedNotes++;
            }
            else {
                d.createNotes();
                numNotes++;
                
                // hook to current
                if (linkToCurrentDB) {
                    // As with folder notes, existing notes in the current database win and the
                    // count is undone.
                    if (d.linkToCurrent != null && d.linkToCurrent.hasNotes()) {
                        // has notes already - toss what we just read
                        d.notes = null;
                        numNotes--;
                    }
                    else
                        window.userFeedback("\tNew notes for dump: " + d.getFilename());
                }
            }
        }
    }

    /**
     * Returns true if a file with the same base name, ignoring extension, was already seen in this
     * folder, and records the base name otherwise. Example: after ROUTER.XML, ROUTER.TXT returns
     * true and the XML dump is renamed to ROUTER.TXT, with its map entry removed. If the TXT was
     * seen first, a later ROUTER.XML is simply skipped.
     */
    private boolean seenName(String fileName, String fullName) {
        if (seenNames == null || fileName == null) return false;
        
        // file extension is not very important for this purpose
        // so chopping it off
        String fileNameMinusExtension = fileName;
        int index = fileName.lastIndexOf('.');
        if (-1 != index)
            fileNameMinusExtension = fileName.substring(0, index);
        
        if (seenNames.contains(fileNameMinusExtension)) {
            // if this fileNameMinusExtension.XML exists in the xmlDumps
            // map - rename that dump to this file and drop it from the map
            String test = fileNameMinusExtension + ".XML";
            MIBDump d = xmlDumps.get(test);
            if (d != null) {
                // Renaming keeps the dump already added to the folder but points it at the later
                // file, so the folder holds one dump per base name.
                d.nameChange(fileName);
                xmlDumps.remove(test);
                window.userFeedback("\tReplacing .XML with: " + fullName);
            }
            return true;
        }
        seenNames.add(fileNameMinusExtension);
        return false;
    }
    
    
    
    
    
    /**
     * Prints each folder with five spaces of indent per level, then its dumps one step deeper with
     * their feature counts, then its subfolders in order.
     */
    private void mibFolderDumpTree(MIBFolder folder, int level) {
        String pad = "";
        for (int x=0; x<level; x++) pad += "     ";
        
        String hasNotes = "";
        if (folder.hasNotes()) hasNotes = " (NOTES)";
        window.userFeedback(pad + "** " + folder.name() + hasNotes);
        
        if (folder.hasDumps()) {
            // The extra indent is added only to this folder's dump lines; subfolders compute their
            // own indent from level.
            pad += "     ";
            Iterator<MIBDump> list = folder.dumps.iterator();
            while (list.hasNext()) {
                MIBDump dump = list.next();
                if (dump.hasNotes()) hasNotes = "   (NOTES)";
                else hasNotes = "";
                window.userFeedback(
                    pad + "   " + dump.name() + 
                        "     num features: " + dump.numFeatures() + hasNotes);
            }
        }
        if (folder.hasSubfolders()) {
            Iterator<MIBFolder> list = folder.subFolders.iterator();
            while (list.hasNext()) {
                MIBFolder childFolder = list.next();
                mibFolderDumpTree (childFolder, level+1);
            }
        }
    }

    /**
     * The caller must pass an OID that starts with the enterprises prefix, because the vendor
     * number is read from that fixed offset up to the next dot. Example: "1.3.6.1.4.1.42.1.5"
     * looks up vendor "42". With no dot after the number, as in "1.3.6.1.4.1.42", the result is
     * null.
     */
    private Vendor vendorFromOID(String oid) {
        int startIndex = OID_PRIVATE.length();
        int endIndex = oid.indexOf('.', startIndex);
        if (-1 != endIndex) {
            String vendorOID = oid.substring(startIndex, endIndex);
            return tempDB.vendorWithOID (vendorOID);
        }
        return null;
    }
}
