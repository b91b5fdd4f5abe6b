package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFDataBase;

import java.io.File;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The MIBDumpDB Database Encapsulation
 * 
 * This class is serialized/saved/restored as part of restoring the current state of the MDM application.
 * 
 */
final class MIBDumpDB extends NFDataBase implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	static final String DB_FILE_NAME = "nfMIBDumpManager.dat";
	static final String XML_FILE_NAME = "nfMIBDumpManager.def";
	static final String XML_FILE_NAME_MINUS_SUFFIX = "nfMIBDumpManager";
	
	// "Root Data" of the Database instance --
    MIBFolder 					rootFolder;
    /**
     * Transient, so it is null after a restore and must be set again through setRootName() before
     * save() or load().
     */
    transient String 			rootName;
    TreeSet<MIBFeature>		 	mainFeatures = new TreeSet<MIBFeature>();
    
    // Now for the "Feature" data in our "Root Database"
    MIBFeature rootFeature;	

    // Root Data for editor instances
    TreeMap<String, Vendor>		vendorsByOID = new TreeMap<String, Vendor>();		// Installs "name(oid)" Vendor value Map
    Simulator 					simulator;

	/** sets the root name of the database -- this is mandatory and called before the database "loads" or is "saved" **/
	void setRootName(String name) { this.rootName = name; }

	/** Method to check if the Root folder is null -- no info -- "empty" **/
	boolean isEmpty()
		{
		if ( rootFolder == null )
			return true;
		return false;
		}

    /** 
     * Since uneeded, this method will always throw an exception
     */
	@Override
	public void save(File file) throws Exception 
		{
		saveWithFileNotSupported();
		}
	
	/** 
     * Saves the Database with a "predetermined" file -- the one from the rootName instance field, set via setRootName().
     */
	@Override
	public void save() throws Exception 
		{
		// With no root name, the save is skipped silently rather than failing.
		if ( rootName == null )
			return;
		File file = new File(rootName);
		file = new File(file, DB_FILE_NAME);
		super.save(file);
		}
	
    /** 
     * Main data write method for the MIBDumpDB database object -- writes the root folder, root feature,
     *  main features, vendor map and simulator.
     */
	@Override
	public void writeDataFile(ObjectOutputStream out) throws Exception 
		{
		// The write order must match the read order in loadDataFile(). Adding, removing or
		// reordering an object here breaks every existing data file.
		out.writeObject(rootFolder);
		out.writeObject(rootFeature);
		out.writeObject(mainFeatures);
		out.writeObject(vendorsByOID); 
		out.writeObject(simulator);
		}

    /**
     * Since uneeded, this method will always throw an exception
     */
	@Override
	public void load(File file) throws Exception 
		{
		loadWithFileNotSupported();
		}

	/**
     * Loads the Database with the "predetermined" file -- the one from the rootName instance field, set via setRootName().
     */
	@Override
	public void load() throws Exception 
		{
		if ( rootName == null )
			return;
		File file = new File(rootName);
		file = new File(file, DB_FILE_NAME);
		// A missing data file is not an error. The database keeps its current contents and
		// isEmpty() stays true on a fresh instance.
		if ( ! file.exists() )
			return;
		super.load(file);
		}

	/**
	 * Main data read method for the MIBDumpDB database object -- reads the objects in the order they were written.
	 */
	@Override
	public void loadDataFile(ObjectInputStream in) throws Exception 
		{  
		rootFolder   = (MIBFolder) in.readObject();
		rootFeature  = (MIBFeature) in.readObject();
		mainFeatures = (TreeSet<MIBFeature>) in.readObject();
		vendorsByOID = (TreeMap<String, Vendor>) in.readObject();
		simulator	 = (Simulator) in.readObject();
		
		// A database saved before any scan has no root folder, and so no notes to hook up.
		if ( rootFolder != null )
			hookupNotes(rootFolder);
		}
	
	/*
	 * Other MIBDumpDB Functions --------------------------------------------------------------------------------------
	 */
	
	/** Checks if the "target" dump is in the MIBDumpDB database **/
	boolean hasDump(MIBDump dump)
		{
		// We cannot be certain that all fields are coherent; i.e. the dump may not have parent folder(s)
		// NOTE also that this method relies on the correct construction/folder population, 
		//  etc. of the MIBDumpDB root folder
		
		if ( dump == null || ! dump.hasParent() || dump.name() == null )
			return false;
		
		// First get the folder lineage, from the root down to the dump's own folder --
		
		ArrayList<MIBFolder> folders = new ArrayList<MIBFolder>();
		MIBFolder folder = dump.parent();
		while ( folder != null )
			{
			// Inserting at index 0 leaves the list ordered from the root down to the dump's own
			// folder.
			folders.add(0, folder);
			folder = folder.parent();
			}
		
		// Verify the 1st Folder is the root
		MIBFolder current = rootFolder;
		// The root is matched by name only, not by identity.
		if ( ! current.name().equals(folders.get(0).name()) )
			return false;
		
		// And then we scrub down the tree to the next folder until exhausted.
		for ( int i = 1; i < folders.size(); i++ )
			{
			current = current.subFolderWithName(folders.get(i).name());
			// A missing folder at any level ends the walk with current set to null, which the
			// check below turns into false.
			if ( current == null )
				break;
			}
			
		if ( current == null )
			return false;

		// If so, at our final folder, then if this folder has a dump, we win and return "true"!
		return current.hasDumpWithName(dump.name());
		}

	MIBDump dumpWithNameNoExtension(String path)
		{
		if ( path == null || path.length() == 0 )
			return null;
		
		// First walk the folders of the path below the root -- the last token is the file name
		if ( ! path.startsWith(this.rootName) )
			return null;
		MIBFolder current = rootFolder;

		// The path must start with rootName followed by one separator character, which the +1
		// skips.
		String test = path.substring(this.rootName.length() + 1);

		String target=null;
		// Backslash or slash separates the parts. Every token but the last is a folder name, and
		// the last is the file name.
		StringTokenizer st = new StringTokenizer(test,"\\/");
		while ( st.hasMoreTokens() )
			{
			target = st.nextToken();
			if ( ! st.hasMoreTokens() )
				break;
			
			// Otherwise, check for a folder --
			current = current.subFolderWithName(target);
			if ( current == null )
				return null;
			}

		// OK, once we are here, we have the target folder and the last token
		// This should be a file with a "period"
		
		// Remove the last "period" -
		int index = 0;
		// Scans backward to the last period, so "sw1.cfg.mib" becomes "sw1.cfg".
		for ( int i = target.length() - 1; i > 0; i-- )
			{
			index = i;
			if ( target.charAt(i) == '.' )
				break;
			}
		// A name with no period is kept whole.
		if ( index < target.length() && target.charAt(index) != '.' )
			index = target.length();
		target = target.substring(0, index);
		
		// Now, check in the target folder
		return current.dumpWithNameNoExtension(target);
		}

	/** Add a new Vendor to the "Vender by OID" list of our database **/
	void addVendor (Vendor vendor)
		{
		if ( vendor == null || vendor.oid == null || vendor.name == null )
			return;
		// A second vendor with the same OID replaces the earlier entry.
		vendorsByOID.put(vendor.oid, vendor);
		}
	
	/** Add a new vendor to the "Vendor by OID" list of our database **/
	void addVendor(String name, String oid)
		{
		if ( oid == null || name == null )
			return;
		vendorsByOID.put(oid, new Vendor(name, oid));
		}
	
	/** Get the distinct Vendor name by OID **/
	String vendorName(String vendorOID)
		{
		if ( vendorOID == null )
			return "unknown";
		
		// Get the Vendor
		Vendor vendor = vendorsByOID.get(vendorOID);
		if ( vendor == null )
			return "unknown";
		return vendor.name;
		}
	
	/** Get the distinct Vendor object by OID **/
	Vendor vendorWithOID(String vendorOID)
		{
		if ( vendorOID == null )
			return null;
		return vendorsByOID.get(vendorOID);
		}
	
	/** Remove the stored "notes" reference if the notes file is gone, and create it if a notes file is present **/
	private void checkNotes(MIBContainer container)
		{                    
		// A stale notes reference is dropped when its file is gone. The next check then attaches
		// notes if the file exists under the container's folder.
		if ( container.hasNotes() && ! container.notes().exists() )
			container.deleteNotes();
		if ( ! container.hasNotes() )
			{
			File file = new File(container.getFolderName(), container.notesFileName());
			if ( file.exists() )
				container.createNotes();
			}
		}

	/** Checks/Creates the missing notes for the folder/file objects in the given folder **/
	private void hookupNotes(MIBFolder folder)
		{
		// Recurses depth-first over the whole folder tree, checking each folder and each of its
		// dumps.
		checkNotes(folder);
		if ( folder.hasDumps() )
			{
			Iterator<MIBDump> 	it = folder.dumps();
			MIBDump dump;
			while ( it.hasNext() )
				{
				dump = it.next();
				checkNotes(dump);
				}
			}
		if ( folder.hasSubfolders() )
			{
			Iterator<MIBFolder>	it = folder.subFolders();
			while ( it.hasNext() )
				hookupNotes(it.next());
			}
		}

	/** Create the Object Filter used when deserializing this database **/
	@Override
	public ObjectInputFilter getObjectFilter()
		{
		return new MIBDumpDBObjectFilter();
		}
	
	}
