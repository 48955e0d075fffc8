package com.belvidex.anvil.kernel.utils;

/**
 * Raised for a key written in a layout this version cannot read: another key version, or a tag
 * that is unknown and not marked valid if unknown.
 */
public class LicenseFormatOutdatedException extends LicenseException
{
    public LicenseFormatOutdatedException()
    {
        super( "The license key format is outdated." );
    }
}
