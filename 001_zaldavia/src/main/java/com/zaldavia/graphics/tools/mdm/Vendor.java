/*
 * Holds a vendor's corporate name together with the name of its OID node, as given to the
 * constructor.
 */
package com.zaldavia.graphics.tools.mdm;

import java.io.Serializable;

final class Vendor implements Serializable {

	private static final long serialVersionUID = 1L;

	public String																							name;									// corporate name
	public String																							oid;									// OID node name

	Vendor(String name, String oid) {
		this.name = name;
		this.oid = oid;
	} // constructor
	
} // Vendor
