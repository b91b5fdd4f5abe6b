package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.AsnObjectId;

import java.io.File;
import java.io.ObjectInputFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * MDM Database Object Filter class -- this assures that the instantiated and restored
 *  objects are authorized MDM items from our packages, etc.
 *  <p>
 *  This filter protects the Java Object Serialization when the application is serialized/restored.
 */
final class MIBDumpDBObjectFilter implements ObjectInputFilter
{


	@Override
	public Status checkInput(FilterInfo in) 
		{
		// Defer first to the process-wide serial filter, if one is configured
	
		ObjectInputFilter serialFilter = Config.getSerialFilter();
		// A process-wide filter decides first; only UNDECIDED falls through to the rules below.
		if ( serialFilter != null )
			{
			Status status = serialFilter.checkInput(in);
			if ( status != Status.UNDECIDED )
				return status;
			}

		// A null class means a check on array length, depth or reference count rather than on a
		// class, which this filter leaves undecided.
		if ( in.serialClass() == null )
			return Status.UNDECIDED;
		
		// Allow all classes from our package -- this works because we own the serialized
		// objects -- if we did not, this may not be a safe generic technique.
		
		String s = in.serialClass().getName();
		if ( s.contains("com.zaldavia.graphics.tools.mdm.") )
			return Status.ALLOWED;
		if ( s.contains("java.lang.Object") )
			return Status.ALLOWED;
		if ( s.contains("java.util.Map$Entry") )
				return Status.ALLOWED;
		if ( s.equals("[J") )											// primitive long[] arrays
				return Status.ALLOWED;
		
		// Allow all assignable AsnObjectId elements --
		if ( AsnObjectId.class.isAssignableFrom(in.serialClass()) )
			return Status.ALLOWED;
		
		// Allow the following "system" classes to allow our generated files to be deserialized.
		//  They get serialized because they are members of the MIBDumpDB object.
		if ( ArrayList.class.isAssignableFrom(in.serialClass()) )
			return Status.ALLOWED;
		if ( File.class.isAssignableFrom(in.serialClass()) )
			return Status.ALLOWED;
		if ( TreeSet.class.isAssignableFrom(in.serialClass()) )
			return Status.ALLOWED;
		if ( TreeMap.class.isAssignableFrom(in.serialClass()) )
			return Status.ALLOWED;
		if ( HashSet.class.isAssignableFrom(in.serialClass()) )
			return Status.ALLOWED;

		// Any class not listed here is rejected.
		return Status.REJECTED;
		}
		
	}
