package com.belvidex.anvil.kernel.utils;

import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.common.util.crypt.Crypter;
import com.belvidex.poseidon.util.Base64Codec;

import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;

/**
 * Opens the license keys issued to this product and encrypts registration data for the
 * registration server.
 * <p>
 * Keys are issued as RSA text made with a private exponent that this program never holds; they
 * are opened here with the public exponent and modulus below. The key pair is this project's
 * own: its private half was discarded when it was generated, so no key text exists or can be
 * made that opens here. Registration data is encrypted with AES (CBC, PKCS7 padding) under this
 * project's own key.
 * </p>
 */
public final class LicenseCipherClient implements LicenseCipher
{
    private static final BigInteger MODULUS = new BigInteger(
            "856210c10d771e55f138adfe14b9b4cde8717bf44adca84cf26a4ff05d2a8e66" +
            "f05c94346575bf08890ce510d842a6839cd49c10cbdac2cc5dbafa5dd9eabf7f" +
            "74d02ec73f866e31cced4c5ac24f8a8c6f01484242f571c0dc4e9fb7dfa9c6ea" +
            "25300b065c0a280822301173e73e441bebf1bffe682d9fb94a93bd7ead3d9061", 16 );

    private static final BigInteger PUBLIC_EXPONENT = new BigInteger( "10001", 16 );

    private static final byte[] AES_KEY = Hex.decode( "1a4ead7cb895d51a51e56190ff26140b" );

    private static final byte[] AES_IV = Hex.decode( "d435a9741c5277d595cf6f119b1dd0fe" );

    private static LicenseCipherClient _instance;

    private final RsaCipher _rsaCipher = new RsaCipher( PUBLIC_EXPONENT, MODULUS );

    private LicenseCipherClient()
    {
    }

    public static synchronized LicenseCipherClient getInstance() throws LicenseException
    {
        if( _instance == null )
        {
            _instance = new LicenseCipherClient();
        }
        return _instance;
    }

    /**
     * Opens a key issued by the server.
     * 
     * @param ascii the key as Base64 text; line breaks are allowed
     * @return the key, with ascii as its RSA text
     * @throws LicenseException if the text does not open to a key
     */
    public LicenseKey decryptKeyFromServer( String ascii ) throws LicenseException
    {
        byte[] keyBytes;
        try
        {
            byte[] encrypted = Base64Codec.decode( ascii.trim() );
            synchronized( _rsaCipher )
            {
                keyBytes = _rsaCipher.decrypt( encrypted );
            }
        }
        catch( RuntimeException e )
        {
            throw new LicenseException( e );
        }
        if( keyBytes == null )
        {
            throw new LicenseException( "The key cannot be decrypted." );
        }
        return new LicenseKey( keyBytes, ascii );
    }

    public LicenseKey decryptRsa( String ascii ) throws LicenseException
    {
        return decryptKeyFromServer( ascii );
    }

    /**
     * Encrypts a key, such as registration data, for the registration server.
     * 
     * @return the encrypted key as Base64 text
     */
    public String encryptAes( LicenseKey key ) throws LicenseException
    {
        return Base64Codec.encode( Crypter.process( true, AES_KEY, AES_IV, key.getBytes() ) );
    }
}
