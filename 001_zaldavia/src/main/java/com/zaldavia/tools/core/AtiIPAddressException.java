package com.zaldavia.tools.core;

/**
 * This exception is thrown when a string that was expected to contain an IP address does not
 * contain one in dotted-quad form.
 */
public class AtiIPAddressException extends Exception
{
    /**
     * Declared explicitly so the serialized form does not depend on a computed default identifier.
     */
    public static final long serialVersionUID = 12121212L;
    /**
     * Constructs an <code>AtiIPAddressException</code> with the specified detail message.
     * A detail message is a String that describes this particular exception.
     *
     * @param text the detail message
     */
    public AtiIPAddressException(String text) 
    {
        // The detail message is returned by getMessage().
        super(text);
    }
    
    /**
    	* Constructs an <code>AtiIPAddressException</code> object.
    	*/
    public AtiIPAddressException() {}
}
