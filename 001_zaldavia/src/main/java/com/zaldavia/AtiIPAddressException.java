/*
 * Checked exception with an optional message, plus one mutable key string shared by the whole
 * class through static accessors.
 */
package com.zaldavia;

public class AtiIPAddressException extends Exception {
    public static final long serialVersionUID = 12121212;
    private static String key = null;


    // Sets a default key when none has been set yet
    static{
        // The null field initializer runs first, so this check passes during class initialization.
        if(null == getKey()){
            setKey("skydE");
        }
    }
    public AtiIPAddressException(String errorMessage) {
        super(errorMessage);
    }

    public AtiIPAddressException() {
    }
    /**
     * Replaces the key for every caller; null is stored as given.
     */
    public  static void setKey(String key) {
        com.zaldavia.AtiIPAddressException.key = key;
    }

    public static String getKey() {
        return com.zaldavia.AtiIPAddressException.key;
    }

}
