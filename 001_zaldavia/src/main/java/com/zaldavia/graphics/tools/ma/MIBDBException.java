package com.zaldavia.graphics.tools.ma;

// Exception raised by the MIB database code
final class MIBDBException extends Exception {

	private static final long serialVersionUID = 1L;

	MIBDBException(final String msg) {
		super(msg);
	}

	@Override
	public String toString() {
		// Prefixes the message so it is recognisable in logs and dialogs.
		return "MIBDB Exception: "+this.getMessage();
	}

}
