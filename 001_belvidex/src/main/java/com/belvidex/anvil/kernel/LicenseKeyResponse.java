package com.belvidex.anvil.kernel;

/**
 * Simple value object which holds a license key text together with an
 * assigned message.
 * 
 */
public class LicenseKeyResponse
{
    private String _key;

    private String _message;


    /**
     * Both values are stored as given, null included, and never change afterwards.
     */
    public LicenseKeyResponse( String key, String message )
    {
        _key = key;
        _message = message;
    }


    public String getKey()
    {
        return _key;
    }


    public String getMessage()
    {
        return _message;
    }

}
