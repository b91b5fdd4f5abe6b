/*
 * Scans MIB module text on a worker thread, either one named file or a whole directory tree, and
 * loads the object records and TC values it finds into db. Each file is first turned into a flat
 * token list by tokenizeContent, which joins two-word keywords, keeps quoted and braced runs as
 * single tokens, drops comments and macro bodies, and adds null markers at line starts once the
 * module header is seen. The parse methods then walk that list through the shared
 * currentTokenIndex cursor: getMIBName finds the header, grabImports maps imported names to their
 * source modules, and grabObjectTypes builds records and links them to parents. Parents not found
 * inside a file are queued per file, then across the scan, and in directory mode are resolved by
 * hookupMissingParents before db's later passes and a printed summary.
 */
package com.zaldavia.graphics.tools.ma;

import com.zaldavia.graphics.core.NFWorkThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * All per-file parsing state lives in fields that primParseFile and tokenizeContent reset for each
 * file, so the methods below depend on being called in the order run and primParseFile drive them.
 */
final class Scanner extends NFWorkThread {
	/**
	 * Keywords are compared with upper-cased tokens; the two-word ones such as OBJECT IDENTIFIER,
	 * OCTET STRING and SEQUENCE OF only match because tokenizeContent joins those words into one
	 * token.
	 */
	private static final String TOKEN_DEFINITIONS = "DEFINITIONS";
	private static final String TOKEN_EQUALS = "::=";
	private static final String TOKEN_BEGIN = "BEGIN";
	private static final String TOKEN_IMPORTS = "IMPORTS";
	private static final String TOKEN_IMPORTS_FROM = "FROM";
	private static final String TOKEN_IMPORTS_END = ";";
	private static final String TOKEN_SEQUENCE = "SEQUENCE";
	private static final String TOKEN_OF = "OF";
	private static final String TOKEN_SEQUENCE_OF = "SEQUENCE OF";
	private static final String TOKEN_OBJECT_TYPE = "OBJECT-TYPE";
	private static final String TOKEN_OBJECT_IDENTITY = "OBJECT-IDENTITY";
	private static final String TOKEN_MODULE_IDENTITY = "MODULE-IDENTITY";
	private static final String TOKEN_TEXTUAL_CONVENTION = "TEXTUAL-CONVENTION";
	private static final String TOKEN_MACRO = "MACRO";
	private static final String TOKEN_MACRO_END = "END";
	private static final String TOKEN_AGENT_CAPABILITIES = "AGENT-CAPABILITIES";
	private static final String TOKEN_OBJECT_ID = "OBJECT IDENTIFIER";
	private static final String TOKEN_OBJECT = "OBJECT";
	private static final String TOKEN_IDENTIFIER = "IDENTIFIER";
	private static final String TOKEN_OCTET = "OCTET";
	private static final String TOKEN_STRING = "STRING";
	private static final String TOKEN_STATUS = "STATUS";
	private static final String TOKEN_SYNTAX = "SYNTAX";
	private static final String TOKEN_DESCRIPTION = "DESCRIPTION";
	private static final String TOKEN_REFERENCE = "REFERENCE";
	private static final String TOKEN_INDEX = "INDEX";
	private static final String TOKEN_AUGMENTS = "AUGMENTS";
	/**
	 * Same text as TOKEN_MACRO_END: grabObjectTypes treats any END after the header as the end of
	 * the module, while tokenizeContent uses the other constant to close a MACRO body.
	 */
	private static final String TOKEN_END_OF_MIB = "END";
	
	ScannerWindowDebug scannerWindow;
	MIBDB db;
	
	File currentFile;
	boolean currentFileIsRFC = false;
	
	/**
	 * Character cursors into the file text shared by the tokenizer helpers; each helper leaves
	 * start equal to end so the next parseTokenFromFile resumes just past what was consumed.
	 */
	int start = 0;
	int end = 0;
	/**
	 * Set by parseTokenFromFile when the whitespace before the word just read held a line break;
	 * tokenizeContent clears it before each freshly read word.
	 */
	boolean startOfLine = false;
	/**
	 * False until the header ending in BEGIN is found; until then no line markers are stored and
	 * the SYNTAX, DESCRIPTION, REFERENCE, INDEX, AUGMENTS and MACRO words are simply dropped.
	 */
	boolean foundBegin = false;
	/**
	 * Null entries mark line starts after the header; both forms of getToken step over them.
	 */
	ArrayList<String> currentTokens;
	int currentTokenIndex;			// used in getToken(), which increments index
	String currentMIBName;
	
	MIBRecord currentRecord;
	/**
	 * Per-module state reset by grabImports: imported name to source module, record name to record
	 * for this module, and records added before their parent was known.
	 */
	HashMap<String, String> currentImports;
	HashMap<String, MIBRecord> currentRecords;
	ArrayList<MIBRecord> currentMissingParents;
	
	/**
	 * TreeSets keep each file once and list them in path order in the summary.
	 */
	TreeSet<File> filesThatBlewUp = new TreeSet<File>();
	TreeSet<File> filesMissingBegin = new TreeSet<File>();
	int numPruned = 0;
	
	Scanner(ScannerWindowDebug window) {
		super(window);
		scannerWindow = window;
	}
	
	/*-----------------------------------------------------------------------*/
	/* Scanner                                                               */
	/*-----------------------------------------------------------------------*/
	@Override
	public void run() {
		// A single-file scan fills a new db of its own, while a directory scan fills the db held
		// by scannerWindow.vma.
		long startTime = System.currentTimeMillis();
		
		boolean success = false;
		if (scannerWindow.scanningSingleFile()) {
			db = new MIBDB();
			success = parseSingleFile();
		}
		else {
			db = scannerWindow.vma.db();
			success = parseFiles();
		}
		
		long endTime = System.currentTimeMillis();
		// Whole seconds rounded down then incremented, so 0.4 s reports 1 and exactly 2 s reports
		// 3.
		long time = (endTime - startTime) / 1000;
		++time;
		window.userFeedback("Seconds to scan: " + time);
		// With time 120 this prints 3, since one is added even for exact minutes.
		window.userFeedback("Minutes to scan: " + ((time/60) + 1));	// having 5/60 = 0 minutes is not useful!!
		window.finished(success);
		window.jumpToBottom();
	}
	
	private boolean debug() {
		return scannerWindow.debug();
	}
	
	/* Returns the next non-null token from the already tokenized MIB,
	 * advancing currentTokenIndex, or null at the end of the tokens.
	 */
	private String getToken() {
		// end of file reached 
		if (currentTokenIndex == currentTokens.size()) {
			return null;
		}
		// Stops at the first non-null entry, returning it and moving the index just past it; when
		// only null markers remain the index ends at size and null is returned.
		while (true) {
			// essentially skip over the null tokens that mark EOLs
			if (currentTokens.get(currentTokenIndex) != null) {
				return currentTokens.get(currentTokenIndex++);
			}
			++currentTokenIndex;
			
			// End of file - but we already handled that
			if (currentTokenIndex == currentTokens.size()) {
				return null;
			}
		}
	}
	
	/**
	 * Looks backwards from currentTokenIndex, skipping null markers: offset 1 is the token
	 * getToken last returned, 2 the one before, and so on; null if the list start is reached
	 * first. Example: just after getToken returned BEGIN in 'X DEFINITIONS ::= BEGIN', getToken(4)
	 * gives X.
	 */
	private String getToken(int offsetFromCurrentIndex) {
		int index = currentTokenIndex;
		String res = null;
		while (offsetFromCurrentIndex > 0) {
			if (--index < 0) {
				return null;
			}
			if (currentTokens.get(index) == null) {
				if (index == 0) {
					return null;
				}
				continue;
			}
			res = currentTokens.get(index);
			--offsetFromCurrentIndex;
		}
		return res;
	}
	
	// Joins a word onto the previous token, EG: "OBJECT" + "IDENTIFIER"
	private void augmentLastToken(String augment) {
		// Works on the last stored entry, which is the previous word when no line marker was
		// stored between them.
		String temp = currentTokens.get(currentTokens.size() - 1);
		temp += " " + augment;
		currentTokens.set(currentTokens.size() - 1, temp);
	}

	/*-----------------------------------------------------------------------*/
	/* Parsing                                                               */
	/*-----------------------------------------------------------------------*/
	private boolean parseFiles() {
		// Parses every file under scanDir, then, only if the walk was not stopped, links parents
		// left unresolved across modules and runs db's reconcile, strip and TC passes before the
		// report.
		File root = scannerWindow.vma.scanDir;
		db.scanDir = root;
		
		boolean success = primParseFiles(root, true);
		if (success) {
			// Runs first so each queued child has a parent, possibly a placeholder, before the db
			// passes below.
			hookupMissingParents();
			db.reconcileDuplicates(window);
			db.stripIgnore((MIBAnalysis)window.mainApp, window);
			db.hookupTCs(window);

			window.userFeedback(db.dumpTCs());
			window.userFeedbackRed("\n\nFiles that blew up:");
			for (Iterator<File> f = filesThatBlewUp.iterator(); f.hasNext();) {
				File file = f.next();
				window.userFeedback("\t" + file.getAbsolutePath());
			}

			window.userFeedbackYellow("\n\nFiles missing BEGIN:");
			for (Iterator<File> f = filesMissingBegin.iterator(); f.hasNext();) {
				File file = f.next();
				window.userFeedback("\t" + file.getAbsolutePath());
			}
			window.userFeedback("\n\n");

			window.userFeedback("Num MIBs: " + db.numMIBs());
			window.userFeedback("Num Records: " + db.numRecords());
			window.userFeedback("Num prunable records: " + numPruned);
			window.userFeedback("Num TCs: " + db.numTCs());
			window.userFeedback("Num TCs parents not found: " + db.numNoParentTCs());
			window.userFeedbackYellow("Duplicates: " + db.numDuplicates());
			window.userFeedbackYellow("Name Clashes: " + db.numClashes());
		}
		
		return success;
	}
	
	/**
	 * For each record still without a parent after all files, tries in turn the named parent
	 * module, db.getParentFromRFC by name, a module sharing the RFC number, and finally a
	 * placeholder from db.recordForUnknownOrCreate.
	 */
	private void hookupMissingParents() {
		for (int x=0; x < db.missingParents.size(); ++x) {
			MIBRecord r = db.missingParents.get(x);
			MIBRecord parent = null;
			if (r.parentName != null) {
				parent = db.getParent(r.parentMIB, r.parentName);
				if (parent == null) {
					parent = db.getParentFromRFC(r.parentName);
				}
				// Only tried when the parent module name contains RFC, as in RFC1213-MIB, where
				// tryToFindRFC can pull out a number.
				if (parent == null && r.parentMIB != null && r.parentMIB.contains("RFC")) {
					parent = tryToFindRFC(r.parentMIB, r.parentName);
				}
				// Ok, lets really try hard to find this parent
				if (parent == null) {
					MIBRecord unknownMIB = db.recordForUnknownOrCreate(r);
					addRecord(unknownMIB);
					parent = unknownMIB;
					// The child now names the placeholder, so later lookups by parentName reach
					// it.
					r.parentName = unknownMIB.name;
				}
			}
			// A record with no parentName stays unlinked.
			if (parent != null) {	
				parent.addChild(r);
			}
		}
	}
	
	/**
	 * Takes the first run of digits in the module name, so RFC1213-MIB and RFC-1213-MIB both give
	 * 1213, then returns the parent from the first known module whose name contains RFC and that
	 * number. Returns null if the name has no digits or no such module holds the parent.
	 */
	private MIBRecord tryToFindRFC(String parentMIB, String parentName) {
		String number = "";
		for (int x=0; x < parentMIB.length(); ++x) {
			char c = parentMIB.charAt(x);
			if (!Character.isDigit(c)) {
				if (number.length() > 0) {
					break;
				}
			}
			else {
				number += c;
			}
		}
		if (number.length() == 0) {
			return null;
		}
		
		for (Iterator<String> mibNames = db.mibNames(); mibNames.hasNext();) {
			String mibName = mibNames.next();
			if (mibName.contains("RFC") && mibName.contains(number)) {
				MIBRecord rfc = db.getParent(mibName, parentName);
				if (rfc != null) {
					return rfc;
				}
			}
		}
		return null;
	}

	private boolean parseSingleFile() {
		// Single-file mode reads scannerWindow.fileName; no cross-module parent pass or summary
		// follows.
		currentFile = new File(scannerWindow.fileName);
		if (!currentFile.exists()) {
			window.userFeedbackRed("File does not exist: " + currentFile.getAbsolutePath());
			return false;
		}
		return primParseFile();
	}
	
	/**
	 * Walks dir depth first, returning false only when a stop is requested or a file parse returns
	 * false; skipped and unreadable directories count as success.
	 */
	private boolean primParseFiles(File dir, boolean recursive) {
		// A directory whose name ends in _NFDS is skipped with everything beneath it.
		if (dir.getName().endsWith("_NFDS")) {
			return true;
		}
		
		window.userFeedbackCyan("Parsing directory: " + dir.getAbsolutePath());
		File[] list = dir.listFiles();
		// A directory that cannot be read is skipped like those above.
		if (list == null) {
			window.userFeedbackRed("\tUnable to read directory: " + dir.getAbsolutePath());
			return true;
		}

		window.userFeedback("\tAnything starting with 'rfc' goes first");
		// Each rfc-named entry is inserted at the front, so those go first but in reverse
		// listFiles order; the rest keep their order. Example: [a, rfc1, b, rfc2] becomes [rfc2,
		// rfc1, a, b].
		ArrayList<File> rfcFirst = new ArrayList<File>(list.length);
		for (int x=0; x < list.length; ++x) {
			File testFile = list[x];
			String test = testFile.getName().toLowerCase();
			if (test.startsWith("rfc")) {
				rfcFirst.add(0, testFile);
			}
			else {
				rfcFirst.add(testFile);
			}
		}
		for (int x=0; x < rfcFirst.size(); ++x) {
			// Checked before each entry; the false return passes up through every recursive level.
			giveStopAChance();
			if (shouldExit()) {
				window.finished(false);
				return false;
			}
			// currentFile is read by primParseFile and addRecord, so it is set before either call.
			currentFile = rfcFirst.get(x);
			if (currentFile.isHidden()) {
				continue;
			}
			if (currentFile.isDirectory()) {
				if (!primParseFiles(currentFile, recursive)) {
					return false;
				}
			}
			else {
				String test = currentFile.getName().toLowerCase();
				if (!skipFile(test)) {
					if (!primParseFile()) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Takes the lower-cased name; skips names starting with readme and names whose extension, dot
	 * included, is in MIBDB.extensionsToIgnore. Example: 'notes.txt' is looked up as '.txt'; a
	 * name without a dot is kept unless it starts with readme.
	 */
	private boolean skipFile(String test) {
		if (test.startsWith("readme")) {
			return true;
		}
		int dot = test.lastIndexOf('.');
		if (-1 == dot) {
			return false;
		}
		String extension = test.substring(dot);
		if (MIBDB.extensionsToIgnore.contains(extension)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false only when grabObjectTypes does, which happens on a stop request; every skip or
	 * error returns true so a directory walk continues.
	 */
	private boolean primParseFile() {
		window.jumpToBottom();
		window.sleep(10);
		window.userFeedback("Parsing file: " + currentFile.getName());
		
		// Passed on to db.addRecord for each record of this file.
		if (currentFile.getName().toLowerCase().startsWith("rfc")) {
			currentFileIsRFC = true;
		}
		else {
			currentFileIsRFC = false;
		}
		
		if (scannerWindow.vma.fileHasBinaryData(currentFile)) {
			window.userFeedbackYellow("\tSkipping - binary data");
			return true;
		}
		// Limit is 5,000,000 bytes.
		if (currentFile.length() > (1000 * 1000 * 5)) {
			window.userFeedbackYellow("\tSkipping - larger than 5MB");
			return true;
		}
		
		String content = scannerWindow.vma.textFromFile(currentFile);
		if (content == null || content.isEmpty()) {
			window.userFeedbackYellow("\tSkipping - no content");
			return true;
		}
	
		try {
			// Resets the read cursor that getMIBName and later steps start from.
			currentTokenIndex = 0;
			// False means the text was too short or no module name was found; either way the file
			// is skipped. Tokenizing errors are reported but not added to filesThatBlewUp.
			if (!tokenizeContent(content)) {
				return true;
			}
		}
		catch (Exception e) {
			window.userFeedbackRed("\tError tokenizing file: " + e);
			return true;
		}
		if (debug()) {
			window.userFeedback("\tNum tokens: " + currentTokens.size());
		}
			
		try {
			// Order matters: getMIBName leaves the cursor just past BEGIN, grabImports reads on
			// from there, and grabObjectTypes continues where the imports ended.
			if (!getMIBName()) {
				window.userFeedback("\tMissing BEGIN");
				window.lineYellow();
				filesMissingBegin.add(currentFile);
				return true;
			}
			window.userFeedback("\tMIB Name: " + currentMIBName);
			// The first file read under a module name wins; later files with that name add
			// nothing.
			if (db.mibExists(currentMIBName)) {
				window.userFeedbackYellow("\tMIB Name already exists - skipping file!!");
				return true;
			}
			// grabImports resets the per-module maps even when it returns false, so
			// grabObjectTypes always starts with fresh ones.
			if (!grabImports()) {
				window.userFeedback("\tNo Imports - this is OK");
			}
			boolean success = grabObjectTypes();
			if (!success) {
				return false;
			}
			hookupCurrentMissingParents();
		}
		catch (Exception e) {
			window.userFeedbackRed("\tBlew up!!!");
			filesThatBlewUp.add(currentFile);
		}
		return true;
	}
	
	/**
	 * Children queued by addRecord before their parent was defined. The parent is looked up in
	 * this module once the whole file is read; one not found there joins db.missingParents.
	 */
	private void hookupCurrentMissingParents() {
		for (int x=0; x < currentMissingParents.size(); ++x) {
			MIBRecord r = currentMissingParents.get(x);
			// Records that already report a parent are left as they are.
			if (r.hasParent()) {
				continue;
			}
			// Only names defined in this module are searched here.
			MIBRecord parent = currentRecords.get(r.parentName);
			if (parent != null) {
				window.userFeedback("\tParent: " + r.parentName + " defined AFTER child: " + r.name);
				parent.addChild(r);
			}
			else {
				db.missingParents.add(r);
			}
		}
	}
	
	/**
	 * Stores r in db for the current module, applies prune marking and parent-name fixes, and
	 * queues r when its parent is still unknown. If db already holds a different record for r,
	 * that one becomes currentRecord and r is not stored.
	 */
	private void addRecord(MIBRecord r) {
		if (r.hasStdName()) {
			return;
		}
		// Records reporting isUnknown are not tied to the current module and file.
		if (!r.isUnknown()) {
			db.setMIBOrCreate(r, currentMIBName, currentFile.getName(), currentFile);
		}
		
		// We prune all trap and statistics definitions -- unless they
		// are IOM statistics
		boolean alreadySetPrune = false;
		// Lower-cased so 'ifStatisticsTable' or 'TrapDest' match and are pruned, while a name
		// containing 'timetra' never is by this rule.
		String t = r.name.toLowerCase();
		if ((t.contains("conformance") || t.contains("trap") || t.contains("notification") || 
				t.contains("statistics")) && !t.contains("timetra")) {
			r.prune = true;
			++numPruned;
			alreadySetPrune = true;
		}

		// EG: Aurelia
		if (r.parentName != null && r.parentName.equals(MIBDB.NAME_ENTERPRISES)) {
			r.parentName = MIBDB.NAME_PRIVATE;
		}
		
		if (r.parentName != null) {
			// An imported parent name gets its source module from grabImports, which
			// hookupMissingParents later searches.
			String parentMIB = currentImports.get(r.parentName);
			if (parentMIB != null) {
				r.parentMIB = parentMIB;
			}
		}
		
		MIBRecord exists = db.getRecord(r);
		// getRecord returning r itself means this exact object is already stored.
		if (r == exists) {
			return;
		}
		if (exists != null) {
			if (debug()) {
				window.userFeedback("\tRecord: " + r.name + " already exists from file: " + exists.mibFileName());
			}
			currentRecord = exists;
			return;
		}
		currentRecord = r;
		db.addRecord(r, currentFileIsRFC);
		// Avoids counting r twice when the name rule above marked it; a prune flag that came from
		// elsewhere is counted here.
		if (r.prune && !alreadySetPrune) {
			++numPruned;
		}
		currentRecords.put(r.name, r);
		if (!r.hasParent() && r.parentMIB == null) {
			// If we don't know the parent MIB then we can assume it's in this one.
			// Otherwise, if the parent isn't found we will add an "unknown" parent
			currentMissingParents.add(r);
		}
	}
	
	/**
	 * Reads the rest of the module as a run of definitions. The inner loop scans to a word that
	 * opens one, OBJECT-TYPE, OBJECT-IDENTITY, OBJECT IDENTIFIER or MODULE-IDENTITY, taking the
	 * word before it as the name; a second loop reads clauses up to ::= and hands the braced value
	 * to grabParentNameAndId. Returns true at END or when tokens run out, false only on a stop
	 * request.
	 */
	private boolean grabObjectTypes() {
		MIBRecord r = null;
		
		if (debug()) {
			window.userFeedback("Grabbing object types...");
		}
		while (true) {
			if (shouldExit()) {
				window.finished(false);
				return false;
			}
			boolean getDetails = false;
			String token = "";
			String tokenUC = "";
			String prevToken = "";
			String prevTokenUC = "";
			while (true) {
				prevToken = token;
				prevTokenUC = tokenUC;
				token = getToken();
				if (token == null) {
					return true;
				}
				tokenUC = token.toUpperCase();
				
				// END of MIB
				if (tokenUC.equals(TOKEN_END_OF_MIB)) {
					if (debug()) {
						window.userFeedback("\tFound END OF MIB token\n");
					}
					return true;
				}
				
				// Textual Conventions
				if (tokenUC.equals(TOKEN_TEXTUAL_CONVENTION) && prevTokenUC.equals(TOKEN_EQUALS)) {
					if (!grabTC()) {
						return true;
					}
					continue;
				}
				
				// Ok technically now you aren't allowed to do this
				if (tokenUC.equals(TOKEN_BEGIN) && prevTokenUC.equals(TOKEN_EQUALS)) {
					// grabImports also starts fresh per-module maps, so later records match the
					// second module's imports and names.
					grabMIBName();
					window.userFeedback("  Second MIB definition in file: " + currentMIBName);
					grabImports();
				}
				
				// Object identifier - this is a new object or new MIB or something - but this is just to get us here
				if (tokenUC.equals(TOKEN_OBJECT_ID) && prevTokenUC.equals(TOKEN_EQUALS)) {
					continue;
				}
				
				// EG: Cabletron
				if (tokenUC.equals(TOKEN_AGENT_CAPABILITIES)) {
					if (debug()) {
						window.userFeedback("\tSkipping Agent Capabilities: " + prevToken + "\n");
					}
					continue;
				}
				
				// An object starts with any one of these:
				// Object Type
				// MODULE-IDENTITY - MIB
				// OBJECT Identifier
				// Object Identity
				if (tokenUC.equals(TOKEN_OBJECT_TYPE) || tokenUC.equals(TOKEN_OBJECT_IDENTITY) || 
						tokenUC.equals(TOKEN_OBJECT_ID) || tokenUC.equals(TOKEN_MODULE_IDENTITY)) {
					break;
				}
			}
			
			// Only OBJECT-TYPE definitions have SYNTAX, DESCRIPTION, INDEX and AUGMENTS read; the
			// others go straight to ::=.
			if (tokenUC.equals(TOKEN_OBJECT_TYPE)) {
				getDetails = true;
			}
			
			r = new MIBRecord();
			// The name is the word before the keyword, e.g. ifTable in 'ifTable OBJECT-TYPE'.
			r.name = prevToken;
			
			// NOW grab everything else
			while (true) {
				token = getToken();
				if (token == null) {
					if (debug()) {
						window.userFeedback("  NULL token getting object: " + r.name);
					}
					return true;
				}
				tokenUC = token.toUpperCase();
				if (getDetails) {
					// The tokenizer stores SYNTAX followed by the type and an extra entry, so both
					// are read here. 'SEQUENCE OF' with extra 'IfEntry' marks a table; a type
					// equal to the record name ignoring case, as IfEntry for ifEntry, marks an
					// entry; anything else is an instance with its syntax and extra kept.
					if (tokenUC.equals(TOKEN_SYNTAX)) {
						token = getToken();
						tokenUC = token.toUpperCase();
						String otherStuff = getToken();
						if (tokenUC.equals(TOKEN_SEQUENCE_OF)) {
							r.setTable();
							continue;
						}
						
						// Text convention
						if (r.name.toUpperCase().equals(tokenUC)) {
							r.setEntry();
							continue;
						}
						
						// check against above, we already test for sequence of
						r.setSyntax(token);
						r.setSyntaxOther(otherStuff);
						r.setInstance();
						continue;
					}
					// Entries can have a description - but it's not in our object tree
					else if (tokenUC.equals(TOKEN_DESCRIPTION) && !r.isEntry()) {
						// The quoted text arrives as one token from the tokenizer.
						r.description = getToken();
					}
					else if (tokenUC.equals(TOKEN_INDEX)) {
						// INDEX and AUGMENTS also write description, so whichever of these clauses
						// comes last is the value kept.
						r.description = getToken();
					}
					else if (tokenUC.equals(TOKEN_AUGMENTS)) {
						r.description = getToken();
					}
				}
				// Reaching ::= ends the definition; grabParentNameAndId consumes the braced value
				// so the outer loop resumes after it.
				if (token.equals(TOKEN_EQUALS)) {
					grabParentNameAndId(r);
					if (debug()) {
						window.userFeedback("Object: " + r.toStringDetailed());
						if (r.parentMIB != null) {
							window.userFeedback("\tParent object: " + r.parentName + " is in MIB: " + r.parentMIB);
						}
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Turns the braced value after ::= into a parent name and numeric id and stores r through
	 * addRecord; two tokens such as { ifEntry 1 } are used directly, longer paths go through
	 * buildSkeleton. Any exception, such as a non-numeric id, is swallowed and r is not stored.
	 */
	private void grabParentNameAndId(MIBRecord r) {
		try {
			ArrayList<String> tokens = tokenizeNameAndId();
			if (tokens.size() < 2) {
				return;
			}
			if (tokens.size() > 2) {
				tokens = buildSkeleton(tokens);
			}
			r.parentName = tokens.get(0);
			r.id = Integer.parseInt(tokens.get(1));
			// An id of 0 leaves r unstored.
			if (r.id == 0) {
				return;
			}
			addRecord(r);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Collects the words between the braces, peeling a brace glued to the first or last word, so
	 * '{ifEntry 1}' and '{ ifEntry 1 }' both give [ifEntry, 1]. Reading starts with the token just
	 * after ::=.
	 */
	private ArrayList<String> tokenizeNameAndId() {
		ArrayList<String> res = new ArrayList<String>();
		String token = getToken();
		if (!token.equals("{") && token.startsWith("{")) {
			token = token.substring(1, token.length());
			res.add(token);
		}
		while (true) {
			token = getToken();
			if (token.contains("}")) {
				break;
			}
			res.add(token);
		}
		if (!token.equals("}")) {
			token = token.substring(0, token.length()-1);
			res.add(token);
		}
		return res;
	}
	
	/**
	 * Walks a longer path, adding a skeleton record for each name(number) entry under the entry
	 * before it, and returns [parent name, id] for the caller. Example: [iso(1), org(3), dod(6),
	 * 7] adds org under the iso record and dod under org, then returns [dod, 7] when the bare 7 is
	 * reached.
	 */
	private ArrayList<String> buildSkeleton(ArrayList<String> tokens) {
		ArrayList<String> res = new ArrayList<String>();
		
		int lastTokenIndex = tokens.size() - 1;
		int nextToLastTokenIndex = tokens.size() - 2;
		MIBRecord parent = null;
		
		for (int x=0; x < tokens.size(); ++x) {
			String token = tokens.get(x);
			// The first entry must be one of these roots so parent is set before a name(number)
			// entry is read.
			if (token.equals(MIBDB.NAME_ISO) || (x == 0 && token.equals("1")) || (x == 0 && token.equals("iso(1)"))) {
				parent = db.RECORD_ISO;
			}
			else if (token.equals(MIBDB.NAME_ENTERPRISES)) {		// glue back EG: alcatel-lucent
				parent = db.RECORD_PRIVATE;
			}
			else {
				int leftParen = token.indexOf('(');
				int rightParen = token.indexOf(')');
				if (-1 == leftParen) {
					res.add(token);
					// A bare word ends the walk; after a next-to-last name this gives the usual
					// pair.
					return res;			// This is just a fuckup EG: Aurelia
				}
				String name = token.substring(0, leftParen);
				String id = token.substring(leftParen+1, rightParen);
				MIBRecord r = new MIBRecord();
				// Skeleton records go through addRecord like any other, so an existing record with
				// that identity is kept instead.
				r.skeleton = true;
				r.name = name;
				r.id = Integer.parseInt(id);

				r.parentName = parent.name;
				addRecord(r);
				if (x == nextToLastTokenIndex) {
					res.add(name);
				}
				// When the last entry has parentheses, the pair is its parent and its number:
				// [iso(1), org(3), dod(6)] gives [org, 6].
				if (x == lastTokenIndex) {
					res = new ArrayList<String>();
					res.add(parent.name);
					res.add(id);
				}
				parent = r;
			}
		}
		return res;
	}
	
	/**
	 * Builds a TC value from the clauses after 'Name ::= TEXTUAL-CONVENTION'. getToken(3), read
	 * just after TEXTUAL-CONVENTION, lands on Name. STATUS and DESCRIPTION are kept as met; SYNTAX
	 * stores the value in db and ends the read, so clauses after it are left for grabObjectTypes.
	 * Returns false if tokens run out first.
	 */
	private boolean grabTC() {
		// EG: HC-PM-MIB has this bullshit:
		// entityPhysical ::=  TEXTUAL-CONVENTION
		String tcName = getToken(3);
		
		if (debug()) {
			window.userFeedback("\tTextual Convention: " + tcName);
		}
		String token = "";
		String tempToken = "";
		String tcDesc = "";
		String tcStatus = "";
		while (true) {
			token = getToken();
			if (token == null) {
				if (debug()) {
				window.userFeedback("  NULL token getting TC: " + tcName);
			}
				return false;
			}
			tempToken = token.toUpperCase();
			if (tempToken.equals(TOKEN_STATUS)) {
				tcStatus = getToken();
			}
			else if (tempToken.equals(TOKEN_DESCRIPTION)) {
				tcDesc = getToken();
			}
			else if (tempToken.equals(TOKEN_SYNTAX)) {
				String tcSyntaxType = getToken();
				String tcSyntaxOther = getToken();
				
				// EG: WDM-OA-MIB - his syntax { } starts on following line
				if (tcSyntaxType.contains("{") || tcSyntaxType.contains("(")) {
					int index = tcSyntaxType.indexOf('{');
					if (-1 == index) {
						index = tcSyntaxType.indexOf('(');
					}
					if (index > 0) {
						String extra = tcSyntaxType.substring(index);
						tcSyntaxType = tcSyntaxType.substring(0, index);
						tcSyntaxOther = extra + tcSyntaxOther;
					}
				}
				// A braced value is moved to the end of the description and replaced by fixed text
				// in the syntax.
				if (tcSyntaxOther.startsWith("{")) {
					// EG: HC-PM-MIB - his TCs have series of bits that we will get rid of
					tcDesc += "\n\nSyntax info\n" + tcSyntaxOther;
					tcSyntaxOther = "{ see end of description }";
				}
				String tcFullSyntax = tcSyntaxType + " " + tcSyntaxOther;
				TC tc = new TC(tcName, tcFullSyntax, tcDesc, tcStatus);
				// The parent is the bare type word, without any range or braces.
				tc.setParentName(tcSyntaxType);
				tc.fileName = currentFile.getName();
				db.addTC(tc);
				return true;
			}
		}
	}
	
	// This is sketchy
	private boolean grabImports() {
		// Fresh maps are made before anything is read, so a module without IMPORTS still gets
		// empty ones. Names between IMPORTS and FROM are joined without spaces and split on
		// commas: 'IMPORTS a, b FROM X-MIB c FROM Y-MIB;' maps a and b to X-MIB and c to Y-MIB.
		currentImports = new HashMap<String, String>();
		currentRecords = new HashMap<String, MIBRecord>();
		currentMissingParents = new ArrayList<MIBRecord>();

		String token;
		while (true) {
			token = getToken();
			if (token == null) {
				return false;
			}
			// Object idetifier means we've finished with imports
			if (token.equals(TOKEN_OBJECT_ID)) {
				if (debug()) {
					window.userFeedback("Found OBJECT IDENTIFIER before IMPORTS - assuming no imports");
				}
				// decrement current index past the following:
				// 			MIB-OBJECT-IDENTITY
				// 			next token would have been "OBJECT IDENTIFIER"
				currentTokenIndex -= 2;
				return false;
			}
			if (!token.equals(TOKEN_IMPORTS)) {
				continue;
			}
			if (debug()) {
				window.userFeedback("Found IMPORTS token" );
			}
			
			boolean done = false;
			while (true) {
				ArrayList<String> variables = new ArrayList<String>();
				while (true) {
					String variable = getToken();
					if (variable == null) {
						return false;
					}
					// A lone ';' ends the list; one glued to the module name is handled below.
					if (variable.equals(TOKEN_IMPORTS_END)) {
						done = true;
						break;
					}
					if (variable.equals(TOKEN_IMPORTS_FROM)) {
						break;
					}
					variables.add(variable);
				}
					
				if (done) {
					return true;
				}
				String list = String.join("", variables);
				if (debug()) {
					window.userFeedback("\tImports: " + list);
				}
				String vars[] = list.split(",");
				
				// Should be the MIB name now
				String mib = getToken();
				if (mib == null) {
					// EG: Symbol/Motorola ?
					if (debug()) {
						window.userFeedback("\tBUT NO MIB NAME AFTER FROM");
					}
					return false;
				}
				if (mib.contains(TOKEN_IMPORTS_END)) {
					done = true;
					// Removes the trailing ';' from e.g. 'Y-MIB;'.
					mib = mib.substring(0, mib.length()-1);
				}
				
				if (debug()) {
					window.userFeedback("\t\tFrom MIB: " + mib);
				}
				for (int x=0; x < vars.length; ++x) {
					String var = vars[x].trim();
					currentImports.put(var, mib);
				}
				if (done) {
					return true;
				}
			}
		}
	}

	/**
	 * Searches for DEFINITIONS ::= BEGIN, which tokenizeContent puts at the head of the list, and
	 * leaves the cursor just past BEGIN. A mismatch restarts the search after the word that
	 * failed; running out of tokens returns false.
	 */
	private boolean getMIBName() {
		while (true) {
			// EG: sys-apps-mib/vcpe: "IMPORTS SnmpAdminString FROM SNMP-FRAMEWORK-MIB;" and no "BEGIN"
			String token = getToken();
			if (token == null) {
				return false;
			}
			if (!token.toUpperCase().equals(TOKEN_DEFINITIONS)) {
				continue;
			}
			String token1 = getToken();
			if (token1 == null) {
				return false;
			}
			if (!token1.toUpperCase().equals(TOKEN_EQUALS)) {
				continue;
			}
			token1 = getToken();
			if (token1 == null) {
				return false;
			}
			if (!token1.toUpperCase().equals(TOKEN_BEGIN)) {
				continue;
			}
			grabMIBName();
			return true;
		}
	}
	
	private void grabMIBName() {
		// EG: proxy-mib: BEGIN-- 55.1.1
		currentMIBName = getToken(4);
		if (currentMIBName.endsWith("}")) {
			int offset = 4;
			boolean foundCurly = false;
			while (true) {
				String test = getToken(++offset);
				if (test == null) {
					currentMIBName = "?????";
					return;
				}
				if (test.startsWith("{")) {
					foundCurly = true;
					break;
				}
			}
			if (foundCurly) {
				currentMIBName = getToken(++offset);
			}
			else {
				currentMIBName = "?????";
			}
		}
	}

	/*-----------------------------------------------------------------------*/
	/* Tokenize MIB                                                          */
	/*-----------------------------------------------------------------------*/
	private boolean ignoreLine(String token) {
		// Takes the upper-cased word; tokenizeContent drops the whole line when one of these
		// starts it.
		if (token.equals("MAX-ACCESS")) {
			return true;
		}
		if (token.equals(TOKEN_STATUS)) {
			return true;
		}
		if (token.equals(TOKEN_OBJECT_ID)) {
			return true;
		}
		return false;
	}
	
	private boolean checkForViableFile(String toParse) {
		// Text under 50 characters is taken to hold no module.
		if (toParse.length() < 50) {
			window.userFeedback("\tSkipping - too short");
			return false;
		}
		return true;
	}
		
	/**
	 * Consumes text through the closing delimiter without storing anything.
	 */
	private void eatTokenBetweenChars(String toParse, char c1, char c2) {
		createTokenBetweenChars(toParse, c1, c2, null, false);
	}
	
	private void createTokenBetweenChars(String toParse, char c1, char c2) {
		createTokenBetweenChars(toParse, c1, c2, null);
	}
	
	private void createTokenBetweenChars(String toParse, char c1, char c2, String prepend) {
		createTokenBetweenChars(toParse, c1, c2, prepend, true);
	}
	
	/**
	 * Scans from end for c1, copies from there through the next c2 and, with keepIt, stores the
	 * trimmed copy as one token; without prepend copying begins after c1. With prepend the copy
	 * starts at once, so prepend '{' and remaining text ' a(1), b(2) } x' stores '{ a(1), b(2) }'.
	 * If c2 never appears nothing is stored and the cursor ends at the text end.
	 */
	private void createTokenBetweenChars(String toParse, char c1, char c2, String prepend, boolean keepIt) {
		StringBuffer d = new StringBuffer(200);
		boolean firstChar = false;
		if (prepend != null) {
			d.append(prepend);
			firstChar = true;
		}
		while (end < toParse.length()) {
			char c = toParse.charAt(end);
			end++;
			if (firstChar) {
				d.append(c);
				if (c == c2) {
					if (keepIt) {
						currentTokens.add(d.toString().trim());
					}
					break;
				}
			}
			if (c == c1 && !firstChar) {
				firstChar = true;
			}
		}
		start = end;
	}
	
	/**
	 * Moves end past the current line and its CR, LF or CRLF ending, and leaves start there; when
	 * asked, returns the skipped text trimmed.
	 */
	private String eatToEOL(String toParse, boolean returnWhatWasEaten) {
		StringBuffer d = null;
		if (returnWhatWasEaten) {
			d = new StringBuffer(200);
		}
		while (end < toParse.length()) {
			if (toParse.charAt(end) == '\r') {
				++end;
				if (end < toParse.length() && toParse.charAt(end) == '\n') {
					++end;
				}
				break;
			}
			if (toParse.charAt(end) == '\n') {
				++end;
				break;
			}
			char c = toParse.charAt(end);
			if (returnWhatWasEaten && c != '\n' && c != '\r') {
				d.append(c);
			}
			++end;
		}
		start = end;
		if (returnWhatWasEaten) {
			return d.toString().trim();
		}
		return null;
	}
	
	private void createTokenToEOL(String toParse, String prepend) {
		// The rest of the line is joined to prepend with no space, so '(0' followed by '.. 255)'
		// gives '(0.. 255)'.
		String token = prepend + eatToEOL(toParse, true);
		currentTokens.add(token);
	}
	
	/**
	 * Skips whitespace from start and returns the following run of non-whitespace, leaving start
	 * and end just after it; null means only whitespace remained. A line break in the skipped
	 * whitespace sets startOfLine and, once the header is found, stores a null marker ahead of the
	 * word the caller stores.
	 */
	private String parseTokenFromFile(String toParse) {
		StringBuffer whiteSpace = new StringBuffer(100);
		
		// Eat all whitespace
		while (start < toParse.length() && Character.isWhitespace(toParse.charAt(start))) {
			whiteSpace.append(toParse.charAt(start));
			++start;
		}
		if (start == toParse.length()) {
			return null;
		}
		if (whiteSpace.length() > 0 && (whiteSpace.indexOf("\n") >= 0 || whiteSpace.indexOf("\r") >= 0)) {
			startOfLine = true;
			if (foundBegin) {
				currentTokens.add(null);
			}
		}
		
		// snarf back just the token - non whitespace
		end = start;
		while (end < toParse.length() && !Character.isWhitespace(toParse.charAt(end))) {
			++end;
		}
		String res = toParse.substring(start, end);
		start = end;
		return res;
	}
	
	/**
	 * Builds currentTokens from the whole text, one word per token unless a rule below joins,
	 * splits, groups or drops it. The list is rebuilt at the module header, discarding all that
	 * came before. Returns false when the text is too short or the module name cannot be found.
	 */
	private boolean tokenizeContent(String toParse) {
		if (!checkForViableFile(toParse)) {
			return false;
		}
		
		foundBegin = false;
		
		currentTokens = new ArrayList<String>(5000);
		start = 0;
		end = 0;
		// Holds a word already read while handling SYNTAX that belongs to the next line; the next
		// pass uses it instead of reading, keeping startOfLine as that read set it.
		String extraSyntaxToken = null;
		
		String token = null;
		String tokenUC = "";		// avoid null pointer
		while (start < toParse.length()) {
			
			if (extraSyntaxToken != null) {
				token = extraSyntaxToken;
				extraSyntaxToken = null;
			}
			else {
				startOfLine = false;
				token = parseTokenFromFile(toParse);
			}
			// At end of file
			if (null == token) {
				break;
			}
			
			// tokenUC carries over between passes, so this is the upper-cased previous word,
			// including words that were then dropped.
			String prevTokenUC = "";
			
			if (token.isEmpty()) {
				// Do nothing
			}
			else {
				prevTokenUC = tokenUC;
				tokenUC = token.toUpperCase();
							
				// EG: hctm-mib - he has "----- old MIB defs" which messes everything up
				if (token.startsWith("--") || (startOfLine && ignoreLine(tokenUC))) {
					eatToEOL(toParse, false);
				}
				
				// EG: FASTPATH-SWITCHING-MIB
				// route-impl SEQUENCE { ... }
				// vlan-index  Integer32 }
				else if (tokenUC.equals(TOKEN_SEQUENCE) && prevTokenUC.equals(TOKEN_EQUALS)) {
					if (debug()) {
						window.userFeedback("\tSkipping ENTRY definition");
					}
					// Skips raw characters through the first }, so the column list of a SEQUENCE
					// type never becomes tokens.
					while (end < toParse.length()) {
						char c = toParse.charAt(end);
						++end;
						if (c == '}') {
							start = end;
							break;
						}
					}
				}
				
				// EG: BCM
				else if (tokenUC.equals(TOKEN_IDENTIFIER) && prevTokenUC.equals(TOKEN_OBJECT)) {
					augmentLastToken(TOKEN_IDENTIFIER);
				}
				// EG: ERICSSON-HW-MIB.oid  
				else if (tokenUC.equals(TOKEN_STRING) && prevTokenUC.equals(TOKEN_OCTET)) {
					augmentLastToken(TOKEN_STRING);
				}
				
				// EG from HC-PM-MIB: 
				// PerfBinsMeasurements SYNTAX  
				else if (tokenUC.equals(TOKEN_SYNTAX)) {
					// SYNTAX is stored and followed by the type and an extra entry that
					// grabObjectTypes and grabTC read back. Example: 'SYNTAX INTEGER { up(1),
					// down(2) }' stores SYNTAX, INTEGER, '{ up(1), down(2) }'.
					if (!foundBegin) {
						continue;
					}
					
					currentTokens.add(token);
					startOfLine = false;
					
					String type1 = parseTokenFromFile(toParse);
					String type2 = null;
					// A range glued to the type, as in 'Integer32(0..10)', is split into type and
					// range.
					if (type1.contains("(")) {
						int index = type1.indexOf('(');
						type2 = type1.substring(index);
						type1 = type1.substring(0, index);
					}
					else {
						type2 = parseTokenFromFile(toParse);
					}
					// A line break before either word means the type stands alone: an empty extra
					// is stored and the second word is fed back as the next pass's token.
					if (startOfLine) {
						currentTokens.add(type1);
						currentTokens.add("");
						extraSyntaxToken = type2;
					}
					else {
						// SYNTAX
						if (type2.charAt(0) == '{') {
							currentTokens.add(type1);
							createTokenBetweenChars(toParse, '{', '}', type2);
						}
						else if (type2.charAt(0) == '(') {
							currentTokens.add(type1);
							createTokenToEOL(toParse, type2);
						}
						else if (type2.startsWith("--")) {
							currentTokens.add(type1);
							eatToEOL(toParse, false);
							currentTokens.add(" ");
						}
						// SYNTAX SIMPLE
						else {
							// Two-word types are stored as one, e.g. 'OCTET STRING'; 'SEQUENCE OF
							// IfEntry' stores 'SEQUENCE OF' then 'IfEntry', and 'OCTET STRING
							// (SIZE(4))' stores 'OCTET STRING', '(SIZE(4))' and a space.
							currentTokens.add(type1 + " " + type2);
							String other = parseTokenFromFile(toParse);
							if (type1.equals(TOKEN_SEQUENCE) && type2.equals(TOKEN_OF)) {
								currentTokens.add(other);
							}
							else if (startOfLine) {
								currentTokens.add("");
								extraSyntaxToken = other;
							}
							else {
								if (other.charAt(0) == '{') {
									createTokenBetweenChars(toParse, '{', '}', other);
								}
								else if (other.charAt(0) == '(') {
									createTokenToEOL(toParse, other);
								}
								else if (other.startsWith("--")) {
									eatToEOL(toParse, false);
								}
								currentTokens.add(" ");
							}
						}
					}					
				}
				
				// EG from IOM: DESCRIPTION	"An instance of this type identifies either
				//									a minor or major failure.
				//										
				//									"If the failure type is minor, then only
				//									enough hardware renders the faulted module
				//									unusable."
				else if (tokenUC.equals(TOKEN_DESCRIPTION)) {
					if (!foundBegin) {
						continue;
					}
					// The quoted text, across any number of lines, becomes one token ending at the
					// next double quote.
					currentTokens.add(token);
					createTokenBetweenChars(toParse, '"', '"');
				}
				
				// EG: BCM
				else if (tokenUC.equals(TOKEN_REFERENCE)) {
					if (!foundBegin) {
						continue;
					}
					// Both the REFERENCE word and its quoted text are dropped.
					eatTokenBetweenChars(toParse, '"', '"');
				}
				
				// EG: some of the reall old full featured MIBs have a bunch of
				// "INDEX {...}" declaration that will royally screw up the parser
				else if (tokenUC.equals(TOKEN_INDEX) || (tokenUC.equals(TOKEN_AUGMENTS))) {
					if (!foundBegin) {
						continue;
					}
					// The braced list becomes one token after the keyword, which grabObjectTypes
					// reads as the next token.
					currentTokens.add(token);
					createTokenBetweenChars(toParse, '{', '}');
				}
				else if (tokenUC.equals(TOKEN_BEGIN)) {
					// EG: cubic/ANSWERPATHPRO defines MIB DEFINITIONS::= BEGIN
					if (prevTokenUC.length() == (TOKEN_DEFINITIONS + TOKEN_EQUALS).length() && prevTokenUC.endsWith(TOKEN_EQUALS)) {
						String newDef = TOKEN_DEFINITIONS;
						currentTokens.set(currentTokens.size() - 1, newDef);
						currentTokens.add(TOKEN_EQUALS);
						prevTokenUC = TOKEN_EQUALS;
					}
					
					if (prevTokenUC.equals(TOKEN_EQUALS)) {
						// EG: ThinkSystem: MANUFACTURER-MIB DEFINITIONS            ::= BEGIN
						if (currentTokens.get(currentTokens.size() - 2).equals(TOKEN_DEFINITIONS)) {
							String mibName = currentTokens.get(currentTokens.size() - 3);
							if (mibName == null) {
								// EG: AirMagnet after file is split it will start with: " don't edit\r\n DEFINITIONS")
								mibName = currentTokens.get(currentTokens.size() - 4);
								if (mibName == null) {
									// EG: AirMagnet again - DEFINITIONS \r\n file name starts w/ "- tons of crap"
									mibName = currentTokens.get(currentTokens.size() - 5);
								}
								if (mibName == null) {
									window.userFeedbackRed("\tUnable to find MIB name");
									return false;
								}
							}
							// The list restarts as name, DEFINITIONS, ::=, BEGIN, which getMIBName
							// then finds at once; from here on line markers are recorded.
							currentTokens = new ArrayList<String>(2000);
							currentTokens.add(mibName);
							currentTokens.add(TOKEN_DEFINITIONS);
							currentTokens.add(TOKEN_EQUALS);
							currentTokens.add(TOKEN_BEGIN);
							foundBegin = true;
						}
						else {
							currentTokens.add(token);
						}
					}
					else {
						currentTokens.add(token);
					}
				}
				
				else if (tokenUC.equals(TOKEN_MACRO)) {
					// EG: FHP-MIB.oid   FH-PCOE-EVT-MIB.oid  FH-PCOE-NOTIF-MIB.oid
					// - SNMP V1 MACRO USED AS AN OBJECT TYPE
					if (!foundBegin) {
						continue;
					}
					// Drops the stored word before MACRO, the macro's name, then reads and
					// discards words up to the next END, so a BEGIN inside the macro never reaches
					// the branch above.
					currentTokens.remove(currentTokens.size() - 1);
					String eat;
					while (true) {
						eat = parseTokenFromFile(toParse);
						if (eat == null) {
							break;
						}
						eat = eat.toUpperCase();
						if (eat.equals(TOKEN_MACRO_END)) {
							break;
						}
					}
				}
				else if (token.startsWith(TOKEN_EQUALS) && token.length() > TOKEN_EQUALS.length()) {
					// '::=' glued to the next word, as in '::={ifEntry', is split so ::= is its
					// own token.
					currentTokens.add(TOKEN_EQUALS);
					currentTokens.add(token.substring(TOKEN_EQUALS.length()));
				}
				else {
					currentTokens.add(token);
				}
			}
			// end at the text length means the last character was consumed, so the loop stops even
			// when start was left behind, as after an unclosed SEQUENCE skip.
			if (end == toParse.length()) {
				break;
			}
		}
		return true;
	}
}
