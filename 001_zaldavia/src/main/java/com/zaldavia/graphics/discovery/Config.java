/*
 * A named, serializable configuration entry with description, tags and text, linked back to the
 * group that holds it and searchable by substring.
 */
package com.zaldavia.graphics.discovery;

import java.io.Serializable;

public class Config implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name = "default";
	public String description = "";
	public String tags = "";
	public String text = "";
	public ConfigGroup group;
	
	public Config(String name, ConfigGroup configGroup) {
		this.name = name;
		group = configGroup;
	}
	
	/**
	 * Case-sensitive substring test across name, description, tags and text; null or empty input
	 * never matches, while "dev" matches a name "devices".
	 */
	public boolean matches(String test) {
		if(test == null)
			return false;
		if(test.length() == 0)
			return false;
		if(name.contains(test)) return true;
		if(description.contains(test)) return true;
		if(tags.contains(test)) return true;
		if(text.contains(test)) return true;
		return false;
	}

}
