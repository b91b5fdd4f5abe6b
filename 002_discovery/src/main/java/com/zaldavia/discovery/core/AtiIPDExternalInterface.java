package com.zaldavia.discovery.core;

import java.util.HashMap;

import com.zaldavia.discovery.addressDiscovery.AtiIPDPingSpec;
import com.zaldavia.discovery.factory.AtiFactoryShipment;

/**
 * What a discovery reports to the program that runs it. A run ends with basicDiscoveryComplete,
 * then discoveryComplete, and reports nothing after that.
 */
public interface AtiIPDExternalInterface {
	void debugMessage(String address, String message);

	void basicDiscoveryComplete(HashMap<String, Object> skippedSubnets);

	void discoveryComplete(boolean abnormalTermination, int numErrors);

	void errorMessage(String address, String message, Exception exception);

	void shipment(AtiFactoryShipment shipment);

	void pingSpecStarted(AtiIPDPingSpec spec);

	void pingSpecCompleted(AtiIPDPingSpec spec, String why);
}
