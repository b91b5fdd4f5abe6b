package com.zaldavia.graphics.tools.ma;

/**
 * Record fields describing a MIB download entry.
 */

public class MIBDownload {

	/**
	 * Both flags start false and every string starts null.
	 */
	boolean isEntireDB=false, isZip=false; // isEntireDB==false by default
	String name, date, size, url, fileName;

}
