/*
 * Immutable value holder for what an upgrade needs: a product name, an edition short name, an
 * application major version and whether the license is concurrent. The constructor sets all four
 * final fields once, and the getters only read them back.
 */
package com.belvidex.anvil.kernel;

public class UpgradeRequirements
{
    private final String _requiredProductName;
    private final String _requiredProductEditionShortName;
    /**
     * Boxed, so it may be null; the constructor stores it without a check, and callers must handle
     * null before unboxing.
     */
    private final Integer _requiredApplicationMajorVersion;
    private final boolean _concurrentLicense;

    public UpgradeRequirements( String requiredProductName, String requiredProductEditionShortName, Integer requiredApplicationMajorVersion,
                                boolean isConcurrentLicense )
    {
        _requiredProductName = requiredProductName;
        _requiredProductEditionShortName = requiredProductEditionShortName;
        _requiredApplicationMajorVersion = requiredApplicationMajorVersion;
        _concurrentLicense = isConcurrentLicense;
    }

    public String getRequiredProductName()
    {
        return _requiredProductName;
    }

    public String getRequiredProductEditionShortName()
    {
        return _requiredProductEditionShortName;
    }

    public Integer getRequiredApplicationMajorVersion()
    {
        return _requiredApplicationMajorVersion;
    }

    public boolean isConcurrentLicense()
    {
        return _concurrentLicense;
    }
}
