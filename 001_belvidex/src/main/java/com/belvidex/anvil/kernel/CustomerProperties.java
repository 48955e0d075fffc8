package com.belvidex.anvil.kernel;

import com.belvidex.anvil.kernel.utils.StartupsLeftSynchronizer;
import com.belvidex.poseidon.configuration.Configuration;
import com.belvidex.poseidon.configuration.Services;

import java.util.Map;

/**
 * The application user and the startups left of the license keys, kept in the program's
 * configuration under the keys of UserConfigurationKeys. A value that is not set reads as "".
 * The startups left are stored encrypted (see StartupsLeftSynchronizer#encryptStartupsLeft).
 */
public class CustomerProperties
{
    private CustomerProperties()
    {
    }

    public static String getUserSalutation()
    {
        return get( UserConfigurationKeys.KEY_USER_SALUTATION );
    }

    public static void setUserSalutation( String salutation )
    {
        set( UserConfigurationKeys.KEY_USER_SALUTATION, salutation );
    }

    public static String getFirstName()
    {
        return get( UserConfigurationKeys.KEY_USER_FIRST_NAME );
    }

    public static void setFirstName( String firstName )
    {
        set( UserConfigurationKeys.KEY_USER_FIRST_NAME, firstName );
    }

    public static String getLastName()
    {
        return get( UserConfigurationKeys.KEY_USER_LAST_NAME );
    }

    public static void setLastName( String lastName )
    {
        set( UserConfigurationKeys.KEY_USER_LAST_NAME, lastName );
    }

    public static String getEmail()
    {
        return get( UserConfigurationKeys.KEY_USER_EMAIL );
    }

    public static void setEmail( String email )
    {
        set( UserConfigurationKeys.KEY_USER_EMAIL, email );
    }

    public static String getCompany()
    {
        return get( UserConfigurationKeys.KEY_USER_COMPANY );
    }

    public static void setCompany( String company )
    {
        set( UserConfigurationKeys.KEY_USER_COMPANY, company );
    }

    public static String getCountryCode()
    {
        return get( UserConfigurationKeys.KEY_USER_COUNTRY );
    }

    public static void setCountryCode( String countryCode )
    {
        set( UserConfigurationKeys.KEY_USER_COUNTRY, countryCode );
    }

    /**
     * @return a new, changeable map from key id (Long) to startups left (Long); empty if none are
     *         stored
     */
    public static Map getStartupsLeft()
    {
        return StartupsLeftSynchronizer.decryptStartupsLeft( get( UserConfigurationKeys.KEY_USER_STARTUPS_LEFT ) );
    }

    /**
     * Stores the map; an empty map removes the entry.
     */
    public static void setStartupsLeft( Map startupsLeft )
    {
        String encrypted = startupsLeft.isEmpty() ? null : StartupsLeftSynchronizer.encryptStartupsLeft( startupsLeft );
        set( UserConfigurationKeys.KEY_USER_STARTUPS_LEFT, encrypted );
    }

    private static String get( String key )
    {
        return getConfiguration().getString( key, "" );
    }

    /**
     * A null value removes the key.
     */
    private static void set( String key, String value )
    {
        if( value == null )
        {
            getConfiguration().removeKey( key );
        }
        else
        {
            getConfiguration().putString( key, value );
        }
    }

    private static Configuration getConfiguration()
    {
        return Services.getInstance().getConfiguration();
    }
}
