package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.AsnObjectId;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;

/**
 * Echoes every dump-file line that contains a feature OID, then stops once the file's OIDs have
 * moved past every feature.
 */
final class Extractor extends ScannerOneFile {

	ArrayList<MIBFeature> features;
	ExtractorWindow myWindow;
	MIBDump dump;

	Extractor(ExtractorWindow window) {
		super(window);
		myWindow = window;
		dump = myWindow.dump;
	}

	public void run() {
		this.features = myWindow.features;

		window.userFeedback("Extracting features: ");
		for (int x = 0; x < features.size(); x++) {
			MIBFeature f = features.get(x);
			window.userFeedback("\t" + f.name + "\t\t" + f.oid);
		} // end one feature
		window.userFeedback("");

		boolean res = scanFile();

		// A stop request reports failure whatever the scan returned.
		if (shouldExit()) {
			window.finished(false);
			return;
		}

		window.finished(res);
		window.jumpToBottom();
	} // end run

	/**
	 * Plain substring test, so the OID text may appear anywhere in the line.
	 */
	private boolean oidMatchesFeature(String line) {
		for (int x = 0; x < features.size(); x++) {
			MIBFeature f = features.get(x);
			if (line.contains(f.oid.toString())) return true;
		} // end one feature
		return false;
	} // end oidMatchesFeature

	/**
	 * Drops features on a compare result of 1. Returns true to end the scan on a result of 2 or
	 * once no features remain.
	 */
	private boolean noReasonToContinue(String oid) {
		AsnObjectId fileASNOID = new AsnObjectId(oid);

		// Walks backwards so that remove(x) does not shift indexes still to be visited.
		for (int x = features.size()-1; x >= 0; x--) {
			MIBFeature f = features.get(x);
			int compare = fileASNOID.compare(f.oid);
			if (-1 == compare) continue;
			
			if (1 == compare) {
				features.remove(x);
			}
			else if (2 == compare) {
				window.userFeedbackRed("ERROR -  comparing: " + f.name + "  to: " + oid);
				return true;
			}
		} // end check all features

		if (0 == features.size()) return true;
		return false;
	} // end noReasonToContinue

	private boolean scanFile() {
		boolean foundAtLeastOneFeature = false;
		File file = dump.getFilename();
		BufferedReader reader = dumpOpenFile(file);
		if (null == reader) return false;

		giveStopAChance();
		if (shouldExit()) return false;

		int jumpCount = 0;

		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Length is checked before trimming, so padded short lines still get through.
				if (line.length() < 5) continue;

				line = line.trim();
				if (line.startsWith("#")) continue;
				if (shouldExit()) break;

				if (oidMatchesFeature(line)) {
					window.userFeedback(line);
					foundAtLeastOneFeature = true;
	
					// jump to the bottom once the first matches have filled the view
					jumpCount++;
					if (30 == jumpCount) {
						window.jumpToBottom();
					}
	
					continue;
				}

				// Lines before the first match never remove features.
				if (false == foundAtLeastOneFeature) continue;

				String oid = getOIDFromLine(line);
				if (null == oid) continue;

				if (noReasonToContinue(oid)) break;
			} // end read loop
		} catch (Exception e) {
			window.userFeedbackRed("Error processing file: " + e);
			try { reader.close(); } catch (Exception e2) { }
			return false;
		}

		// A failure to close is ignored; the scan result stands.
		try { reader.close(); } catch (Exception e) { }

		return true;
	} // end scanFile

	
	// returns the leading run of digits and dots in the line, without a leading dot
	String getOIDFromLine(String line) {
		// OID=1.3.6.1.2.1.1.1.0	\nType=OctetString	\nHex=4A 45 54 30 36 30 35 5F 56 31 2E 34 34 2E 30	JETG6720_V1.44.0
		// ltfsdevices.devsnmp=.1.3.6.1.2.1.1.2.0    \"1.3.6.1.4.1.18713.6.21.2.6\"
		// .1.3.6.1.2.1.1.2.0 = OID: SNMPv2-SMI::enterprises.872.11.1.6.5

		if (line.startsWith("OID=")) {
			line = line.substring(4);
			line = line.trim();
		}

		int startIndex = 0;
		// A leading dot is dropped, e.g. ".1.3.6.1.2.1.1.2.0 = OID: ..." gives
		// "1.3.6.1.2.1.1.2.0".
		if ('.' == line.charAt(0)) startIndex = 1;

		// A line that does not start with a digit, such as "Type=OctetString", holds no OID.
		if ((startIndex >= line.length()) || !Character.isDigit(line.charAt(startIndex))) return null;
		int endIndex = startIndex + 1;
		for ( ; endIndex < line.length(); endIndex++) {
			char c = line.charAt(endIndex);
			if ((c != '.') && (!Character.isDigit(c))) break;
		}

		return line.substring(startIndex, endIndex);
	} // end getOIDFromLine

} // end Extractor class
