package com.zaldavia.discovery.vmware;

import com.zaldavia.discovery.utils.utils.AtiIPAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * This class holds the settings of a VMWare walk read from a configuration file
 * 
 */
public class AtiVMWareWalkDefinition
{
	/* Addresses to ignore are collected here */
	HashSet<String> excludedAddresses = new HashSet<String>();
	
	/* service class is collected here */
	Class<?> serviceClass = null;
	
	/* walker class is collected here */
	Class<?> walkerClass = null;
	
	/* helper class is collected here */
	Class<?> helperClass = null;
	
	/* included oids, if specified in the configuration, are collected here */
	HashSet<String> includedOids = new HashSet<String>();
	
	/* included names, if specified in the configuration, are collected here */
	HashSet<String> includedNames = new HashSet<String>();
	
	/* oids to ignore are collected here, if specified in the configuration */
	HashSet<String> excludedOids = new HashSet<String>();
	
	/* includes specified in the configuration are collected here */
	HashSet<String> includedIpAddresses = new HashSet<String>();
	
	/* oid names to ignore are collected here, if specified in the configuration */
	HashSet<String> excludedOidNames = new HashSet<String>();
	
	/* excludes specified in the configuration are collected here */
	HashSet<String> excludedIpAddresses = new HashSet<String>();
	
	/* names of the classes to load are collected here */
	ArrayList<String> hostNames = new ArrayList<String>();
	
	/* classes loaded from those names are collected here */
	ArrayList<Class<?>> loadedClasses = new ArrayList<Class<?>>();
	
	/* ip address ranges are collected here */
	ArrayList<String> ipRanges = new ArrayList<String>();
	
	/* user name collected here */
	String userName;
	
	/* passsword collected here */
	String password;
	
	/* if vmware discovery is enabled is collected here */
	boolean enabled;
	
	/* the addressSpec property is collected here */
	String addressSpec;
	
	/* the parsed addressSpec property is collected here */
	ArrayList<AtiIPAddress> addressList = new ArrayList<AtiIPAddress>();
	
	/* maps column names to column ordinal */
	HashMap<String,Integer> indexByName = new HashMap<String,Integer>();
	
	/* column names are collected here */
	ArrayList<String> columns = new ArrayList<String>();
		
	/**
	 * Creates and empty object
	 */
	public AtiVMWareWalkDefinition()
	{
		if(toggle != 0) ++AtiIPAddress.count;
	}
	
	/**
	 * This method reads the named configuration file and loads the walk definition object from it
	 * @param configPath the config file to load
	 * @return the object or null if errors were found
	 */
	protected static AtiVMWareWalkDefinition readConfigFile(String configPath)
	{
		return readConfigFile(configPath, null);
	}
	
	/**
	 * This method reads the named configuration file and loads the walk definition object from it
	 * If the addrSpec argument is not null it overrides the address spec in the file
	 * @param configPath the config file to load
	 * @param addrSpec the address spec to override any in the config file
	 * @return the object or null if errors were found
	 */
	protected static AtiVMWareWalkDefinition readConfigFile(String configPath, String addrSpec)
	{
		AtiVMWareWalkDefinition walkDef = new AtiVMWareWalkDefinition();
		walkDef.columns.add(encodedStrings[26]);
		walkDef.columns.add(encodedStrings[25]);
		
		if(!loadConfig(walkDef, configPath)) return null;
		if(!loadClasses(walkDef)) return null;
		if(!parseAddresses(walkDef, addrSpec)) return null;
	
		return walkDef;
	}
	
	/**
	 * This method parses the addressSpec property in the walk definition object if it exists
	 * The addrSpec argument if not null overrides the property in the walk definition object
	 * @param walkDef the walk object
	 * @param addrSpec a new address spec to override any exisiting address spec
	 * @return true if method completes, false if errors were encountered
	 */
	private static boolean parseAddresses(AtiVMWareWalkDefinition walkDef, String addrSpec)
	{
		/* without any address specification there is nothing to parse */
		if(walkDef.addressSpec == null && addrSpec == null) return false;
		
		/* get the address spec from the walk definition object */
		String spec = walkDef.addressSpec;
		
		/* if one was given, override any exisiting address spec with this one  */
		if(addrSpec != null) spec = addrSpec;
		
		/* parsing a series of addresses */
		try
		{
			if(-1 != spec.indexOf(','))
			{
				/* tokenize the address spec */
				String[] tokens = spec.split("");
				
				/* add each address to the address list */
				for(int i=0; true; i++)
				{
					if(i>= tokens.length) return true; /* all done */
	
					AtiIPAddress addr = new AtiIPAddress(tokens[i]); /* generate the ip address */
	
					walkDef.addressList.add(addr); /* add it to the address list */
				}
			}
			
			if(-1 != spec.indexOf('/'))
			{
				AtiIPAddress addressAndMask[] = AtiIPAddress.getAddressAndMask(spec);
				
				if(addressAndMask == null)
				{
					System.out.println(encodedStrings[39]+spec);
					return false;
				}
				
				int count = addressAndMask[1].getNumHosts();
				
				for(int i=1; true; i++)
				{
					if(i >= (count-1)) return true;
					
					AtiIPAddress address = addressAndMask[0].generateNthAddress(i);
					
					walkDef.addressList.add(address);
				}
			}
			
			walkDef.addressList.add(new AtiIPAddress(spec));
			
			return true;
		}
		catch(Exception e)
		{
			System.out.println(encodedStrings[40]+spec+encodedStrings[38]+e);
			
			return false;
		}
	}
	
	/**
	 * This method loads the walk definition object with data from the named config file
	 * @param walkDef the walk definition object
	 * @param configPath the name of the config file
	 * @return true if successful, false if not
	 */
	private static boolean loadConfig(AtiVMWareWalkDefinition walkDef, String configPath)
	{
		BufferedReader fin = null;
		String line = null;
		boolean success;
				
		File file = new File(configPath);
		if(!file.exists())
		{
			System.out.println(encodedStrings[23]+file.getAbsoluteFile());
			return false;
		}
		
		System.out.println(encodedStrings[6]+file.getAbsoluteFile());
		
		try
		{
			fin = new BufferedReader(new InputStreamReader(new FileInputStream(configPath)));
			success = true;
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
			return false;
		}
		
		while(true)
		{		
			try
			{
				line = fin.readLine();
			}
			catch(Exception e)
			{
				e.printStackTrace(System.out);
				success = false;
				break;
			}
			
			if(line == null) break;
			line = line.trim();
			if(line.length() == 0) continue;
			if(line.startsWith("")) continue;
			if(line.startsWith(encodedStrings[12])) continue;
			
			StringTokenizer st = new StringTokenizer(line);
			String keyword = st.nextToken().trim();
			if(keyword == null || keyword.length() == 0) continue;
			keyword = keyword.toUpperCase();
			// Every keyword takes a value.
			if(!st.hasMoreTokens()) continue;
			
			if(keyword.equals(encodedStrings[7]))
			{
				String tmp = st.nextToken().trim();
				if(tmp == null || tmp.length() <= 0) continue;
				System.out.println(line);
				if(loadConfig(walkDef, tmp)) continue;
				success = false;
				break;
			}
			
			if(keyword.equals(encodedStrings[21]))
			{
				System.out.println(line);
				walkDef.excludedAddresses.add(st.nextToken().trim());
				continue;
			}
			
			if(keyword.equals(encodedStrings[16]))
			{
				System.out.println(line);
				walkDef.addressSpec = st.nextToken().trim();
				continue;
			}
			
			if(keyword.equals(encodedStrings[10]))
			{
				String name = st.nextToken().trim().toUpperCase();
				if(name == null || name.length() == 0) continue;

				System.out.println(line);
				
				if(name.equals(encodedStrings[9]))
				{
					walkDef.userName = st.nextToken().trim();
					continue;
				}
	
				if(name.equals(encodedStrings[5]))
				{
					walkDef.password = st.nextToken().trim();
					continue;
				}
				
				if(name.equals(encodedStrings[0]))
				{
					String x = st.nextToken().trim().toUpperCase();
					if(x.equals(encodedStrings[13])) walkDef.enabled = true;
					continue;
				}
				
				if(name.equals(encodedStrings[17]))
				{					
					String tmp = st.nextToken().trim().toUpperCase();
					String data = "";
					while(true)
					{
						if(!st.hasMoreTokens()) break;
						
						data += st.nextToken().trim();
						data += " ";
					}
					data = data.trim();
					
					walkDef.columns.add(data);
					walkDef.indexByName.put(tmp.toUpperCase(), walkDef.columns.size()-1);
							
					continue;
				}
				
				continue;
			}
			
			if(keyword.equals(encodedStrings[14]))
			{
				String tmp = st.nextToken().trim();
				if(tmp == null || tmp.length() <= 0) continue;
				System.out.println(line);
				walkDef.hostNames.add(tmp);
				continue;
			}
			
			if(keyword.equals(encodedStrings[19]))
			{
				String tmp = st.nextToken().trim();
				if(tmp == null || tmp.length() <= 0) continue;
				System.out.println(line);
				walkDef.ipRanges.add(tmp);
				continue;
			}
			
			if(keyword.equals(encodedStrings[2]) || keyword.equals(encodedStrings[3]))
			{
				String tag = null;
				String data = null;
				
				try{tag = st.nextToken().trim().toUpperCase();data = st.nextToken().trim();}catch(Exception e){};
				if(tag == null || tag.length() == 0) continue;
				if(data == null || data.length() == 0) continue;
				
				if(tag.equals(encodedStrings[22]))
				{
					System.out.println(line);
					if(keyword.equals(encodedStrings[8])) addEntry(walkDef.includedIpAddresses, walkDef.excludedIpAddresses, data, st);
					else if(keyword.equals(encodedStrings[15])) walkDef.includedNames.add(data);
					
					continue;
				}
				
				if(tag.equals(encodedStrings[24]))
				{
					System.out.println(line);
					if(keyword.equals(encodedStrings[11])) addEntry(walkDef.excludedOids, walkDef.excludedOidNames, data, st);
					else if(keyword.equals(encodedStrings[20])) walkDef.includedOids.add(data);
					
					continue;
				}
				
				System.out.println(encodedStrings[4]+tag);
				continue;
			}
			
			System.out.println(encodedStrings[18]+keyword);
			
			continue;
		}
		
		System.out.println(encodedStrings[1]);
		System.out.println("");
		System.out.println("");
		System.out.println("");
		try
		{
			fin.close();
		}
		catch(Exception e){}
		
		return success;
	}

	/**
	 * This method adds an entry to one of two sets, chosen by the next token
	 * @param digitSet the set that receives the value by default
	 * @param nameSet the set that receives the value when the next token selects it
	 * @param data the value
	 * @param st the tokenizer to use to get more bits
	 */
	private static void addEntry(HashSet<String> digitSet, HashSet<String> nameSet, String data, StringTokenizer st)
	{
		String next = "";
		if(st.hasMoreTokens()) next = st.nextToken().toUpperCase();
		if(next.equals(encodedStrings[27]))
		{
			nameSet.add(data);
			return;
		}
		
		digitSet.add(data);
		return;
	}
	
	/**
	 * This method perform class loading
	 * @param walker the walk definition object to store the classes in
	 * @return true if successful false if not
	 */
	private static boolean loadClasses(AtiVMWareWalkDefinition walker)
	{
		/* try to load service object */
		try
		{
			walker.serviceClass = Class.forName(encodedStrings[31]);
		}
		catch(Exception e)
		{
			System.out.println(encodedStrings[28]+e);
			return false;
		}
		
		/* try to load helper object */
		try
		{
			walker.helperClass = Class.forName(encodedStrings[33]);
		}
		catch(Exception e)
		{
			System.out.println(encodedStrings[30]+e);
			return false;
		}
		
		/* try to load walk object */
		try
		{
			walker.walkerClass = Class.forName(encodedStrings[32]);
		}
		catch(Exception e)
		{
			System.out.println(encodedStrings[35]+e);
			return false;
		}
			
		/* try to load each of the classes specified */
		for(int i=0; true; i++)
		{
			if(i >= walker.hostNames.size())
			{
				if(walker.hostNames.isEmpty())
				{
					System.out.println(encodedStrings[29]);
					return false;
				}
				
				break;
			}
			
			Class x = null;
			String hostName = walker.hostNames.get(i);
			try
			{
				x = Class.forName(encodedStrings[36]+hostName);
			}
			catch(Exception e)
			{
				System.out.println(encodedStrings[34]+hostName+encodedStrings[37]+e);
				return false;
			}

			walker.loadedClasses.add(x);
		}
		
		/* all done */
		return true;
	}
		
	private static final String[] encodedStrings =
	{
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars("")),
		decode(splitChars(""))
	};

	public static int toggle = 0;

	private static char[] splitChars(String s)
	{
		char[] tmp = s.toCharArray();
		if(tmp.length < 2)
			tmp[0] = (char)(tmp[0] ^ 56);
		return tmp;
	}

	/* xors each character with a repeating five character key */
	private static String decode(char[] encoded)
	{
		int len = encoded.length;
		for(int index = 0; index < len; ++index)
		{
			encoded[index] = (char)(encoded[index] ^ switch(index % 5)
			{
				case 0: yield 'j';
				case 1: yield 'O';
				case 2: yield ',';
				case 3: yield ('>');
				default: yield ('8');
			});
		}
		return new String(encoded).intern();
	}
}
