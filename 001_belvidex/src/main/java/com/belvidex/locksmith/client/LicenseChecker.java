package com.belvidex.locksmith.client;

import com.belvidex.anvil.kernel.KeyManager;
import com.belvidex.anvil.kernel.LicenseData;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.utils.LicenseException;

/**
 * The application-wide license checker. The checker created last is the one getInstance returns.
 */
public abstract class LicenseChecker
{
    protected static LicenseChecker _instance;

    protected final boolean _guiMode;

    protected final KeyManager _keyManager;

    protected final ProductImpl _poseidonProduct;

    protected LicenseChecker( boolean guiMode, KeyManager keyManager, ProductImpl poseidonProduct )
    {
        _guiMode = guiMode;
        _keyManager = keyManager;
        _poseidonProduct = poseidonProduct;
        _instance = this;
    }

    public static LicenseChecker getInstance()
    {
        return _instance;
    }

    /**
     * @return the product whose keys this checker checks
     */
    public ProductImpl getProduct()
    {
        return _poseidonProduct;
    }

    public KeyManager getKeyManager()
    {
        return _keyManager;
    }

    /**
     * @return true if a key is valid for the product, the application user, this machine and today
     */
    public boolean hasValidApplicationKey( ProductImpl product )
    {
        if( _keyManager == null )
        {
            return false;
        }
        return _keyManager.isLicensed( LicenseKeys.getPersonalizedLicenseData( product ) );
    }

    public abstract boolean licensedAtRuntime();

    public abstract boolean runsAsEvaluation( LicenseData moduleLicenseData );

    public abstract boolean isLicensed( LicenseData licenseData );

    /**
     * Checks the keys at the start of the application.
     * 
     * @return true if a valid application key is held
     */
    public abstract boolean checkLicenseKeys() throws LicenseException;
}
