/*
 * Holds the user's default configuration and a name-sorted map of configuration groups, and
 * persists both through Java object serialization. createDataFile starts an empty database and
 * saves it, and writeDataFile and loadDataFile write and read the two objects in the same order.
 * export writes everything as plain text, with the defaults text first and each group wrapped in
 * Group markers. The group methods keep configGroups keyed by each group's current name.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.graphics.core.NFDataBase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ConfigDB extends NFDataBase implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public Config defaults;
	public TreeMap<String, ConfigGroup> configGroups;
	
	public ConfigDB() {
		super();
	}
	
	public void createDataFile(File dataFile) throws Exception {
		// The defaults belong to no group, so their group field is null.
		defaults = new Config("UserDefaults", null);
		configGroups = new TreeMap<String, ConfigGroup>();
		save(dataFile);
	}
	
	public void save()throws Exception {
		super.saveWithNoFileNotSupported();
	}
	
	public void writeDataFile(ObjectOutputStream objectStream) throws Exception {
		objectStream.writeObject(defaults);
		objectStream.writeObject(configGroups);
	}
	
	public void load() throws Exception {
		super.loadWithNoFileNotSupported();
	}
	
	/**
	 * Reads must follow the write order in writeDataFile, defaults first and then the group map;
	 * swapped, the casts would fail.
	 */
	public void loadDataFile(ObjectInputStream objectStream) throws Exception {
		Object defaultsObject = objectStream.readObject();
		Object groupsObject = objectStream.readObject();
		defaults = (Config)defaultsObject;
		configGroups = (TreeMap<String, ConfigGroup>)groupsObject;
	}
	
	/**
	 * Errors are passed to the caller; on failure the file may hold only part of the output.
	 */
	public void export(File file) throws Exception {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
		} catch(Exception e) {
			throw e;
		}
		try {
			writer.write(defaults.text);
			Iterator<Map.Entry<String, ConfigGroup>> groupIterator = configGroups.entrySet().iterator();
			while(groupIterator.hasNext()) {
				ConfigGroup group = groupIterator.next().getValue();
				writer.newLine();
				writer.newLine();
				writer.write("###########################");
				writer.newLine();
				// Each group is written as a banner with its name, then each of its configs in
				// name order, then a closing tag.
				writer.write("<Group name=" + '"' + group.name + '"' + ">");
				writer.newLine();
				writer.write("###########################");
				writer.newLine();
				writer.newLine();
				writer.newLine();
				Iterator<Map.Entry<String,Config>> configIterator = group.configs.entrySet().iterator();
				while(configIterator.hasNext()) {
					Config config = configIterator.next().getValue();
					// Name, description and tags go out as indented comment lines, and the config
					// text is wrapped between IGNORE and IGNORE_END lines.
					writer.write("     # " + config.name);
					writer.newLine();
					writer.write("     # " + config.description);
					writer.newLine();
					writer.write("     # " + config.tags);
					writer.newLine();
					writer.write("IGNORE");
					writer.newLine();
					writer.newLine();
					writer.write(config.text);
					writer.newLine();
					writer.write("IGNORE_END");
					writer.newLine();
					writer.newLine();
				}
				writer.write("</Group>");
				writer.newLine();
				writer.newLine();
				writer.newLine();
			}
		} catch(Exception e) {
			// The close error is swallowed so that the write error is the one rethrown.
			try{writer.close();}catch(Exception e2) {}
			throw e;
		}
		writer.close();
	}
	
	public boolean groupExists(String name) {
		if(name == null)
			return false;
		if(name.length() == 0)
			return false;
		return configGroups.containsKey(name);
	}
	
	/**
	 * A group already stored under the same name is replaced; null or empty names create nothing
	 * and return null.
	 */
	public ConfigGroup groupCreate(String name) {
		if(name == null)
			return null;
		if(name.length() == 0)
			return null;
		ConfigGroup group = new ConfigGroup(name);
		configGroups.put(name, group);
		return group;
	}

	/**
	 * Removes under the old name before renaming because the map is keyed by name; putting first
	 * would leave a stale entry under the old key.
	 */
	public void groupChangeName(ConfigGroup group, String newName) {
		configGroups.remove(group.name);
		group.name = newName;
		configGroups.put(newName, group);
		
	}
	
	public void deleteGroup(ConfigGroup group) {
		configGroups.remove(group.name);
	}

	/**
	 * ObjectInputFilter is the Java hook that checks classes while a stream is deserialized; this
	 * returns the one for this database.
	 */
	public ObjectInputFilter getObjectFilter() {
		return new ConfigDBObjectFilter();
	}
	
}
