/*
 * Holds an object identifier as an array of long components. It can be built by parsing dotted
 * text and printed back in dotted form. It also supports ordering, prefix tests, a first-mismatch
 * index and the byte count of its BER content encoding. The parser field is a cursor that
 * getPreviousLong walks backwards, wrapping to the last component once it passes the start.
 * Components can change in place through incrementAtIndex or through the array that asIntegerArray
 * returns.
 */
package com.zaldavia.graphics.core;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class AsnObjectId implements Serializable, Comparable<AsnObjectId> {

	private static final long serialVersionUID = 1L;
	
	private long[] value;
    /**
     * Stays -1 for the no-argument and long[] constructors; getPreviousLong resets it on first
     * use.
     */
    private int parser = -1;
    
    @Override
	public String toString() {
		StringBuffer res = new StringBuffer(value.length*3);
        for (int n = 0; n < value.length-1; n++) {
            if (value[n] < 0) value[n] = 0;
            if (value[n] <= 9) {
               int index = (int) value[n];
               res.append(digits[index]);
            } else {
               res.append(value[n]);
            }
            res.append('.');
        }
        res.append(value[value.length-1]);
        return res.toString();
    }
    
    /**
     * Bytes needed at 7 bits each, e.g. 300 needs 2; a negative value counts as unsigned.
     */
    private int getSIDLen(long value) {
        int count = 1;
        while ((value >>>= 7) != 0) count++;
        return count;
    }

    public int size() {
        int len;
        if (value.length > 1) {
            len = getSIDLen(value[0]*40 + value[1]);
            for (int idx = 2; idx < value.length; idx++)
                len += getSIDLen(value[idx]);
        } else if (value.length == 1)
            len = getSIDLen(value[0]*40);
        else
            len = getSIDLen(0);
        return len;
    }
    
    AsnObjectId() { }
    
    public AsnObjectId(String s) throws IllegalArgumentException {
		this.value = toArrayOfLongs(s);
		parser = this.value.length-1;
	}

	final static char[] digits = {'0','1','2','3','4','5','6','7','8','9'};

	/**
	 * Negative ints are read as unsigned 32-bit values, so -1 becomes 4294967295.
	 */
	AsnObjectId(int[] s) {
		value = new long[s.length];
		for(int n = 0; n < s.length; n++) {
			if(s[n] < 0) {
				this.value[n] = intToLong(s[n]);
			} else {
				this.value[n] = (long) s[n];
			}
		}
		parser = this.value.length-1;
	}

	private long intToLong(int input) {
		if(input >= 0) return((long) input);
		return(input & 0x00000000ffffffffL);
	}

	public long[] asIntegerArray() {
		return(value);
	}
	
	/**
	 * Components are compared left to right, and a proper prefix sorts first: 1.3 against 1.3.6
	 * gives -1. Any exception, such as a null argument, gives -2.
	 */
	public int compare(AsnObjectId compare) {
		try {
			int x;
			for(x = 0; x < value.length; x++) {
				if(compare.value.length <= x) return(1);

				long thisInt = value[x];
				long compareInt = compare.value[x];

				if(thisInt < compareInt) {
					return(-1);
				} else if(thisInt > compareInt) {
					return(1);
				}
			}
			if(compare.value.length > x) return(-1);
			return(0);
		} catch(Exception e) {
			return(-2);
		}
	}
	
	@Override
	public int compareTo(AsnObjectId compare) { return(compare(compare)); }
	
	/**
	 * For 1.3.6 against 1.3.7 the result is 2. When this id is a prefix of the other, the result
	 * is its own length. An exception gives 0.
	 */
	public int firstDifferentIndex(AsnObjectId compare) {
		try {
			for(int x = 0; x < value.length; x++) {
				if(compare.value.length <= x) return(x);

				long thisInt = value[x];
				long compareInt = compare.value[x];

				if(thisInt != compareInt) {
					return(x);
				}
			}
			return(value.length);
 		} catch(Exception e) {
			return(0);
		}
	}

	public void incrementAtIndex(int index) {
		value[index] += 1;
	}

	public int getLastInt() {
		// The cast keeps only the low 32 bits.
		return((int) value[value.length-1]);
	}
	
	public long getLastLong() {
		return(value[value.length-1]);
	}
	
	public void resetParser() {
		parser = value.length-1;
	}
	
	/**
	 * For 1.3.6, successive calls return 6, 3 and 1, then 6 again after the wrap.
	 */
	public long getPreviousLong() {
		if(parser < 0) resetParser();
		return(value[parser--]);
	}

	public boolean sameSize(AsnObjectId compare) {
		if(value.length == compare.value.length) return(true);
		return(false);
	}
	
	public boolean startsWith(long[] compare) {
		if(value.length < compare.length) return(false);
		for(int n = 0; n < compare.length; n++) {
			if(value[n] != compare[n]) return(false);
		}
		return(true);
	}
	
	public boolean startsWith(AsnObjectId compare) {
		return(startsWith(compare.value));
	}
	
	private long[] toArrayOfLongs(String s) throws IllegalArgumentException {
		long oidArray[] = {};
        if ((s!=null) && s.length()>0) {
            // StringTokenizer skips empty tokens, so "1..3" and ".1.3" both give {1, 3}.
            StringTokenizer tok = new StringTokenizer(s, ".");
            int count = tok.countTokens();
            oidArray = new long[ count ];
            int n = 0;
            while (tok.hasMoreTokens()) {
                try {
                    String num = tok.nextToken();
                    Long val = Long.valueOf(num);
                    oidArray[n] = val.longValue();
                    n++;
                } catch (NumberFormatException exc) {
                    // The error message carries the whole input plus the parse error.
                    throw new IllegalArgumentException("AsnObjectId(): "
                                        + "Bad OID '" + s + "' " 
                                        + exc.getMessage());
                } catch (NoSuchElementException e) {
                    // ignored
                }
            }
		} else {
            throw new IllegalArgumentException("AsnObjectId(): Bad OID '" 
                                + s + "' ");
		}
		return(oidArray);
	}

	AsnObjectId(long[] s) {
		value = new long[s.length];
		for (int n = 0; n < s.length; n++) {
			this.value[n] = s[n];
		}
	}
	
	/**
	 * The ints are widened as signed values, unlike in the int[] constructor, so -1 here does not
	 * match a stored 4294967295.
	 */
	public boolean startsWith(int[] compare) {
		if(value.length < compare.length) return(false);
		for(int n = 0; n < compare.length; n++) {
			if(value[n] != compare[n]) return(false);
		}
		return(true);
	}

}
