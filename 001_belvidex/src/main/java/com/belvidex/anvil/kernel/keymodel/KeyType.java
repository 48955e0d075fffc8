/*
 * Defines a fixed set of license key kinds, each with a numeric id and a display name. Each
 * constant registers itself in a static map by id when it is constructed, so getById can find a
 * kind by number. Ordering and equality compare the ids, while the hash code is taken from the
 * name.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.poseidon.common.util.CommonUtils;
import com.belvidex.poseidon.util.CollectionFactory;

import java.io.Serializable;
import java.util.Map;

public class KeyType implements Comparable, Serializable
{
    // variables ===============================================================

    private Long _id;
    private String _name;

    // must be initialized before the constants below, which register themselves
    private static Map _id2KeyType = CollectionFactory.createHashMap();

    // constructors ============================================================

    private KeyType()
    {
    }


    private KeyType( Long id, String name )
    {
        _id = id;
        _name = name;

        // A later constant with the same id would replace the earlier entry in the map.
        _id2KeyType.put( id, this );
    }

    // constants ===============================================================

    public static final KeyType EVALUATION = new KeyType( new Long( 0 ), "Evaluation" );
    public static final KeyType SERIAL_NUMBER = new KeyType( new Long( 1 ), "Serial #" );
    public static final KeyType FINAL = new KeyType( new Long( 2 ), "License Key" );
    public static final KeyType REGISTRATION = new KeyType( new Long( 3 ), "Registration" );
    public static final KeyType SERVER_CONCURRENT = new KeyType( new Long( 4 ), "Server Concurrent License" );
    public static final KeyType CLIENT_FLOATING = new KeyType( new Long( 5 ), "Client Concurrent License" );
    public static final KeyType LICENSE_KEY_CONTAINER = new KeyType( new Long( 6 ), "License Key Container" );

    // methods =================================================================

    public static KeyType getById( long id )
    {
        // The primitive id is boxed because the map keys are Long values. An id with no constant,
        // for example 7, returns null.
        KeyType keyType = (KeyType)_id2KeyType.get( new Long( id ) );

        return keyType;
    }


    public String toString()
    {
        return _name;
    }


    public Long getId()
    {
        return _id;
    }


    private void setId( Long id )
    {
        _id = id;
    }


    public String getName()
    {
        return _name;
    }


    private void setName( String name )
    {
        _name = name;
    }


    public int compareTo( KeyType other )
    {
        // Orders kinds by their ids through CommonUtils.compare, so EVALUATION with id 0 sorts
        // before FINAL with id 2.
        return CommonUtils.compare( _id, other.getId() );
    }


    /**
     * Raw Comparable entry point. The cast throws ClassCastException when the argument is not a
     * KeyType.
     */
    public int compareTo( Object o )
    {
        return compareTo( (KeyType)o );
    }


    public boolean equals( Object o )
    {
        if( this == o )
        {
            return true;
        }
        if( !( o instanceof KeyType ) )
        {
            return false;
        }

        final KeyType keyType = (KeyType)o;

        // Only the ids are compared, and the names are ignored.
        final boolean sameId = _id.equals( keyType._id );

        return sameId;
    }


    public int hashCode()
    {
        // Hashes on the name, not on the id.
        return _name.hashCode();
    }
}
