package com.zaldavia.graphics.discovery;

import com.zaldavia.graphics.core.NFDataBase;

import java.io.ObjectInputFilter;
import java.util.TreeMap;

/**
 * Deserialization filter allowing the classes expected in a config database
 *
 */
final class ConfigDBObjectFilter implements ObjectInputFilter {
	@Override
	public Status checkInput( final FilterInfo fi ) {
		Status result;
		// A JVM-wide filter is consulted first, and any decision it makes wins.
		ObjectInputFilter filter = ObjectInputFilter.Config.getSerialFilter();
		if (filter!=null) {
			result=filter.checkInput(fi);
			if (result != Status.UNDECIDED) return result;
		}
		// Checks without a class, such as depth or array length, are left undecided.
		if (fi.serialClass()==null) return Status.UNDECIDED;
		// Qualified, as the bare name here is the inherited ObjectInputFilter.Config.
		if (fi.serialClass()==com.zaldavia.graphics.discovery.Config.class) return Status.ALLOWED;
		if (fi.serialClass()==ConfigGroup.class) return Status.ALLOWED;
		if (TreeMap.class.isAssignableFrom(fi.serialClass())) return Status.ALLOWED;
		if (NFDataBase.class.isAssignableFrom(fi.serialClass())) return Status.ALLOWED;
		return Status.REJECTED;
	}
}
