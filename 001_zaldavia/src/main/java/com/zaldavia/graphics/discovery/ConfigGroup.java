/*
 * A named group of configurations kept in a map sorted by config name; adding or creating a config
 * points its group field back to this group.
 */
package com.zaldavia.graphics.discovery;

import java.io.Serializable;
import java.util.TreeMap;

public class ConfigGroup implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String name;
	public TreeMap<String, Config> configs = new TreeMap<String, Config>();
	
	public ConfigGroup(String name) {
		this.name = name;
	}

	/**
	 * Null configs and configs with null or empty names are ignored; one with the same name
	 * replaces the earlier entry.
	 */
	public void addConfig(Config c) {
		if(c == null)
			return;
		if(c.name == null)
			return;
		if(c.name.length() == 0)
			return;
		configs.put(c.name, c);
		c.group = this;
	}
	
	public boolean configExists(String name) {
		if(name == null)
			return false;
		if(name.length() == 0)
			return false;
		return configs.containsKey(name);
	}
	
	public Config configCreate(String name) {
		if(name == null)
			return null;
		if(name.length() == 0)
			return null;
		Config c = new Config(name, this);
		configs.put(name, c);
		return c;
	}
	
	public void configDelete(Config c) {
		if(c == null)
			return;
		// Removal is by name, so whichever config is stored under that name is dropped.
		configs.remove(c.name);
	}

}
