package com.zaldavia.tools.dumpAnalysis;

import java.io.BufferedReader;

/*
 * Checks a sparse L2 MAC dump (Q-BRIDGE table) by comparing the number of
 * port entries against the number of status entries.
 * 
 * 1.3.6.1.2.1.17.7.1.2.2.1.2.
 * 1.3.6.1.2.1.17.7.1.2.2.1.3.
 * 
 */
public class L2MACNewSparse
{
	/**
	 * Filled by the constructor, which runs the whole check at once, so a new instance has already
	 * appended its outcome to results.
	 */
	StringBuffer results;
	String dumpName;
	BufferedReader dump;
	
	/******************************************************************************************
	 * Constructor
	 * 
	 * @param results
	 * @param dumpName
	 * @param dump
	 ******************************************************************************************/
	public L2MACNewSparse(StringBuffer results, String dumpName, BufferedReader dump)
	{
		this.results = results;
		this.dumpName = dumpName;
		this.dump = dump;
		execute();
	}
	
	/******************************************************************************************
	 * Counts port and status lines and appends the outcome to the results.
	 ******************************************************************************************/
	private void execute()
	{
		int numPort = 0;
		int numStatus = 0;

		try
		{
			String line;
			// Reads the dump to its end. The reader is left open here.
			while ((line = dump.readLine()) != null)
			{
				// Lines shorter than 25 characters are skipped before any matching.
				if (line.length() < 25) continue;

				// The trailing dot keeps a sibling column such as ...1.20 from being counted as a
				// port line. Port is tested first, so a line holding both prefixes counts only as
				// port.
				if (line.contains("1.3.6.1.2.1.17.7.1.2.2.1.2."))
				{
					numPort++;
					continue;
				}
				if (line.contains("1.3.6.1.2.1.17.7.1.2.2.1.3."))
				{
					numStatus++;
					continue;
				}
			}
			
		} catch (Exception e)
		{
		}
		
		// An empty dump gives 0 and 0 and reports OK. After a read error the counts gathered so
		// far are still compared.
		if (numPort == numStatus)
		{
			results.append(dumpName + " - OK\n\n");
		}
		else
		{
			results.append(dumpName + "\n");
			results.append("         Num port: " + numPort + "\n");
			results.append("         Num status: " + numStatus + "\n");
			results.append("\n");
		}
	}

}
