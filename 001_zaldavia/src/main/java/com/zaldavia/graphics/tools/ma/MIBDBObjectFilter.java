/*
 * Decides which classes may be read when a MIB database is deserialized. Any JVM-wide serial
 * filter is consulted first, and its allow or reject decision wins. Otherwise, classes are allowed
 * by name substring or by being subtypes of a few collection, file and database types, and all
 * others are rejected.
 */
package com.zaldavia.graphics.tools.ma;

import com.zaldavia.graphics.core.NFDataBase;

import java.io.File;
import java.io.ObjectInputFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Deserialization filter allowing the classes expected in a MIB database
 *
 */
final class MIBDBObjectFilter implements ObjectInputFilter {
	@Override
	public Status checkInput( final FilterInfo fi ) {
		Status result;
		ObjectInputFilter filter = ObjectInputFilter.Config.getSerialFilter();
		if (filter!=null) {
			result=filter.checkInput(fi);
			if (result != Status.UNDECIDED) return result;
		}
		// Checks that carry no class, such as depth or reference-count checks, are left undecided.
		if (fi.serialClass()==null) return Status.UNDECIDED;
		String className = fi.serialClass().getName();
		// Substring matching also admits arrays of these classes, whose names look like
		// "[Lcom.zaldavia.graphics.tools.ma.MIB;".
		if (className.contains("com.zaldavia.graphics.tools.ma.")) return Status.ALLOWED;
		if (className.contains("java.lang.Object")) return Status.ALLOWED;
		if (className.contains("java.util.Map$Entry")) return Status.ALLOWED;
		if (ArrayList.class.isAssignableFrom(fi.serialClass())) return Status.ALLOWED;
		if (File.class.isAssignableFrom(fi.serialClass())) return Status.ALLOWED;
		if (TreeSet.class.isAssignableFrom(fi.serialClass())) return Status.ALLOWED;
		if (HashMap.class.isAssignableFrom(fi.serialClass())) return Status.ALLOWED;
		if (NFDataBase.class.isAssignableFrom(fi.serialClass())) return Status.ALLOWED;
		return Status.REJECTED;
	}
}
