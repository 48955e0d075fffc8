package com.belvidex.anvil.concurrent;

import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.RsaCipher;
import com.belvidex.poseidon.util.Base64Codec;

import java.math.BigInteger;

/**
 * Encrypts the license key containers of the floating license server, whose lent map changes
 * with every lease, for its key ring. ConcurrentLicenseCipherClient opens them. The key pair is
 * this project's own.
 */
public final class ConcurrentLicenseCipherServer
{
    private static final BigInteger PRIVATE_EXPONENT = new BigInteger(
            "923f837b24e626c05cabc57651b53acf163d1c73f3b645c1a3543816074b703a" +
            "c740e9d19b29a5685548356eee931b46e999fdf9a1a2e7621758cfe5259f0485" +
            "9d44f3d1663c7481ef7e726ff2c0e7ca32fe5b364e7b901fc4a6a2fc49bb826a" +
            "03d18f74ee8d287ab603ad549740fff204bc9fb514c11a25890e71d637cd65", 16 );

    private static ConcurrentLicenseCipherServer _instance;

    private final RsaCipher _rsaCipher = new RsaCipher( PRIVATE_EXPONENT, ConcurrentLicenseCipherClient.MODULUS );

    private ConcurrentLicenseCipherServer()
    {
    }

    public static synchronized ConcurrentLicenseCipherServer getInstance()
    {
        if( _instance == null )
        {
            _instance = new ConcurrentLicenseCipherServer();
        }
        return _instance;
    }

    /**
     * @return the container as Base64 text for the key ring
     */
    public synchronized String encryptLeaseLicense( LicenseKey licenseKeyContainer ) throws LicenseException
    {
        byte[] encrypted = _rsaCipher.encrypt( licenseKeyContainer.getBytes() );
        if( encrypted == null )
        {
            throw new LicenseException( "The license key container cannot be encrypted." );
        }
        return Base64Codec.encode( encrypted );
    }
}
