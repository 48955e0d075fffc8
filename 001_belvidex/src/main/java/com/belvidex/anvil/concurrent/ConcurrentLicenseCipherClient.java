/*
 * Turns Base64 text from the floating key ring back into license keys using RSA with a fixed
 * public key. getInstance lazily creates one shared instance under the class lock. decryptRsa
 * trims, Base64-decodes and RSA-decrypts the text, and reports every failure as a
 * LicenseException.
 */
package com.belvidex.anvil.concurrent;

import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseCipher;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.RsaCipher;
import com.belvidex.poseidon.util.Base64Codec;

import java.math.BigInteger;

/**
 * Opens the license key containers of the floating key ring, as encrypted by
 * ConcurrentLicenseCipherServer. The key pair is this project's own.
 */
public final class ConcurrentLicenseCipherClient implements LicenseCipher
{
    /**
     * Package-visible so ConcurrentLicenseCipherServer pairs the same modulus with its private
     * exponent.
     */
    static final BigInteger MODULUS = new BigInteger(
            "ac8b5f0f8992183902c2750a587cf98b8be00ad0ecd38f2e3aab35adadc79cac" +
            "72d748e18f23ca1f20a761f742e7fc74427c946f4c70430bd58bd865c0245fd9" +
            "b87f560abdf9295c5f1256eeb78c1c30917272be0596c051e3633b4db8408afd" +
            "81f339ec71d4897570f6c626a176f7f3450f990fc80a82c4aeed9a8df60134b1", 16 );

    private static final BigInteger PUBLIC_EXPONENT = new BigInteger( "10001", 16 );

    private static ConcurrentLicenseCipherClient _instance;

    private final RsaCipher _rsaCipher = new RsaCipher( PUBLIC_EXPONENT, MODULUS );

    private ConcurrentLicenseCipherClient()
    {
    }

    public static synchronized ConcurrentLicenseCipherClient getInstance()
    {
        if( _instance == null )
        {
            _instance = new ConcurrentLicenseCipherClient();
        }
        return _instance;
    }

    /**
     * Synchronized, so only one thread at a time uses the shared RsaCipher.
     */
    public synchronized LicenseKey decryptRsa( String ascii ) throws LicenseException
    {
        byte[] keyBytes;
        try
        {
            // Trimming drops surrounding whitespace, such as a trailing newline, before decoding;
            // runtime errors from decoding or decrypting become LicenseException.
            keyBytes = _rsaCipher.decrypt( Base64Codec.decode( ascii.trim() ) );
        }
        catch( RuntimeException e )
        {
            throw new LicenseException( e );
        }
        if( keyBytes == null )
        {
            throw new LicenseException( "The license key container cannot be decrypted." );
        }
        // The key keeps the untrimmed input text alongside the decrypted bytes.
        return new LicenseKey( keyBytes, ascii );
    }
}
