package com.zaldavia.graphics.tools.mdm;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MIBDump extends MIBContainer
{
	private static final long serialVersionUID = 1L;
	
	private static final String UNKNOWN = "unknown";
	
	private static final String IPADDRESS_PATTERN = 						// Regex pattern to match standard IP address pattern
		"(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
	private static Pattern pattern = null;

	// The Dump Type --
	static final int TYPE_UNKNOWN = 0;
	static final int TYPE_XML 	  = 1;  // dump created via XML
	static final int TYPE_OTHER	  = 2;  // some other dump type

	int dumpType = TYPE_UNKNOWN;

	String nameWithoutExtension; 	// the dump name (file name) minus the extension
    long   lenghtInMB = 0;			// the length of the dump file in MB
    
    // Other MIB-2 values from the "system" tree record in the stored dump --
    String sysDescr   = "";
    String sysOID	  = "";			// the sysOID value from the dump (or empty string if missing)

    Vendor vendor;					// the Vendor the dump is from -- or "null" (not matched) -- use vendorOID

    String vendorOID = UNKNOWN;		// the string vendor OID value of the dump, "unknown" by default
    /**
     * Transient, so it is not written with the dump and is null after a restore.
     */
    transient MIBDump linkToCurrent;

    
	/*
	 * constructor 
	 */
	MIBDump(String name) 
		{
		super(name);
		try
			{
			int index = name.lastIndexOf('.');
			// A name with no '.' has no extension to drop.
			this.nameWithoutExtension = (index < 0) ? name : name.substring(0, index);
			}
		catch(Exception e) { }
		}

	/*
	 * -- abstract methods
	 */
	@Override
	boolean isFolder() { return false; }

	@Override
	String notesFileName() { return nameWithoutExtension + Notes.NOTES_EXTENSION; }

	@Override
	Iterator<MIBFolder> subFolders() { return null; }
	@Override
	Iterator<MIBDump> dumps() { return null; }
	@Override
	boolean hasChildren() { return false; }

	/*
	 * Boolean methods for Dump Type
	 */
	boolean isTypeUnknown() 
		{
		if ( this.dumpType == TYPE_UNKNOWN ) 
			return true;
		return false;
		}

	boolean isTypeXML() 
		{
		if ( this.dumpType == TYPE_XML )
			return true;
		return false;
		}
		
	boolean isTypeOther() 
		{
		if ( this.dumpType == TYPE_OTHER )
			return true;
		return false;
		}
	
	void setTypeXML()
		{
		this.dumpType = TYPE_XML;
		}
	
	void setTypeOther()
		{
		this.dumpType = TYPE_OTHER;
		}
	
	
	/*
	 * --Boolean methods for Vendor OID and lookups (see notes on the vendorOID setting above.)
	 */
	boolean hasVendor()
		{
		if ( this.vendor != null )
			 return true;
		return false;
		}

	boolean vendorNotTranslated()
		{
		// An OID was recorded for the dump but no Vendor has been matched to it.
		if ( vendor == null && ! vendorOID.equals(UNKNOWN) )
			return true;
		return false;
		}
	
	boolean vendorUnknown()
		{
		if ( vendor == null && vendorOID.equals(UNKNOWN) )
			return true;
		return false;
		}

	String vendorString()
		{
		if ( hasVendor() )
			return vendor.name;
		return vendorOID;
		}


	/** this method returns the name of the dump with the extension removed **/
	String nameWithoutExtension()
		{
		return nameWithoutExtension;
		}
	
	/** try to create a string IP address from a name (string) **/
	String addressFromName(int index)
		{
		// Compiled once on first use and then shared by every dump.
		if (pattern == null)
			pattern = Pattern.compile(IPADDRESS_PATTERN);
		
		Matcher matcher = pattern.matcher(this.nameWithoutExtension());
			
		if ( matcher.find() )
			return matcher.group();
		return new StringBuilder("10.10.10.").append(index).toString();
		}

	/** the length of the dump file in bytes(i.e., file.length()) -- it is stored in MB units **/
	void setLength(long bytes)
		{
		// Integer division truncates and then one is always added. So 0 bytes gives 1 MB, 1048575
		// gives 1 MB, and 1048576 gives 2 MB.
		this.lenghtInMB = (bytes/1048576)+1;
		}

	
	
	// These next two methods only protect from null pointer exceptions
	// when accessing these two values
	
	/** Get the "System Description" from the level 1 "set" of the dump **/
	String sysDescr()
		{
		// Replaces null with an empty string, so this getter never returns null.
		if ( sysDescr == null )
			sysDescr = "";
		return sysDescr;
		}

	/** Get the OID from the level 1 "set" of values from the dump --
	 *  this OID may or may not be translatable to a known vendor
	 */
	String sysOID()
		{
		if ( sysOID == null )
			sysOID = "";
		return sysOID;
		}
	
	}
