/*
 * Describes an IP address with an optional bit mask and tests other addresses against it.
 * Addresses can be set as InetAddress objects, or as text parsed by LicenseUtils.text2Ip, and are
 * read back as host-address text. match compares the addresses byte by byte after masking, and a
 * null mask means every bit must agree. equals, hashCode and toString all read the address, so it
 * must be set before they are called.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.utils.LicenseUtils;

import java.net.InetAddress;

public class IpRange
{
    // variables ===============================================================

    private Long _id;

    // ip:
    private InetAddress _ip;

    // mask: 
    // - 0: no bit comparison
    // - 1: bit comparison
    // - if optional mask is null, then all bits must match.
    private InetAddress _mask;

    // constructors ============================================================

    public IpRange()
    {
    }


    public IpRange( InetAddress ip )
    {
        _ip = ip;
        _mask = null;
    }


    public IpRange( InetAddress ip, InetAddress mask )
    {
        _ip = ip;
        _mask = mask;
    }

    // methods =================================================================

    public Long getId()
    {
        return _id;
    }


    private void setId( Long id )
    {
        _id = id;
    }


    public InetAddress getIp()
    {
        return _ip;
    }


    public void setIp( InetAddress ip )
    {
        _ip = ip;
    }


    public InetAddress getMask()
    {
        return _mask;
    }


    public void setMask( InetAddress mask )
    {
        _mask = mask;
    }


    public String getIpText()
    {
        String result = (_ip != null) ? _ip.getHostAddress() : null;
        return result;
    }


    public void setIpText( String ipText )
    {
        // Null text clears the address instead of being parsed.
        _ip = (ipText != null) ? LicenseUtils.text2Ip( ipText ) : null;
    }


    public String getMaskText()
    {
        String result = (_mask != null) ? _mask.getHostAddress() : null;
        return result;
    }


    public void setMaskText( String maskText )
    {
        _mask = (maskText != null) ? LicenseUtils.text2Ip( maskText ) : null;
    }


    /**
     * Requires the address to be set. Addresses of different byte length never match, for example
     * a 4-byte IPv4 range tested against a 16-byte IPv6 address.
     */
    public boolean match( InetAddress otherIp )
    {
        final byte[] ip = _ip.getAddress();
        final byte[] mask = (_mask != null) ? _mask.getAddress() : null;
        final byte[] other = otherIp.getAddress();
        if( ip.length != other.length )
        {
            return false; // not compatible IPs.
        }

        for( int i = 0; i < other.length; i++ )
        {
            final byte bOther = other[i];
            final byte bIp = ip[i];
            final int iMask = (mask != null) ? (int)mask[i] : 0xFF;
            final byte msk = (byte)iMask;
            if( (bOther & msk) != (bIp & msk) )
            {
                return false; // masked ips are different.
            }
        }

        return true; // masked ips are equal
    }

    // equals/hashCode =========================================================

    public boolean equals( Object o )
    {
        if( this == o )
        {
            return true;
        }

        if( !(o instanceof IpRange) )
        {
            return false;
        }

        final IpRange ipRange = (IpRange)o;

        if( !_ip.equals( ipRange._ip ) )
        {
            return false;
        }
        // Masks count as equal when both are null or when they are equal addresses.
        if( _mask != null ? !_mask.equals( ipRange._mask ) : ipRange._mask != null )
        {
            return false;
        }

        return true;
    }


    public int hashCode()
    {
        int result;
        result = _ip.hashCode();
        // The address hash is multiplied by 29 before the mask hash is added, and a null mask adds
        // 0.
        result = 29 * result + (_mask != null ? _mask.hashCode() : 0);
        return result;
    }

    // toString methods ========================================================

    public String toString()
    {
        final StringBuffer sb = new StringBuffer( _ip.getHostAddress() );
        if( _mask != null )
        {
            sb.append( '(' );
            sb.append( _mask.getHostAddress() );
            sb.append( ')' );
        }

        return new String( sb );
    }


    public static String toString( IpRange[] ipRanges )
    {
        StringBuffer sb = new StringBuffer();
        // The separator starts empty, so no comma comes before the first range. An empty array
        // gives an empty string.
        String spliter = "";
        for( int i = 0; i < ipRanges.length; i++ )
        {
            IpRange ipRange = ipRanges[ i ];
            sb.append( spliter );
            sb.append( ipRange );
            spliter = ", ";
        }

        return new String( sb );
    }
}
