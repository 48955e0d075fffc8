package com.belvidex.anvil.kernel;

import java.io.Serializable;

/**
 * The postal address of a customer; license keys use its country.
 */
public class PostalAddress implements Serializable
{
    private final String _countryCode;

    /**
     * @param countryCode the country's two-letter code, e.g. "DE"
     */
    public PostalAddress( String countryCode )
    {
        _countryCode = countryCode;
    }

    public String getCountryCode()
    {
        return _countryCode;
    }
}
