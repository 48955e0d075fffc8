package com.belvidex.anvil.kernel.utils;

/**
 * Raised when a license key cannot be read, decrypted, encrypted or stored.
 */
public class LicenseException extends Exception
{
    public LicenseException( String message )
    {
        super( message );
    }

    public LicenseException( Throwable cause )
    {
        super( cause );
    }
}
