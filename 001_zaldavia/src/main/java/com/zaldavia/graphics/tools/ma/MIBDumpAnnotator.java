/*
 * Reads a text dump of "OID : value" lines and writes each line whose OID resolves in the app's
 * MIB database to an .annotated.txt file next to the input, with the record's syntax appended.
 * Lines that do not resolve are copied unchanged to an .unknown.txt file. convert opens the three
 * files, runs primConvert and closes them, and primConvert has verify check the first non-comment
 * line before any conversion. findOID walks child ids down from a root record to an instance, and
 * previousOID and previousRecord cache the last match for the lines that follow.
 */
package com.zaldavia.graphics.tools.ma;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;

public class MIBDumpAnnotator {

	private static final String unknownIRType = "???";

	MIBAnalysis app;

	File dir;
	String inName;
	BufferedReader inStream;
	/**
	 * Set once by verify; if it stays false after the first content line, conversion stops.
	 */
	boolean verified = false;

	File outFile;
	File unknownFile;

	BufferedWriter outStream;
	BufferedWriter unknownStream;

	/**
	 * Cleared whenever a line fails to resolve, so the cache never carries across an unknown line.
	 */
	String previousOID;
	MIBRecord previousRecord;

	/**
	 * Output names drop the input's last extension, so walk.txt gives walk.annotated.txt and
	 * walk.unknown.txt. If an open fails, the files already opened are closed before returning.
	 */
	public void convert(MIBAnalysis app, File inFile){
		this.app = app;

		inStream = app.openFile(inFile);
		if (inStream == null) return;
		dir = inFile.getParentFile();
		inName = inFile.getName();
		int dot = inName.lastIndexOf('.');
		// Requiring dot > 0 keeps a name like .snmp whole instead of emptying it.
		if (dot > 0) inName = inName.substring(0,dot);
		outFile = new File(dir, inName + ".annotated.txt");
		unknownFile = new File(dir, inName + ".unknown.txt");

		outStream = app.openFileForWriting(outFile,true);
		if (outStream == null){
			app.closeFile(inStream);
			return;
		}

		unknownStream = app.openFileForWriting(unknownFile,true);
		if (unknownStream == null){
			app.closeFile(inStream);
			app.closeFile(outStream);
			return;
		}

		app.setWaitCursor();
		primConvert();
		app.resetCursor();

		app.closeFile(inStream);
		app.closeFile(outStream);
		app.closeFile(unknownStream);
	}

	/**
	 * Any error leaves verified false, which makes primConvert return without converting.
	 */
	private void verify(String line){
		if (line.contains("<?xml")){
			app.error("File appears to be XML already: " + inName);
			return;
		}

		char first = line.charAt(0);
		if (! (Character.isDigit(first) || (first == '.')) ){
			app.error("First line does not start with a dot or a digit: " + inName);
			return;
		}

		verified = true;
	}
	/**
	 * Trims lines and skips blank and # lines. When verify or convertLine fails it returns without
	 * the completion message; after an exception the error is shown and then the completion
	 * message.
	 */
	private void primConvert(){
		try {
			while (true){
				String line = inStream.readLine();
				if (line == null) break;
				if (line.length() == 0) continue;
				line = line.trim();
				if (line.length() == 0) continue;
				if (line.charAt(0) == '#')continue;

				if ( ! verified){
					verify(line);
					if ( ! verified) return;
				}

				if ( ! convertLine(line)) return;
			}
		} catch (Exception e){
			app.error("Exception converting file: " + e);
		}
		app.info("Conversion complete");
	}

	private boolean writeUnknown(String line){
		try {
			unknownStream.append(line);
			unknownStream.newLine();
		} catch (Exception e){
			app.error("Exception writing unknown file: " + e);
			return false;
		}

		return true;
	}

	/**
	 * The syntax suffix is written only when the record differs from the previous line's, so a run
	 * of instances of one object shows it once.
	 */
	private boolean writeKnown(MIBRecord record, String oid, String data){
		try {

			outStream.append(oid); outStream.append(" : "); outStream.append(data);
			if (record != previousRecord){
				outStream.append(" -- ");
				outStream.append(record.syntax() + " -> " + record.syntaxBase(app.db()));
			}
			outStream.newLine();
		} catch (Exception e){
			app.error("Exception writing converted file: " + e);
			return false;
		}

		return true;
	}

	/**
	 * Maps the record's base syntax to a type name; a null or unmapped syntax falls back to
	 * guessing from the value.
	 */
	private String iReasoningType(MIBRecord r, String data){
		String syntax = r.syntaxBase(app.db);
		if (syntax == null) return guessDataType(data);
		if ( syntax.equals("INTEGER") ||  syntax.startsWith("INTEGER") ) return "Integer";
		if ( syntax.equals("Counter32") || syntax.equals("Integer32")) return "Counter32";
		if ( syntax.equals("Counter64")) return "Counter64";
		if ( syntax.equals("Unsigned32")) return "UnsignedInteger";
		if ( syntax.equals("OBJECT IDENTIFIER")) return "OID";
		if ( syntax.equals("IpAddress")) return "IpAddress";
		if ( syntax.equals("Guage32")) return "Guage";
		if ( syntax.equals("OCTET STRING") || syntax.equals("DisplayString") || syntax.equals("Opaque")
				|| syntax.equals("NetworkAddress")) return "OctetString";
		if ( syntax.equals("TimeTicks") ) return "TimeTicks";
		if ( syntax.equals("BITS")) return "BITS";
		return guessDataType(data);
	}

	private String guessDataType(String data){
		if (data == null) return unknownIRType;

		boolean isNumber = true;
		try {
			Integer.parseInt(data);
		} catch (Exception e){
			isNumber = false;
		}
		if (isNumber) return "Integer";

		String oids[] = data.split("\\.");
		if (oids.length > 10) return "OID";
		if (oids.length == 4) return "IPAddress";

		return unknownIRType;
	}

	private void marker(String marker){

		try{
			outStream.append(marker);
			outStream.newLine();
		} catch (Exception e){
			app.error("Exception writing marker: " + e);
			return;
		}

	}

	/**
	 * Splits at the first colon, so colons inside the value are kept. Returns false only when
	 * writing to the unknown file fails.
	 */
	private boolean convertLine(String line){

		int colon = line.indexOf(':');
		if (colon == -1){
			if (writeUnknown(line)) return true;
			return false;
		}

		String oid = line.substring(0, colon);
		oid = oid.trim();
		// verify accepts a leading dot; the database's OIDs have none
		if (oid.startsWith(".")) oid = oid.substring(1);

		String data = line.substring(colon+1, line.length());
		data = data.trim();

		MIBRecord r = findOID(oid);
		if (r == null){
			previousRecord = null;
			previousOID = null;
			if (writeUnknown(line)) return true;
			return false;
		}

		writeKnown(r, oid, data);
		previousRecord = r;
		previousOID = r.oidCached();
		return true;
	}

	/**
	 * Starts at the root's depth and follows one child id per remaining component. For a root at
	 * a.b and an OID a.b.3.1, it visits child 3 and then child 1. A non-numeric component throws,
	 * and primConvert's catch ends the conversion.
	 */
	private MIBRecord findOID(String oid){

		// An OID below the previous record's OID reuses that record, so a run of its instances
		// skips the tree walk.
		if ( (previousOID != null) && oid.startsWith(previousOID + ".") )	return previousRecord;

		String oidList[] = oid.split("\\.");
		MIBRecord root = app.db().findRootForOID(oid);
		if (root == null) return null;
		String rootOID = root.oidCached();
		String rootList[] = rootOID.split("\\.");

		MIBRecord current = root;
		for (int index = rootList.length; index < oidList.length;  index++){
			String nextOIDStr = oidList[index];
			long nextOID = Long.parseLong(nextOIDStr);
			MIBRecord next = current.childWithId(nextOID);
			if (next == null) return null;
			current = next;
			// Stops at the first instance record and writes a marker naming its grandparent,
			// parent and itself into the annotated file.
			if (current.isInstance()){
				marker("   ***  " + current.parent().parent().name + ":" + current.parent().name + ":" + current.name);
				return current;
			}
		}

		return null;
	}

	/**
	 * Write errors in the XML header and footer are ignored.
	 */
	public void writeHeader(){
		BufferedWriter temp = outStream;
		try {
			temp.write("<?xml version=\"1.0\"?>"); temp.newLine();
			temp.write("<SnmpSimulatorData>");temp.newLine();
			temp.write("<Instances readCommunity=\"public\">");temp.newLine();
			temp.flush();
		} catch (Exception e){}
	}

	public void writeFooter(){
		BufferedWriter temp = outStream;
		try {
			temp.write("</Instances>");temp.newLine();
			temp.write("</SnmpSimulatorData>");temp.newLine();
			temp.flush();
		} catch (Exception e){}
	}
}
