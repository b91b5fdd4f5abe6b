package com.zaldavia.discovery.addressDiscovery;

/**
 * A set of addresses a discovery pings, as reported to AtiIPDExternalInterface.
 */
public class AtiIPDPingSpec {
}
