package com.zaldavia.core.message;

/**
 * Receives the progress lines of a running job, each about one address.
 */
public interface AtiLoggingInterface {
	void progressMessage(String address, String message);

	String getName();
}
