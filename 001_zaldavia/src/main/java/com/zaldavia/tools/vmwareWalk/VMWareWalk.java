/*
 * Connects to each configured host's vim25 web service and walks its inventory by reflection,
 * writing either an indented text dump per address or one CSV file with a row per entity. execute
 * reads the arguments and config into def, then doWalksDump or doWalksCSV open the writer and call
 * getServiceInstance before doWalk for each address. getServiceInstance must run first, because it
 * sets the rootFolder and inventory fields that walkType searches. doWalk, walkType, walkEntity,
 * executeMethod, handleReturnObject and dumpFields recurse through entities, getter results and
 * public data fields. They share state through fields: output, seenObjects, and the currentValues
 * row that saveRow writes.
 */
package com.zaldavia.tools.vmwareWalk;

import com.zaldavia.tools.core.AtiIPAddress;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;

public class VMWareWalk {

	private static final String WSBEGIN = "https://";
	private static final String WSEND = "/sdk";
	private static final String fileSuffixDump = ".txt";
	private static final String fileSuffixCSV = ".csv";
	
	/**
	 * Only execute sets this, so when doWalk is called from other code every logDebug and logError
	 * call prints nothing.
	 */
	boolean runningStandalone;
	AtiVMWareWalkDefinition def;
	String id;
	String pwd;
	String address;
	ServiceInstance si = null;
	Folder rootFolder;
	InventoryNavigator inventory;
	/**
	 * Holds the MOR value strings of entities already walked in the current doWalk, which stops
	 * reference cycles from looping.
	 */
	HashSet<Object> seenObjects;
	BufferedWriter output;
	/**
	 * One CSV row sized to def.columnNames; index 0 holds the address, index 1 the entity name,
	 * and the rest are filled from matching getters and fields.
	 */
	String[] currentValues;
	
	public static void main(String[] args) {
		VMWareWalk v = new VMWareWalk();
		v.execute(args);
		
	}
	
	/**
	 * Expects configFile, id and pwd, plus an optional fourth address argument, where a blank
	 * value is passed on as null just like a missing one.
	 */
	private void execute(String[] args) {
		runningStandalone = true;
		logDebug("Network Ferret VMWare Walk - Copyright (c) 2018-22 by Sample Software Corp. All Rights Reserved");
		
		if (args.length < 3) {
			logError("Not enough args: configFile id pwd <addresses>", null);
			return;
		}
		
		String configFile = args[0];
		this.id = args[1];
		this.pwd = args[2];
		String addr = null;
		if (args.length >= 4) {
			addr = args[3];
			if (addr != null && addr.trim().length() == 0)
				addr = null;
		}
		
		def = AtiVMWareWalkDefinition.readConfigFile(configFile, addr);
		if (def == null) {
			logError("Error reading config file - exiting", null);
			return;
		}
		
		if (def.outputDirName == null) {
			logError("Output directory not defined in config file - exiting", null);
			return;
		}
		File outDir = new File(def.outputDirName);
		if (!outDir.isDirectory()) {
			logError("Output directory does not exist or is not a directory - exiting", null);
			return;
		}
		
		// The config choice decides the layout: CSV mode writes one file for all addresses, while
		// dump mode writes one file per address.
		if (def.isCSV)
			doWalksCSV(outDir);
		else
			doWalksDump(outDir);
	}
	
	/**
	 * Each address gets its own file named outputFileName + address + ".txt"; an existing file is
	 * reported and then overwritten. If a file cannot be opened, the remaining addresses are
	 * skipped.
	 */
	private void doWalksDump(File outDir) {
		
		File outFile = null;
		for (int x = 0; x < def.addresses.size(); x++) {
			AtiIPAddress address = def.addresses.get(x);
			outFile = new File(outDir, def.outputFileName + address + fileSuffixDump);
			if (outFile.exists()) {
				logError("Output file already exists: " + outFile.getAbsolutePath(), null);
			}

			logDebug("Output: " + outFile.getAbsolutePath());
			try {
				output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile)));
			} catch (Exception e) {
				logError("Unable to open output file: " + outFile.getAbsolutePath(), e);
				return;
			}
			
			try {
				// The continue still runs the finally block, so the file is closed and left empty
				// when the connection fails.
				if (!getServiceInstance(address.toString(), id, pwd))
					continue;
				
				doWalk(address, si, def, output);

			} catch (Exception e) {
				logError("Error doing walk for: " + address, e);
			} finally {
				try {
					output.close();
				} catch (Exception e) {
				}
				output = null;
			}
		}
	}
	
	/**
	 * Requires at least one walk type and at least two column names, because the file name and the
	 * header cell at index 1 both take the first walk type.
	 */
	private void doWalksCSV(File outDir) {
		
		File outFile = null;

		outFile = new File(outDir, def.outputFileName + def.walkTypes.get(0) + fileSuffixCSV);
		if (outFile.exists()) {
			logDebug("Output file already exists: " + outFile.getAbsolutePath());
		}

		logDebug("CSV Output: " + outFile.getAbsolutePath());
		try {
			output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile)));
		} catch (Exception e) {
			logError("Unable to open output file: " + outFile.getAbsolutePath(), e);
			return;
		}
		
		// The second header cell becomes the walk type name, since walkType stores each entity's
		// name in that column.
		def.columnNames.set(1, def.walkTypes.get(0));
		writeColumnNames();
		
		for (int x = 0; x < def.addresses.size(); x++) {
			AtiIPAddress address = def.addresses.get(x);

			if (!getServiceInstance(address.toString(), id, pwd))
				continue;

			try {
				doWalk(address, si, def, output);
			} catch (Exception e) {
				logError("Error doing walk for: " + address, e);
			}
		}
		
		try {
			output.close();
		} catch (Exception e) {
		}
		output = null;
	}

	public void doWalk(AtiIPAddress address, ServiceInstance si, AtiVMWareWalkDefinition def, 
						BufferedWriter output) {

		// With the noSI debug flag, no connection is made and only a placeholder line or row is
		// written for the address.
		if (def.debug.contains("noSI")) {
			save("Walk for: " + address);
			currentValues = new String[def.columnNames.size()];
			currentValues[0] = "Walk for: " + address;
			saveRow();
			return;
		}
			
		try {
			
			//  The walk state is kept in fields so the helper methods can reach it
			this.address = address.toString();
			this.si = si;
			this.def = def;
			this.seenObjects = new HashSet<Object>();
			this.output = output;

			
			save("Walking " + def.walkTypes.size() + " types: " + def.walkTypes);
			for (int x = 0; x < def.walkTypes.size(); x++) {
				String t = def.walkTypes.get(x);
				
				walkType(t);
			}
		} catch (Exception e) {
			logError("Error doing walk: " + e, e);
		} finally {
			// The caller owns the writer: in CSV mode one writer serves every address.
			output = null;
			si = null;
			this.rootFolder = null;
			this.seenObjects = null;
			logDebug("Done: " + address);
		}
	}
	
	/**
	 * Gives three spaces per level, so a depth of 2 yields six spaces of indent in the dump.
	 */
	private String tabs(int depth) {
		String res = "";
		for (int x = 0; x < depth; x++)
			res = res + "   ";
		return res;
	}
	
	/**
	 * Returns true for a null or empty name, for an exact match in setEquals, or for a substring
	 * match in setContains. For example, with setContains {"Property"}, "getPropertyCollector"
	 * matches.
	 */
	private boolean ignoreStringMatch(HashSet<String> setContains, HashSet<String> setEquals, String toCheck) {
		if (toCheck == null || toCheck.length() == 0)
			return true;
		
		for (String test : setEquals) {
			if (toCheck.equals(test))
				return true;
		}
		
		for (String test : setContains) {
			if (toCheck.contains(test))
				return true;
		}
		
		return false;
	}
	
	private boolean ignoreMethod(String method) {
		return ignoreStringMatch(def.methodsContains, def.methodsEquals, method);
	}
	
	private boolean ignoreField(Field field) {
		if (field == null)
			return true;
		return ignoreStringMatch(def.fieldsContainsIgnore, def.fieldsEqualsIgnore, field.getName());
	}
	
	/**
	 * A true result means the field is shown in short form (a name or class name) and is not
	 * descended into.
	 */
	private boolean printOnlyField(Field field) {
		if (field == null)
			return true;
		return ignoreStringMatch(def.fieldsContains, def.fieldsEquals, field.getName());
	}
	
	/**
	 * An array return type is invoked and its length stored in the CSV column named by the
	 * uppercased method, e.g. getVms becomes "GETVMS()". Each non-null element is then handled one
	 * level deeper with no method label. Any other return is handled at the same depth, labelled
	 * with its method name.
	 */
	private void executeMethod(ManagedEntity me, Class<?> meCls, Method method, int depth) {
		try {
			
			Class<?> returnCls = method.getReturnType();
				if (returnCls.getComponentType() != null) {
				Object objects[] = (Object[])method.invoke(me);
				if (objects != null && objects.length > 0) {
					if (def.isCSV) {
						String column = method.getName() + "()";
						column = column.toUpperCase();
						if (def.columnMap.containsKey(column)) {
							int index = def.columnMap.get(column);
							// Index 0 is never overwritten because it holds the address; an empty
							// array leaves the cell as it was.
							if (index > 0) {
								currentValues[index] = "" + objects.length;
							}
						}
					}
					save(tabs(depth) + returnCls.getSimpleName() + " " + objects.length + " - " 
														+ method.getName() + "()");

					for (int x = 0; x< objects.length; x++) {
						Object object = objects[x];
						if (object != null)
							handleReturnObject(object, depth + 1, null);
					}
				}
			} else {
				Object object = method.invoke(me);
				if (object != null) 
					handleReturnObject(object, depth, method.getName() + "()");
			}
		} catch (InvocationTargetException okEX) {
			// errors thrown by the getter itself are ignored
		} catch (Exception ex) {
			logError("Error invoking method: " + method.getName() + " ex: " + ex, ex);
		}
	}
	
	/**
	 * The order of the checks matters: java.lang values print as text, managed entities recurse
	 * through walkEntity, and data objects are dumped field by field. References print as
	 * type:value, and anything else prints through toString.
	 */
	private void handleReturnObject(Object object, int depth, String methodName) {
		try {
			if (object == null) {
				save(tabs(depth) + "null");
				return;
			}
			
			Class<?> c = object.getClass();
			if (c.isPrimitive() || c.getName().contains("java.lang.")) {
				String toPrint = "";
				if (c.getName().contains("java.lang.String"))
					toPrint = (String)object;
				else
					toPrint = object.toString();
				
				save(tabs(depth) + toPrint);
			} else if (def.managedEntity.isInstance(object)) {

				walkEntity((ManagedEntity) object, depth);
				
			} else if (def.dynamicData.isInstance(object)) {
				
				dumpFields(object, depth, methodName, null);
			
			} else if (def.managedObjectReference.isInstance(object)) {
				
				ManagedObjectReference morfv = (ManagedObjectReference) object;
				save(tabs(depth) + "MOR - " + c.getSimpleName() + " : " 
												+ morfv.getType() + ":" + morfv.getVal());
			
			} else {
				save(tabs(depth) + "obj cls: " + c.getSimpleName() + " toString: " + object);
			}
		} catch (Exception ex) {
			logError("Error handling return object: " + object + " ex: " + ex, ex);
		}
	}
	
	/**
	 * Dumps the public fields of a vim25 data object, one level deeper than its header line.
	 * prevFieldName and methodName only prefix that header, e.g. "config : HostConfigInfo - ".
	 */
	private void dumpFields(Object dynamicObject, int depth, String methodName, 
												String prevFieldName) {
		int valueDepth = depth + 1;
		try {
			
			Class<?> doCls = dynamicObject.getClass();
			Field fields[] = doCls.getFields();
			
			if (prevFieldName == null)
				prevFieldName = "";
			else
				prevFieldName = prevFieldName + " : ";
			
			if (methodName == null)
				methodName = "";
			else
				methodName = methodName + " - ";
			
			save(tabs(depth) + prevFieldName +  doCls.getSimpleName() + " - " + methodName);
			for (int x = 0; x < fields.length; x++) {
				Field f = fields[x];
				// These two fields are skipped by name, before the configured ignore lists are
				// checked.
				if (f.getName().equals("dynamicType") || f.getName().equals("dynamicProperty"))
					continue;
				if (ignoreField(f))						// CONFIG
					continue; 
						
				Object fieldValue = f.get(dynamicObject);
				if (fieldValue == null) {
					save(tabs(valueDepth) + f.getName() + " : null");
					continue;
				}
				
				Class<?> fieldValueCls = fieldValue.getClass();
				if (fieldValueCls.isPrimitive() || fieldValueCls.getName().contains("java.lang.")) {
					String toPrint = "";
					// Array values whose class name contains java.lang. (such as String[]) are
					// joined with a trailing comma, e.g. {"a","b"} gives "a,b,", and are not
					// copied to CSV columns.
					if (fieldValueCls.getComponentType() != null || fieldValueCls.isArray() 
														|| fieldValueCls.getName().startsWith("L[")) {
						Object objects[] = (Object[])fieldValue;
						if (objects != null && objects.length > 0) {
							for (int xx = 0; xx< objects.length; xx++) {
								Object object = objects[xx];
								if (object != null)
									toPrint = toPrint + object.toString() + ",";
							}
						}
					} else {
						toPrint = fieldValue.toString();
						if (def.isCSV) {
							// The CSV column key is the uppercased class simple name plus the
							// field name, e.g. HostListSummary.overallStatus becomes
							// "HOSTLISTSUMMARY.OVERALLSTATUS".
							String column = doCls.getSimpleName() + "." + f.getName();
							column = column.toUpperCase();
							if (def.columnMap.containsKey(column)) {
								int index = def.columnMap.get(column);
								if (index > 0) {
									currentValues[index] = toPrint;
								}
							}
						}
					}

					save(tabs(valueDepth) + f.getName() + " : " + toPrint);
				} else {
					
					if (fieldValueCls.isEnum()) {
						save(tabs(valueDepth) + f.getName() + " : " + fieldValue);

					} else if (def.managedEntity.isInstance(fieldValue)) {
						ManagedEntity mefv = (ManagedEntity)fieldValue;
						// An entity found in a field is either named only or walked in full, and
						// it starts one level deeper.
						if (printOnlyField(f))				// CONFIG
							save(tabs(valueDepth) + f.getName() + " : " + mefv.getName());
						else
							walkEntity(mefv, depth + 1);
						
					} else if (def.managedObjectReference.isInstance(fieldValue)) {
						ManagedObjectReference morfv = (ManagedObjectReference) fieldValue;
						save(tabs(valueDepth) + f.getName() + " : " 
											+ morfv.getType() + ":" + morfv.getVal());
						
					} else if (def.dynamicData.isInstance(fieldValue) 
										|| fieldValueCls.getName().contains("com.vmware.vim25.")) {
						
						if (f.getName().equals("files"))
							System.out.print("");
						
						// Data values named by the print-only config stop here, and only their
						// class name is shown.
						if (printOnlyField(f)) {				// CONFIG

							save(tabs(valueDepth) + f.getName() + " : " + fieldValueCls.getSimpleName());
						}
						else if (fieldValueCls.getComponentType() != null) {
							Object objects[] = (Object[])fieldValue;
							if (objects != null && objects.length > 0) {
								for (int xx = 0; xx< objects.length; xx++) {
									Object object = objects[xx];
									if (object != null)
										dumpFields(object, depth + 1, null, f.getName());
								}
							}
						} else {
							dumpFields(fieldValue, depth + 1, null, f.getName());
						}
					} else {
						save(tabs(valueDepth) + f.getName() + " : " + fieldValue);
					}
				}
			}

		} catch (Exception ex) {
			logError("Error handling field - ex: " + ex, ex);
		}
	}

	
	/**
	 * The header line is written before the seen check, so an entity reached a second time is
	 * listed but not expanded again.
	 */
	private void walkEntity(ManagedEntity me, int depth) {
		try {

			Class<?> meCls = me.getClass();
			String meName = me.getName();
			String key = meCls.getSimpleName() + " : " + meName;

			save(tabs(depth) + key);
			// Entities are told apart by their reference, as two may share a type and a name.
			if (seenObjects.contains(me.getMOR().getVal()))
				return;

			// Entities at depth 0 or 1 are walked even when their class is on the ignore list,
			// which only limits deeper recursion.
			if (depth > 1 && def.ignoreClasses.contains(meCls.getSimpleName()))		// CONFIG
				return;

			seenObjects.add(me.getMOR().getVal());

			// Folders are expanded only through their children; all other entities are expanded by
			// calling every public no-argument get method not on the ignore lists.
			if (!meCls.getSimpleName().equals("Folder")) {
				Method methods[] = meCls.getMethods();

				for (int methodInd = 0; methodInd < methods.length; methodInd++) {
					Method method = methods[methodInd];

					if (method.getName().startsWith("get") && method.getParameterTypes().length == 0) {
						
						if (ignoreMethod(method.getName()))	// CONFIG
							continue;
						
						executeMethod(me, meCls, method, depth + 1);
					}
				}				

			} else {
				Folder folder = (Folder)me;

			    ManagedEntity[] children = folder.getChildEntity();
				if (children != null && children.length > 0) {

					for (int x = 0; x < children.length; x++) {
						ManagedEntity child = children[x];
						walkEntity(child, depth + 1);
					}
				}
			}

		} catch (Exception ex) {
			logError("Error walking entity: " + me.getName() + " ex: " + ex, ex);
		}
	}
	
	
	/**
	 * Searches the inventory set up by getServiceInstance for every entity of type t. Each entity
	 * starts a fresh CSV row with the address and its name, is walked from depth 0, and then has
	 * its row written.
	 */
	private void walkType(String t) {
		ManagedEntity temp[] = null;
		try {
			temp = inventory.searchManagedEntities(t);
		} catch (Exception e) {
			logError("Error getting type: " + t + " from inventory: " + e, e);
			return;
		}
		
		save("Walking: " + t);
		for (int x = 0; x < temp.length; x++) {
			ManagedEntity e = temp[x];
			
			currentValues = new String[def.columnNames.size()];
			currentValues[0] = this.address;
			currentValues[1] = e.getName();
			
			walkEntity(e, 0);
			saveRow();
		} 
	}
	
	/**
	 * On success, this stores si, rootFolder and inventory for the walk that follows. Every
	 * failure returns false so that the caller skips the address.
	 */
	private boolean getServiceInstance(String ipAddr, String id, String pwd) {
	
		logDebug("Getting service instance...");

		if (def.debug.contains("noSI"))
			return true;
		
	    boolean knownError = false;
		try {
			URL url = null;
			try {
				url = new URI(WSBEGIN + ipAddr + WSEND).toURL();
			} catch (Exception e) {
			}
			if (url == null) {
				logError("Error generating URL", null);
				return false;
			}

			this.si = new ServiceInstance(url, id, pwd, false);
		} catch (InvalidLogin il) {
			logDebug("Invalid login for: " + ipAddr);
			return false;
		} catch (NullPointerException np) {
			logDebug("NULL pointer in vijava jar - not sure why this happens");
			return false;
		} catch (Exception e) {
			// String.valueOf turns a null message into "null", so the contains checks cannot
			// throw. The matched messages are the expected connection failures, which are logged
			// without a stack trace.
			String message = String.valueOf(e.getMessage());
			if (message.contains("Connection refused"))
				knownError = true;
			if (message.contains("Unrecognized SSL message"))
				knownError = true;
			if (message.contains("Error on line"))
				knownError = true;
			if (message.contains("Connection timed out"))
				knownError = true;
			if (message.contains("Remote host closed connection during handshake"))
				knownError = true;
			if (message.contains("Received fatal alert:"))
				knownError = true;
			if (message.contains("null Nested exception:"))
				knownError = true;
			if (knownError)
				logDebug("Unable to connect to: " + ipAddr);
			else
				logError("Connect error for: " + ipAddr + " : " + e.getMessage(), e);
			return false;
		}
	    if (this.si == null) {
	    	logError("Unable to get service instance: " + ipAddr, null);
	    	return false;
	    }
	    
	    try {
			rootFolder = si.getRootFolder();
			inventory = new InventoryNavigator(rootFolder);
			return true;
	    } catch (Exception e) {
	    	logError("Error getting root folder or inventory: " + e, e);
	    	return false;
	    }
	}
	
	private void logDebug(String msg) {
		if (runningStandalone)
			System.out.println(msg);
	}
	
	private void logError(String msg, Exception e) {

		if (runningStandalone) {
			System.out.println(msg);
			if (e != null)
				e.printStackTrace();
		} 
	}
	
	/**
	 * Writes text-dump lines only and does nothing in CSV mode. Write errors are ignored, so a
	 * broken writer does not stop the walk.
	 */
	private void save(String line) {
		if (def.isCSV)
			return;

		try {
			output.write(line);
			output.newLine();
		} catch (Exception e) {
		}
	}
	
	private void saveRow() {
		if (!def.isCSV)
			return;
		
		try {
			for (int x = 0; x < currentValues.length; x++) {
				String c = currentValues[x];
				if (c != null)
					output.append(c);
				if (x == currentValues.length - 1)
					output.newLine();
				else
					output.append(',');
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Writes the header once per CSV file, with the same comma and newline layout as saveRow, so
	 * header cells line up with the row cells.
	 */
	private void writeColumnNames() {
		try {
			for (int x = 0; x < def.columnNames.size(); x++) {
				String c = def.columnNames.get(x);
				output.append(c);
				if (x == def.columnNames.size() - 1)
					output.newLine();
				else
					output.append(',');
			}
		} catch (Exception e) {
		}
	}
	
}
