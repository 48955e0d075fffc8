package com.belvidex.anvil.kernel.utils;

import com.belvidex.anvil.kernel.keymodel.LicenseKey;

/**
 * Opens one entry of a key ring file.
 */
public interface LicenseCipher
{
    /**
     * @param ascii the encrypted key in its ASCII (Base64) form
     * @return the key, which keeps ascii as its RSA text
     * @throws LicenseException if the text does not open to a key
     */
    LicenseKey decryptRsa( String ascii ) throws LicenseException;
}
