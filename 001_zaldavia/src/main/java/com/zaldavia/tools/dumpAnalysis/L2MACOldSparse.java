package com.zaldavia.tools.dumpAnalysis;

import java.io.BufferedReader;

/*******************************************************************************
 * 
 * Checks a sparse L2 MAC dump (BRIDGE forwarding table) by comparing the
 * number of port entries against the number of status entries.
 * 
 ******************************************************************************/
public class L2MACOldSparse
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
	public L2MACOldSparse(StringBuffer results, String dumpName, BufferedReader dump)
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
			while ((line = dump.readLine()) != null)
			{
				// Lines shorter than 25 characters are skipped, even though the matched prefixes
				// are only 23 characters long.
				if (line.length() < 25) continue;

				// The trailing dot keeps ...1.2 from also matching ...1.20 and similar columns.
				// Port is tested first, so a line holding both prefixes counts only as port.
				if (line.contains("1.3.6.1.2.1.17.4.3.1.2."))
				{
					numPort++;
					continue;
				}
				if (line.contains("1.3.6.1.2.1.17.4.3.1.3."))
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
