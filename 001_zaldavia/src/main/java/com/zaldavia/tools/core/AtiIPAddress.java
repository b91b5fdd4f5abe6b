package com.zaldavia.tools.core;

/**
 * An IPv4 address, held as its 32 bits. toString gives the dotted quad.
 */
public class AtiIPAddress
{
    private final int address;

    /**
     * @param dottedQuad an address such as "10.1.2.3"
     * @throws AtiIPAddressException when the text is not a dotted quad
     */
    public AtiIPAddress(String dottedQuad) throws AtiIPAddressException
    {
        if (dottedQuad == null)
            throw new AtiIPAddressException("No address");
        address = AtiConverter.IPAddrToInt(dottedQuad.trim());
    }

    private AtiIPAddress(int address)
    {
        this.address = address;
    }

    /**
     * Splits "a.b.c.d/nn" into the network address and the mask, e.g. "10.1.2.3/24" gives
     * 10.1.2.0 and 255.255.255.0. Returns null when the text is not in that form.
     */
    public static AtiIPAddress[] getAddressAndMask(String addressAndMask)
    {
        if (addressAndMask == null)
            return null;
        int slash = addressAndMask.indexOf('/');
        if (slash < 0)
            return null;
        String maskSize = addressAndMask.substring(slash + 1).trim();
        try
        {
            int size = Integer.parseInt(maskSize);
            if (size < 1 || size > 32)
                return null;
            AtiIPAddress mask = new AtiIPAddress(AtiConverter.subnetMaskFromMaskSizeString(maskSize));
            AtiIPAddress host = new AtiIPAddress(addressAndMask.substring(0, slash));
            return new AtiIPAddress[] { new AtiIPAddress(host.address & mask.address), mask };
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The number of addresses a mask spans, network and broadcast included: 256 for /24.
     */
    public int getNumHosts()
    {
        return (int) (AtiConverter.intToLong(~address) + 1);
    }

    /**
     * The address n after this one.
     */
    public AtiIPAddress generateNthAddress(int n)
    {
        return new AtiIPAddress(address + n);
    }

    @Override
    public String toString()
    {
        return AtiConverter.IPAddrToString(address);
    }
}
