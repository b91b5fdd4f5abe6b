package com.zaldavia.tools.core;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Utility class to convert IP format representations from binary, hex, decimal forms.
 */
public class AtiConverter {
    /**
     * Upper-case digits, so every hex string built here comes out upper-case.
     */
    private static final char[] HEX_DIGITS =
            { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    /**
     * Pads missing leading octets in both IPAddrToString overloads; an Integer fits the int list
     * and the Number vector alike.
     */
    private static final Integer ZERO = 0;

    /* Static methods */


    public static String byteToHexString(byte b) {
        // Masking removes sign extension: (byte) -1 becomes 255 and prints "FF", not a negative
        // index.
        int x = b & 0xFF;

        StringBuffer s = new StringBuffer(2);
        s.append(HEX_DIGITS[(x & 0xf0) >>> 4]);
        s.append(HEX_DIGITS[x & 0x0f]);
        return s.toString();
    }

    /**
     * Converts bytes to a hex string. This method will properly convert signed Java bytes
     * to unsigned output strings.
     *
     * @param b bytes to convert
     * @return String containing hexadecimal values
     */
    public static String byteToHexString(byte[] b) {
        // "!!" is the shared marker for input that cannot be converted; an empty array gives "".
        if (b == null) {
            return "!!";
        }
        StringBuffer buf = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            int x = b[i] & 0xFF;

            buf.append(HEX_DIGITS[(x & 0xf0) >>> 4]).append(HEX_DIGITS[(x & 0x0f)]);
        }
        return buf.toString();
    }

    /**
     * Convert bytes to a MAC address.
     *
     * @param b MAC as bytes
     * @return String MAC address
     */
    public static String byteToMACAddress(byte[] b) {
        String tt[];
        String noMAC = "!!";

        // Only two lengths are accepted: 6 raw bytes or a 50-byte text form; anything else yields
        // "!!".
        if (b == null || b.length == 0) {
            return noMAC;
        }
        if (b.length == 6) {
            // Six bytes give twelve hex digits with no separators.
            return byteToHexString(b);
        } else if (b.length == 50) {
            StringBuffer buf = new StringBuffer(12);
            String s = new String(b);
            tt = s.split(":");
            // The text form must split into exactly 17 pieces on ':'.
            if (tt.length != 17) {
                return noMAC;
            }

            for (int index = 0; index < 17; index++) {
                // Pieces 2, 5, 8, 11 and 14 are skipped; each of the other twelve is parsed as hex
                // and appended as one char.
                if (index == 2 || index == 5 || index == 8 || index == 11 || index == 14) {
                } else {
                    int digit = Integer.parseInt(tt[index], 16);
                    char c = (char) digit;
                    buf.append(c);
                }
            }
            return buf.toString();
        } else {
            return noMAC;
        }
    }

    /**
     * Converts integers to a hex string. This method will properly convert signed Java integers
     * to unsigned output strings.  Of note, the startIndex parameter comes into play when handling
     * non-compressed IPv6 addresses which have 16-byte fixed length values.
     *
     * @param b          signed integer array
     * @param startIndex offset into array indicating where to begin conversion
     * @return String the hexadecimal value represented in the input array
     */
    public static String intsToHexString(int[] b, int startIndex) {
        if (b == null) {
            return "!!";
        }
        // Only the low 8 bits of each int are used, two digits each; elements before startIndex
        // are skipped.
        StringBuffer buf = new StringBuffer(b.length * 2);
        for (int i = startIndex; i < b.length; i++) {
            int x = b[i] & 0xFF;

            buf.append(HEX_DIGITS[(x & 0xf0) >>> 4]).append(HEX_DIGITS[(x & 0x0f)]);
        }
        return buf.toString();
    }

    /**
     * Converts integers to an IPv6 address. This method will properly convert signed Java integers
     * to unsigned output strings.
     *
     * @param b          signed integer array
     * @param startIndex offset into array indicating where to begin conversion
     * @return String the IPv6 address represented in the input array in the form of 8 4-Hex-digit chunks
     */
    public static String intsToIPV6Addr(int[] b, int startIndex) {
        // Sixteen ints after startIndex give 32 hex digits and eight 4-digit groups.
        return hexStringToV6Address(intsToHexString(b, startIndex));
    }


    /**
     * Converts bytes to an IPv6 address. This method will properly convert signed Java bytes
     * to unsigned output strings.
     *
     * @param b signed byte array
     * @return String the IPv6 address represented in the input array in the form of 8 4-Hex-digit chunks
     */
    public static String bytesToIPV6Addr(byte[] b) {
        // A null array gives "!!", which passes through the grouping unchanged.
        return hexStringToV6Address(byteToHexString(b));
    }


    /**
     * Converts longs to a hex string. This method will properly convert signed Java longs
     * to unsigned output string.
     *
     * @param b the array of longs (each long will be converted to a single byte result)
     * @return String containing ordered string of bytes as represented in hex
     */
    public static String longToHexString(long[] b) {
        if (b == null) {
            return "!!";
        }
        StringBuffer buf = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            long xl = b[i];
            // Each long contributes only its low byte: 0x1FF prints as "FF".
            int x = (int) xl & 0xFF;

            buf.append(HEX_DIGITS[(x & 0xf0) >>> 4]).append(HEX_DIGITS[(x & 0x0f)]);
        }
        return buf.toString();
    }


    public static String decimalStringToHexString(String decString) {
        if (decString == null) {
            return "!!";
        }
        // Non-numeric text throws NumberFormatException from parseLong.
        long l = Long.parseLong(decString);
        // Values of 256 and above give "!!"; negatives pass and are masked, so "-1" gives "FF".
        // "10" gives "0A".
        if (l >= 256) {
            return "!!";
        }
        StringBuffer buf = new StringBuffer(6);
        int x = (int) l & 0xFF;
        buf.append(HEX_DIGITS[(x & 0xf0) >>> 4]).append(HEX_DIGITS[(x & 0x0f)]);
        return buf.toString();
    }

    /**
     * Convert a integer IP address to a String in dotted quad notation.
     *
     * @param addr the integer address
     * @return String the dotted quad address
     */
    public static String IPAddrToString(int addr) {
        ArrayList<Integer> v = new ArrayList<Integer>();

        // The unsigned shift consumes the address one octet at a time, low octet first, and stops
        // once the remaining bits are zero.
        for (int i = addr; i != 0; i = i >>> 8) {
            v.add(i & 255);
        }
        if (v.size() < 4) {
            if (v.size() == 3) {
                v.add(ZERO);
            } else if (v.size() == 2) {
                v.add(ZERO);
                v.add(ZERO);
            } else if (v.size() == 1) {
                v.add(ZERO);
                v.add(ZERO);
                v.add(ZERO);
            }
        }

        StringBuffer sb = new StringBuffer(15);
        for (int j = v.size() - 1; j >= 0; j--) {
            sb.append(v.get(j) + ".");
        }
        // An address of 0 collects no octets at all.
        if (sb.length() == 0) {
            return "0.0.0.0";
        }
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * Convert a long IP address to a String in dotted quad notation.
     *
     * @param addr the long address
     * @return String the dotted quad address
     */
    public static String IPAddrToString(long addr) {
        // Number holds both the Long octets from the loop and the Integer ZERO padding.
        Vector<Number> v = new Vector<Number>();

        for (long i = addr; i != 0; i = i >>> 8) {
            v.addElement(i & 255);
        }
        if (v.size() < 4) {
            if (v.size() == 3) {
                v.add(ZERO);
            } else if (v.size() == 2) {
                v.add(ZERO);
                v.add(ZERO);
            } else if (v.size() == 1) {
                v.add(ZERO);
                v.add(ZERO);
                v.add(ZERO);
            }
        }

        StringBuffer sb = new StringBuffer(15);
        for (int j = v.size() - 1; j >= 0; j--) {
            sb.append(v.elementAt(j) + ".");
        }
        if (sb.length() == 0) {
            return "0.0.0.0";
        }
        return sb.toString().substring(0, sb.length() - 1);
    }


    /**
     * Convert four integers in a sequence to a dotted quad notation IP address string.
     *
     * @param ints       signed integer array
     * @param startIndex offset from the beginning of the array to begin reading integers
     * @return String the dotted quad address
     */
    public static String intsToIPAddr(int[] ints, int startIndex) {
        // Needs four elements starting at startIndex; otherwise null.
        if (ints.length < 4 + startIndex) {
            return null;
        }
        StringBuffer sb = new StringBuffer(15);
        // Masking keeps each value in 0..255, so -64 prints as 192.
        sb.append(ints[0 + startIndex] & 0xff);
        sb.append('.');
        sb.append(ints[1 + startIndex] & 0xff);
        sb.append('.');
        sb.append(ints[2 + startIndex] & 0xff);
        sb.append('.');
        sb.append(ints[3 + startIndex] & 0xff);
        return sb.toString();
    }

    /**
     * Convert an integer array to an IP Address String in dotted quad notation.
     *
     * @param ints signed integer array of length 4
     * @return String the dotted decimal IP address
     */
    public static String intsToIPAddr(int[] ints) {
        return intsToIPAddr(ints, 0);
    }


    /**
     * Convert an int array to a character string.
     *
     * @param ints  signed integer array
     * @param start beginning offset to convert integers
     * @return String
     */
    public static String intsToString(int[] ints, int start) {
        return intsToString(ints, start, ints.length); // end is length of thing
    }


    /**
     * Convert an int array to a character string.
     *
     * @param ints signed integer array
     * @param start beginning offset to convert integers
     * @param end ending offset to convert integers
     * @return String
     */
    public static String intsToString(int[] ints, int start, int end) {
        StringBuffer sb = new StringBuffer(100);
        for (int x = start; x < end; x++) {
            // The low byte of each int becomes one char in 0..255; end is exclusive.
            sb.append((char) (ints[x] & 0xff));
        }
        return sb.toString();
    }


    /**
     * Convert four bytes in a sequence to a dotted quad notation IP address string.
     * <p>Note: since bytes are signed in Java, they must be masked using: data &amp; 0xff</p>
     *
     * @param bytes signed byte array of length 4
     * @return String the dotted quad address
     */
    public static String bytesToIPAddr(byte[] bytes) {
        if (bytes.length != 4) {
            return null;
        }
        StringBuffer sb = new StringBuffer(15);

        sb.append(bytes[0] & 0xff);
        sb.append('.');
        sb.append(bytes[1] & 0xff);
        sb.append('.');
        sb.append(bytes[2] & 0xff);
        sb.append('.');
        sb.append(bytes[3] & 0xff);
        return sb.toString();
    }

    /**
     * Convert a string of hex values representing the four tokens of an IP address in dotted quad notation into
     * a string containing four dotted-quad formatted decimal values.
     *
     * @param input     contains a hexadecimal IP address representation (but not including 0x, 0X prefix)
     * @param separator the character used between the tokens
     * @return String formatted dotted quad IP address
     */
    public static String hexTokensToIPAddress(String input, String separator) {
        if (input == null || separator == null) {
            return null;
        }
        // StringTokenizer drops empty tokens, so repeated separators do not add tokens.
        StringTokenizer t = new StringTokenizer(input, separator);
        if (t.countTokens() != 4) {
            return null;
        }
        byte[] bytes = new byte[4];
        try {
            bytes[0] = (byte) Integer.parseInt(t.nextToken(), 16);
            bytes[1] = (byte) Integer.parseInt(t.nextToken(), 16);
            bytes[2] = (byte) Integer.parseInt(t.nextToken(), 16);
            bytes[3] = (byte) Integer.parseInt(t.nextToken(), 16);
        } catch (Exception e) {
            return null;
        }
        return bytesToIPAddr(bytes);
    }

    /**
     * Converts an IPv4 address to a binary integer.
     *
     * @param addr the IP address in dotted-quad format
     * @return int IP addr represented in binary
     */
    public static int IPAddrToInt(String addr) throws AtiIPAddressException {
        int result = 0;
        int numTokens = 0;

        StringTokenizer st = new StringTokenizer(addr, ".");
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            numTokens += 1;
            int aByte = 0; // good default
            try {
                // Each token is masked to 8 bits before it is shifted in: "256" adds 0 and "-1"
                // adds 255.
                aByte = 255 & Integer.parseInt(s);
                result <<= 8;
                result += aByte;
            } catch (NumberFormatException e) {
                throw (new AtiIPAddressException());
            }
        }
        // Exactly four non-empty tokens are required; empty tokens between dots are not counted.
        if (4 != numTokens) {
            throw (new AtiIPAddressException());
        }
        return result;
    }


    /**
     * Convert an IPv4 address to a hex string
     *
     * @param addr the IP address string
     * @return String the address represented in hex without periods.  I.e. \x0 0 ab cd .  Note: if the
     * string can't be parsed properly (not 4 dotted tokens, then just output four 00 tokens)
     */
    public static String IPAddrToHexString(String addr) {
        String res = "\\x";

        String[] ids = addr.split("\\.");

        if (ids.length != 4) {
            res += "00 00 00 00";
        } else {
            int id = Integer.parseInt(ids[0]);

            res += Integer.toHexString(id);
            res += " ";
            id = Integer.parseInt(ids[1]);
            res += Integer.toHexString(id);
            res += " ";
            id = Integer.parseInt(ids[2]);
            res += Integer.toHexString(id);
            res += " ";
            id = Integer.parseInt(ids[3]);
            res += Integer.toHexString(id);
            res += " ";
        }
        return res;
    }


    /**
     * Converts an IPv4 address to a binary long integer.
     *
     * @param addr the IP address string
     * @return long IP addr represented in binary
     */
    public static long IPAddrToLong(String addr) throws AtiIPAddressException {
        long result = 0;
        StringTokenizer st = new StringTokenizer(addr, ".");

        // The number of tokens is not checked, so "1.2" gives 258.
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            long aByte = 0;    // good default
            try {
                aByte = 255L & Long.parseLong(s);
                result <<= 8;
                result += aByte;
            } catch (NumberFormatException e) {
                throw new AtiIPAddressException();
            }
        }
        return result;
    }


    /**
     * Convert a subnet mask to its CIDR notation, i.e 255.255.128.0 to 17.
     *
     * @param sMask subnet mask in string format
     * @return the CIDR mask size, i.e. 24
     */
    public static int maskSize(String sMask) {
        int iMask = 0;
        try {
            // A parse failure leaves iMask at 0, which this method reports as size 0.
            iMask = AtiConverter.IPAddrToInt(sMask);
        } catch (Exception e) {
        }
        if (iMask == 0) {
            return 0;
        }
        // verify that the mask is valid
        if (!validMask(sMask)) {
            return 0;
        }
        String bMask = Integer.toBinaryString(iMask);
        if (bMask == null) {
            return 0;
        }
        int maskSize = 0;
        for (int x = 0; x < 32; x++) {
            char c = bMask.charAt(x);
            if (c == '1') {
                maskSize++;
            }
            if (c == '0') {
                break;
            }
        }
        return maskSize;
    }


    /**
     * Find the subnet of an address given a subnet mask.
     */
    public static String subnetFrom(String sAddress, String sMask) {
        String sSubnet;
        int iAddress;
        int iMask;
        int iSubnet;
        try {
            iAddress = AtiConverter.IPAddrToInt(sAddress);
            iMask = AtiConverter.IPAddrToInt(sMask);
            iSubnet = iAddress & iMask;
        } catch (Exception e) {
            return "0.0.0.0";
        }
        sSubnet = AtiConverter.IPAddrToString(iSubnet);
        return sSubnet;
    }

    /**
     * Check to make sure a subnet mask is valid.
     *
     * @param sMask the subnet mask in dotted quad format, i.e. 255.255.252.0
     * @return true if the netmask is valid; false, otherwise
     */
    public static boolean validMask(String sMask) {
        int iMask = 0;
        try {
            iMask = AtiConverter.IPAddrToInt(sMask);
        } catch (Exception e) {
        }
        if (iMask == 0) {
            return false;
        }
        // toBinaryString omits leading zeros, so the length is 32 only when the top bit is set.
        String bMask = Integer.toBinaryString(iMask);
        if (bMask == null) {
            return false;
        }
        if (bMask.length() != 32) {
            return false;
        }
        // check if last character is 1
        if ('1' == bMask.charAt(31)) {
            return false;
        }
        // check for valid sequence
        boolean lookingForOnes = true;
        // A valid mask is a run of ones followed only by zeros; a 1 after any 0 fails.
        for (int x = 0; x < 32; x++) {
            char c = bMask.charAt(x);
            if (lookingForOnes) {
                if (c == '1') {
                } else {
                    lookingForOnes = false;
                }
            } else {
                if (c == '0') {
                } else {
                    // invalid
                    return false;
                }
            }
        }
        return true; // valid
    }


    /**
     * Find the class NetId based on the class of the IP id.
     */
    public static String findNetId(String subnet) {
        int iSubnet = 0; // careful
        try {
            iSubnet = AtiConverter.IPAddrToInt(subnet);
        } catch (AtiIPAddressException e) {
        }
        int netclass = iSubnet >>> 30;
        int iNetId;
        switch (netclass) {
            case 0:
            case 1: {
                iNetId = iSubnet & 0xFF000000;
                break;
            }
            case 2: {
                iNetId = iSubnet & 0xFFFF0000;
                break;
            }
            case 3: {
                iNetId = iSubnet & 0xFFFFFF00;
                break;
            }
            default: {
                iNetId = iSubnet & 0xFF000000;
                break;
            }
        }
        return AtiConverter.IPAddrToString(iNetId);
    }

    /**
     * Determines the type of an IPv6 address.
     *
     * @param addr upper-case IPv6 address
     * @return String
     */
    public static String scopeForV6Address(String addr) {
        if (addr == null || addr.length() < 4) {
            return "OTHER";
        }
        // startsWith is case-sensitive, so lower-case input never matches these prefixes.
        if (addr.startsWith("FE")) {
            if (addr.startsWith("FE8") || addr.startsWith("FE9") ||
                    addr.startsWith("FEA") || addr.startsWith("FEB")) {
                return "LL";
            } else if (addr.startsWith("FEC") || addr.startsWith("FED") ||
                    addr.startsWith("FEE") || addr.startsWith("FEF")) {
                return "SL";
            } else {
                return "OTHER";
            }
        } else if (addr.startsWith("FF")) {
            return "MC";
        } else if (addr.startsWith("2") || addr.startsWith("3")) {
            return "GUA";
        } else {
            return "OTHER";
        }
    }

    /**
     * Assists in IPv6 address expansion by placing leading 0s when chunks are less than 4 characters long
     *
     * @param chunk the hex characters between colons in an IPv6 address
     * @return a sting with 4 characters
     */
    private static String expandChunk(String chunk) {
        // Only pads to 4 characters; it never truncates.
        if (chunk.length() == 4) {
            return chunk;
        }
        if (chunk.length() == 1) {
            return ("000" + chunk);
        }
        if (chunk.length() == 2) {
            return ("00" + chunk);
        }
        if (chunk.length() == 3) {
            return ("0" + chunk);
        }
        return chunk;  // longer chunks pass through unchanged
    }

    /**
     * Expand a sparsely-populated IPv6 address to include the missing zeros
     *
     * @param addr compressed IPv6 address
     * @return expanded IPv6 address with 8 4-character hex chunks
     */
    public static String expandV6Address(String addr) {
        String address = addr.toUpperCase();

        // Without "::" the address is only upper-cased; short groups are not padded.
        if (!address.contains("::")) {
            return address;
        }
        // The tokenizer returns the ':' delimiters as tokens, so a second ':' right after the
        // first marks "::".
        StringTokenizer expand = new StringTokenizer(address, ":", true);
        String beginAddress = "";
        String endAddress = "";
        boolean doEnd = false;
        boolean haveColon = false;
        int numChunks = 0;
        while (expand.hasMoreTokens()) {
            String token = expand.nextToken();
            if (token.equals(":")) {
                // After "::", every colon is copied to the tail as it appears.
                if (doEnd) {
                    endAddress += token;
                } else if (!haveColon) { // first colon
                    haveColon = true;
                    // Only a group already in the head needs a colon after it; "::1" starts with
                    // an empty head.
                    if (beginAddress.length() > 0) {
                        beginAddress += ":";
                    }
                } else { // second colon on heels of first colon
                    doEnd = true;
                }
            } else {
                String chunk = expandChunk(token);
                numChunks++;
                haveColon = false;
                if (doEnd) {
                    endAddress += chunk;
                } else {
                    beginAddress += chunk;
                }
            }
        }
        String newAddress = beginAddress;
        // Inserts one zero group for each of the eight that were not written: "fe80::1" has 2
        // groups and becomes "FE80:0000:0000:0000:0000:0000:0000:0001".
        for (int x = 0; x < 8 - numChunks; x++) {
            newAddress += "0000:";
        }
        newAddress += endAddress;
        // With nothing after "::", as in "fe80::", the last padding group keeps no colon.
        if (endAddress.length() == 0) newAddress = newAddress.substring(0, newAddress.length() - 1);
        return newAddress;
    }



    /**
     * Converts a 32digit Hex String to colon demarcated IPv6 address
     *
     * @param inAddr 16-byte Hex String
     * @return address expanded IPv6 address with 8 4-character hex chunks
     */
    public static String hexStringToV6Address(String inAddr) {
        if (inAddr == null) {
            return null;
        }
        StringBuffer res = new StringBuffer(50);
        int colonMark = 0;

        for (int x = 0; x < inAddr.length(); x++) {
            res = res.append(inAddr.charAt(x));
            if (x + 1 == inAddr.length()) { // no colon after the last digit
                break;
            }
            colonMark += 1;
            // Puts a colon after every fourth character, but never after the last one, so 32 hex
            // digits give 8 groups and 7 colons.
            if (colonMark == 4) {
                res = res.append(':');
                colonMark = 0;
            }
        }
        return res.toString();
    }


    /**
     * Convert an OID of an IPv6 address to a colon-demarcated String
     * @param t OID chunks tokenized
     * @return IPv6 address
     */
    public static String OIDToV6Address(StringTokenizer t) {
        if (t == null) {
            return null;
        }
        String res = "";

        // Reads exactly sixteen decimal byte tokens, two per group; "254" and "128" give "FE80".
        // Fewer tokens throw NoSuchElementException.
        res += decimalStringToHexString(t.nextToken());
        res += decimalStringToHexString(t.nextToken());
        res += ":";
        res += decimalStringToHexString(t.nextToken());
        res += decimalStringToHexString(t.nextToken());
        res += ":";
        res += decimalStringToHexString(t.nextToken());
        res += decimalStringToHexString(t.nextToken());
        res += ":";
        res += decimalStringToHexString(t.nextToken());
        res += decimalStringToHexString(t.nextToken());
        res += ":";
        res += decimalStringToHexString(t.nextToken());
        res += decimalStringToHexString(t.nextToken());
        res += ":";
        res += decimalStringToHexString(t.nextToken());
        res += decimalStringToHexString(t.nextToken());
        res += ":";
        res += decimalStringToHexString(t.nextToken());
        res += decimalStringToHexString(t.nextToken());
        res += ":";
        res += decimalStringToHexString(t.nextToken());
        res += decimalStringToHexString(t.nextToken());
        return res;
    }


    /**
     * Convert the OID at the end of a message-ident-oid into a dot-demarcated
     * zone-index String, which will exclude all the preceding version, length, etc.
     *
     * @param t remaining OID chunks tokenized
     * @return zoneIndex (interface zone) for the given IPv6 address list
     */
    public static String OIDToV6ZoneIndex(StringTokenizer t) {
        if (t == null) {
            return null;
        }
        // A null or already exhausted tokenizer gives null.
        if (!t.hasMoreTokens()) {
            return null;
        }
        String zoneIndex = "";
        while (t.hasMoreTokens()) {
            zoneIndex += t.nextToken();
            if (t.hasMoreTokens()) {
                zoneIndex += ".";
            }
        }
        return zoneIndex;
    }


    /**
     * Convert a mask size String like "24" to a dotted decimal netmask String like "255.255.255.0".
     * @param maskSizeStr String containing a value between 1 and 32 meant to represent
     *                    the size of a netmask
     * @return String containing the dotted decimal notation for the given maskSize
     */
    public static String subnetMaskFromMaskSizeString(String maskSizeStr) {
        String mask = "0.0.0.0"; // good default

        if (maskSizeStr == null) {
            return mask;
        }
        int maskSize = 0;

        try {
            maskSize = Integer.parseInt(maskSizeStr);
        } catch (Exception e) {
            return mask;
        }

        // Keeping the size within 1..32 keeps the shift count within 0..31.
        if (maskSize <= 0 || maskSize > 32) {
            return mask;
        }
        int addr = 0;
        for (int x = 0; x < maskSize; x++) {
            addr <<= 1;
            addr = addr + 1;
        }
        addr = addr << (32 - maskSize);

        mask = AtiConverter.IPAddrToString(addr);
        return mask;
    }

    /**
     * Convert a signed integer in Java to a long.  Note: longs are signed too, but allow 32-bit ints in snmp.
     * @param input an integer (that is signed in Java but is unsigned in our data)
     * @return a long representing the unsigned integer input value
     */
    public static long intToLong(int input) {
        if (input >= 0) {
            return input;
        }
        // hack for unsigned integers
        return input & 0xFFFFFFFFL;
    }

    /**
     * Method to strip out all the colons (:) in a MAC address
     *
     * @param inMAC MAC address, possibly containing colons
     * @return String MAC address without colons
     */
    public static String macStripColons(String inMAC) {
        // Input that is null or has no colons comes back as is, case unchanged; otherwise it is
        // upper-cased: "aa:bb" gives "AABB".
        if (inMAC == null || !inMAC.contains(":")) {
            return inMAC;
        }
        String chunks[] = inMAC.split(":");
        String res = String.join("", chunks);
        return res.toUpperCase();
    }
}
