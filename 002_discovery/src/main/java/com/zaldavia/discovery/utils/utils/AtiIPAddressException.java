package com.zaldavia.discovery.utils.utils;

/**
 * Exception signalling a problem with an IP address
 * 
 */
public class AtiIPAddressException extends Exception
{
	public static final long serialVersionUID = 12121212L;
	public static int count = 0;
	
	public AtiIPAddressException(String msg)
	{
		super(msg);
	}
	
	public AtiIPAddressException()
	{
	}
}
