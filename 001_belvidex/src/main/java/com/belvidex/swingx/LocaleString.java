/*
 * Holds a ResourceId and resolves its localized text through Localizer on every toString call, so
 * the result follows whatever Localizer returns at that moment. Equality accepts a plain String by
 * key alone or another LocaleString by ResourceId. hashCode uses only the key.
 */
package com.belvidex.swingx;

import com.belvidex.openapi.swingx.Localizer;
import com.belvidex.openapi.swingx.ResourceId;

/**
 * is used to store a localized String. To get the localized String select the method
 * toString() of this object.
 *
 */
public class LocaleString  
{
    private ResourceId _resourceId;

    public LocaleString( ResourceId resourceId )
    {
        _resourceId = resourceId;
    }

    public LocaleString( String bundle, String key )
    {
        _resourceId = new ResourceId( bundle, key );
    }

    public String toString( )
    {
        return Localizer.localize( _resourceId );
    }

    public ResourceId getResourceId()
    {
        return _resourceId;
    }

    public String getKey()
    {
        return _resourceId.getKey();
    }
    /**
     * A String matches on key only, whatever the bundle. The reverse, String.equals on a
     * LocaleString, is always false.
     */
    public boolean equals( Object object )
    {
        if ( object instanceof String )
        {
            String str = (String )object;
            return getKey().equals( str );
        }
        if ( object instanceof LocaleString )
        {
            LocaleString str = (LocaleString )object;
            return str._resourceId.equals( _resourceId );
        }
        return false;
    }
    public int hashCode()
    {
        // getKey, equals and hashCode all dereference _resourceId, so a null id makes them throw
        // NullPointerException.
        return _resourceId.getKey().hashCode();
    }
}
