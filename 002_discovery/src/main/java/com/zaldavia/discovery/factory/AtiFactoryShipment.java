package com.zaldavia.discovery.factory;

/**
 * A batch of discovered objects, as reported to AtiIPDExternalInterface.
 */
public class AtiFactoryShipment {
}
