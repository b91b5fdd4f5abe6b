/*
 * Builds a walk definition from a line-based config file, then loads the VMware classes it names
 * and expands the address input into a host list. readConfigFile creates the object, seeds two
 * column names, and runs three steps in order: parse the file (following INCLUDE lines
 * recursively), load the vim25 classes by reflection, then parse addresses; if any step fails it
 * returns null. All parsed state sits in package-visible fields that one step fills and a later
 * step reads; for example, getSpecialClasses turns walkTypes into walkClasses, so it must run
 * after parsing. Problems are printed to standard output and reported as false rather than thrown.
 */
package com.zaldavia.tools.vmwareWalk;

import com.zaldavia.tools.core.AtiIPAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

public class AtiVMWareWalkDefinition
{
	/**
	 * Collects the value of every DEBUG line.
	 */
	HashSet<String> debug = new HashSet<String>();

	Class<?> managedEntity = null;
	Class<?> managedObjectReference = null;
	Class<?> dynamicData = null;
	HashSet<String> methodsEquals = new HashSet<String>();
	HashSet<String> methodsContains = new HashSet<String>();
	HashSet<String> fieldsEquals = new HashSet<String>();
	HashSet<String> fieldsContains = new HashSet<String>();
	HashSet<String> fieldsEqualsIgnore = new HashSet<String>();
	HashSet<String> fieldsContainsIgnore = new HashSet<String>();
	/**
	 * Filled from WALK lines; walkClasses later holds the loaded class for each entry, in the same
	 * order.
	 */
	ArrayList <String> walkTypes = new ArrayList<String>();
	ArrayList <Class<?>> walkClasses = new ArrayList<Class<?>>();
	/**
	 * Filled from CLASS lines.
	 */
	ArrayList <String> ignoreClasses = new ArrayList<String>();

	String outputDirName;
	String outputFileName;
	boolean isCSV;

	String addressesInput;
	ArrayList <AtiIPAddress> addresses = new ArrayList<AtiIPAddress>();

	/**
	 * Maps an upper-cased OUTPUT FIELD key to that field's index in columnNames.
	 */
	HashMap<String, Integer> columnMap = new HashMap<String, Integer>();
	ArrayList<String> columnNames = new ArrayList<String>();
	
	protected static AtiVMWareWalkDefinition readConfigFile(String fileName)
	{
		// Passing a null override means only the file's ADDRESSES value is used.
		return readConfigFile(fileName, null);
	}

	protected static AtiVMWareWalkDefinition readConfigFile(String fileName, String addrOverride)
	{
		AtiVMWareWalkDefinition def = new AtiVMWareWalkDefinition();
		
		// These two names take indexes 0 and 1, so the first OUTPUT FIELD line maps to index 2.
		def.columnNames.add("IP");
		def.columnNames.add("Placeholder");

		if (readConfigFilePrim(def, fileName) == true)
		{
			if (getSpecialClasses(def) == true)
			{
				if (parseIPAddresses(def, addrOverride) == true)
				{
					return def;
				}
			}
		}
		
		return null;
	}

	private static boolean parseIPAddresses(AtiVMWareWalkDefinition def, String addrOverride)
	{
		// Fails when neither the file nor the caller supplies addresses; an override replaces the
		// file value.
		if ( (def.addressesInput == null) && (addrOverride == null) ) return false;
		
		String addr = def.addressesInput;
		
		if (addrOverride != null) addr = addrOverride;
		
		try
		{
			// A comma list is checked first, and each piece becomes exactly one address.
			if (-1 != addr.indexOf(','))
			{
				String[] strAddresses = addr.split(",");
				for (int x = 0; x < strAddresses.length; x++)
				{
					def.addresses.add(new AtiIPAddress(strAddresses[x]));
				}
				return true;
				
			}
			if (-1 != addr.indexOf('/'))
			{
				AtiIPAddress[] addrAndMask = AtiIPAddress.getAddressAndMask(addr);
				if (addrAndMask == null)
				{
					System.out.println("Error parsing address and mask: " + addr);
					return false;
				}
				int numHosts = addrAndMask[1].getNumHosts();
				// Runs x from 1 to numHosts-2, leaving out the first and last positions of the
				// range; if getNumHosts returns 4, only x = 1 and x = 2 are added.
				for (int x = 1; x < numHosts-1; x++)
				{
					AtiIPAddress hostAddr = addrAndMask[0].generateNthAddress(x);
					def.addresses.add(hostAddr);
				}
				return true;
			}
			def.addresses.add(new AtiIPAddress(addr));
			return true;
		}
		catch (Exception e)
		{
			System.out.println("Error parsing address input: " + addr + " e: " + e);
			return false;
		}
	}
	
	private static boolean readConfigFilePrim(AtiVMWareWalkDefinition def, String fileName)
	{
		boolean goodParse = true;
		String line = null;
		
		File file = new File(fileName);
		
		// A missing file fails the parse, and a missing INCLUDE target also fails every file that
		// includes it.
		if (file.exists() == false)
		{
			System.out.println("!!! config file does not exist: " + file.getAbsoluteFile());
			return false;
		}
		
		System.out.println("Parsing config: " + file.getAbsoluteFile());

		BufferedReader fileStream = null;
		try
		{
			fileStream = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			return false;
		}
		
		boolean lineSpecial = false;
		
		while (true)
		{
			try
			{
				line = fileStream.readLine();
			}
			catch (Exception e)
			{
				e.printStackTrace(System.out);
				// A read error stops the loop, but the stream is still closed below.
				goodParse = false;
				break;
			}
			
			if (line == null) break;
			
			// Trimming first lets indented comments and whitespace-only lines be skipped too.
			line = line.trim();
			
			if (line.length() == 0) continue;
			
			if (line.startsWith("#")) continue;
			
			if (line.startsWith("//")) continue;
			
			StringTokenizer tokenReader = new StringTokenizer(line);
			
			// The line is non-empty after trimming, so at least one token exists here.
			String firstToken = tokenReader.nextToken().trim();
			
			if ( (firstToken == null) || (firstToken.length() == 0) ) continue;
			
			// Every directive takes a value.
			if (!tokenReader.hasMoreTokens())
			{
				System.out.println("*****   No value: " + line);
				continue;
			}
			
			// Keywords are case-insensitive; values keep their case unless a branch upper-cases
			// them.
			firstToken = firstToken.toUpperCase();
			
			// Stays false only for keywords not in the fixed list, which then fall through to the
			// FIELD and METHOD handling below.
			lineSpecial = false;
			if (firstToken.equals("INCLUDE"))
			{
				lineSpecial = true;
				String what = tokenReader.nextToken().trim();
				if ( (what != null) && (what.length() > 0) )
				{
					System.out.println(line);
					// The recursion shares the same def, so settings from included files add to or
					// overwrite those already read.
					if (readConfigFilePrim(def, what) == false)
					{
						goodParse = false;
						break;
					}
				}
			}
			else
			if (firstToken.equals("DEBUG"))
			{
				lineSpecial = true;
				System.out.println(line);
				def.debug.add(tokenReader.nextToken().trim());
			}
			else
			if (firstToken.equals("ADDRESSES"))
			{
				lineSpecial = true;
				System.out.println(line);
				// A later ADDRESSES line replaces an earlier one.
				def.addressesInput = tokenReader.nextToken().trim();
			}
			else
			if (firstToken.equals("OUTPUT"))
			{
				lineSpecial = true;
				String what = tokenReader.nextToken().trim().toUpperCase();
				if ( (what == null) || (what.length() == 0) ) continue;
				
				System.out.println(line);
				if (what.equals("DIRECTORY"))
				{
					def.outputDirName = tokenReader.nextToken().trim();
				}
				else
				if (what.equals("FILENAME"))
				{
					def.outputFileName = tokenReader.nextToken().trim();
				}
				else
				if (what.equals("TYPE"))
				{
					String type = tokenReader.nextToken().trim().toUpperCase();
					// Types other than CSV or DUMP leave isCSV as it was, which is false unless
					// set.
					if (type.equals("CSV"))
					{
						def.isCSV = true;
					}
					else
					if (type.equals("DUMP"))
					{
						def.isCSV = false;
					}
				}
				else
				if (what.equals("FIELD"))
				{
					// The rest of the line, joined with single spaces, is the column title;
					// "OUTPUT FIELD name Host Name" maps NAME to a new column "Host Name".
					// Repeating a key adds another column and points the key at the newest one.
					String field = tokenReader.nextToken().trim().toUpperCase();
					String fieldDisplay = "";
					while (tokenReader.hasMoreTokens())
					{
						fieldDisplay += tokenReader.nextToken().trim();
						fieldDisplay += " ";
					}
					fieldDisplay = fieldDisplay.trim();
					def.columnNames.add(fieldDisplay);
					def.columnMap.put(field.toUpperCase(), def.columnNames.size()-1);
				}
			}
			else
			if (firstToken.equals("WALK"))
			{
				lineSpecial = true;
				String what = tokenReader.nextToken().trim();
				if ( (what != null) && (what.length() > 0) )
				{
					System.out.println(line);
					def.walkTypes.add(what);
				}
			}		
			else
			if (firstToken.equals("CLASS"))
			{
				lineSpecial = true;
				String what = tokenReader.nextToken().trim();
				if ( (what != null) && (what.length() > 0) )
				{
					System.out.println(line);
					def.ignoreClasses.add(what);
				}
			}		
			
			if (lineSpecial == false)
			{
				// These lines need a compare word and a name; a missing token is swallowed so the
				// null checks below skip the line.
				if ( (firstToken.equals("FIELD")) || (firstToken.equals("METHOD")) )
				{
					String compare = null;
					String what = null;
					try
					{
						compare = tokenReader.nextToken().trim().toUpperCase();
						what = tokenReader.nextToken().trim();
					}
					catch (Exception e){}
					
					if ( (compare == null) || (compare.length() == 0) ) continue;
					if ( (what == null) || (what.length() == 0) ) continue;
					
					if (compare.equals("CONTAINS"))
					{
						System.out.println(line);
						if (firstToken.equals("FIELD"))
						{
							// For FIELD lines an optional fourth token IGNORE sends the name to
							// the ignore set instead.
							grabField(def.fieldsContains, def.fieldsContainsIgnore, what, tokenReader);
						}
						else
						if (firstToken.equals("METHOD"))
						{
							def.methodsContains.add(what);
						}
					}
					else
					if (compare.equals("EQUALS"))
					{
						System.out.println(line);
						if (firstToken.equals("FIELD"))
						{
							grabField(def.fieldsEquals, def.fieldsEqualsIgnore, what, tokenReader);
						}
						else
						if (firstToken.equals("METHOD"))
						{
							def.methodsEquals.add(what);
						}
					}	
					else
					{
						// A FIELD or METHOD line with an unknown compare word is reported and
						// otherwise ignored.
						System.out.println("*****   Unknown compare: " + compare);
					}									
				}
				else
				{
					System.out.println("*****   Unknown token: " + firstToken);
				}
			}
		}
		
		System.out.println("Done parsing file");
		
		System.out.println("");
		System.out.println("");
		System.out.println("");
		try
		{
			fileStream.close();
		}
		catch (Exception e)
		{
		}
		return goodParse;
	}
	
	/**************************************************************************
	 * Reads the next token of the line; if it is IGNORE the field goes into
	 * the ignore set, otherwise into the print set.
	 *  
	 * @param printSet Set of fields to print
	 * @param ignoreSet Set of fields to ignore
	 * @param what Field name
	 * @param tokens Remaining tokens of the line
	 **************************************************************************/
	private static void grabField(HashSet<String> printSet, HashSet<String> ignoreSet,  String what, StringTokenizer tokens)
	{
		// With no further token the empty string is not IGNORE, so the field goes into the print
		// set.
		String token = "";
		if (tokens.hasMoreTokens()) token = tokens.nextToken().toUpperCase();
		
		if (token.equals("IGNORE"))
		{
			ignoreSet.add(what);
		}
		else
		{
			printSet.add(what);
		}
	}
	
	/**
	 * Loads three base classes, then each walk type from the com.vmware.vim25.mo package; any
	 * class that cannot be found fails the whole definition.
	 */
	private static boolean getSpecialClasses(AtiVMWareWalkDefinition def)
	{
		try
		{
			def.managedEntity = Class.forName("com.vmware.vim25.mo.ManagedEntity");
		} catch (Exception e)
		{
			System.out.println("Can't get ManagedEntity class: " + e);
			return false;
		}

		try
		{
			def.dynamicData = Class.forName("com.vmware.vim25.DynamicData");
		} catch (Exception e)
		{
			System.out.println("Can't get DynamicData class: " + e);
			return false;
		}
		
		try
		{
			def.managedObjectReference = Class.forName("com.vmware.vim25.ManagedObjectReference");
		} catch (Exception e)
		{
			System.out.println("Can't get ManagedObjectReference class: " + e);
			return false;
		}
		
		for (int x = 0; x < def.walkTypes.size(); x++)
		{
			String t = def.walkTypes.get(x);
			Class<?> c = null;

			try
			{
				c = Class.forName("com.vmware.vim25.mo." + t);
			} catch (Exception e)
			{
				System.out.println("Can't get class: " + t + "  ex: " + e);
				return false;
			}
			def.walkClasses.add(c);
		}
		
		// Checked after the loop, so with no WALK lines the base classes are still loaded before
		// this fails.
		if (def.walkTypes.isEmpty())
		{
			System.out.println("No walk types defined");
			return false;
		}
		
		return true;
		
	}

}
