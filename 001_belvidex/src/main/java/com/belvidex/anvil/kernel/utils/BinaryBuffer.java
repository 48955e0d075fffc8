package com.belvidex.anvil.kernel.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * The tagged binary format of license keys. A number is written as an unsigned variable-length
 * integer, 7 bits a byte, low bits first, the high bit set on every byte but the last; so 0..127
 * take one byte equal to the value, and a byte written with addByte reads back with getNumber.
 * A byte array is its length as a number followed by the bytes; a string is its UTF-8 bytes as a
 * byte array; a boolean is the number 1 or 0; a date is LicenseUtils.encodeDate as a number.
 */
public class BinaryBuffer
{
    private final ByteArrayOutputStream _bytes = new ByteArrayOutputStream();

    public BinaryBuffer()
    {
    }

    /**
     * A buffer holding the given bytes, to be read with an iterator or appended to.
     */
    public BinaryBuffer( byte[] bytes )
    {
        addBytes( bytes );
    }

    public void addNumber( long number )
    {
        while( ( number & ~0x7FL ) != 0 )
        {
            _bytes.write( (int)( ( number & 0x7F ) | 0x80 ) );
            number >>>= 7;
        }
        _bytes.write( (int)number );
    }

    public void addByte( byte value )
    {
        _bytes.write( value );
    }

    /**
     * Adds the length followed by the bytes.
     */
    public void addByteArray( byte[] bytes )
    {
        addNumber( bytes.length );
        addBytes( bytes );
    }

    /**
     * Adds the bytes as they are, without a length.
     */
    public void addBytes( byte[] bytes )
    {
        _bytes.write( bytes, 0, bytes.length );
    }

    public void addString( String value )
    {
        addByteArray( value.getBytes( StandardCharsets.UTF_8 ) );
    }

    public void addBoolean( boolean value )
    {
        addNumber( value ? 1 : 0 );
    }

    public void addDate( Date date )
    {
        addNumber( LicenseUtils.encodeDate( date ) );
    }

    public byte[] getBytes()
    {
        return _bytes.toByteArray();
    }

    /**
     * Returns an iterator over the content that reads at most maxLength bytes; reading further
     * throws IllegalStateException.
     */
    public Iterator getIterator( int maxLength )
    {
        return new Iterator( getBytes(), maxLength );
    }

    /**
     * Reads the values back in the order they were added. Malformed or truncated data throws
     * IllegalStateException.
     */
    public static class Iterator
    {
        private final byte[] _data;

        private final int _limit;

        private int _position;

        Iterator( byte[] data, int maxLength )
        {
            _data = data;
            _limit = Math.min( data.length, maxLength );
        }

        public boolean hasNext()
        {
            return _position < _data.length;
        }

        private byte next()
        {
            if( _position >= _limit )
            {
                throw new IllegalStateException( "Read beyond the end of the data." );
            }
            return _data[_position++];
        }

        public long getNumber()
        {
            long number = 0;
            for( int shift = 0; shift < 64; shift += 7 )
            {
                byte b = next();
                number |= (long)( b & 0x7F ) << shift;
                if( ( b & 0x80 ) == 0 )
                {
                    return number;
                }
            }
            throw new IllegalStateException( "Number too long." );
        }

        public byte[] getByteArray()
        {
            long length = getNumber();
            if( length < 0 || length > _limit - _position )
            {
                throw new IllegalStateException( "Invalid length " + length );
            }
            byte[] bytes = new byte[(int)length];
            System.arraycopy( _data, _position, bytes, 0, bytes.length );
            _position += bytes.length;
            return bytes;
        }

        public String getString()
        {
            return new String( getByteArray(), StandardCharsets.UTF_8 );
        }

        public boolean getBoolean()
        {
            return getNumber() != 0;
        }

        public Date getDate()
        {
            return LicenseUtils.decodeDate( getNumber() );
        }
    }
}
