package com.belvidex.common.util.crypt;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts the program's local data (older key files, the startups-left store) with AES (CBC,
 * PKCS7 padding) under this project's own key. The same text always gives the same bytes.
 */
public final class Crypter
{
    private static final byte[] KEY = Hex.decode( "4fa1b3814a55fc75a8ba74594b078082" );

    private static final byte[] IV = Hex.decode( "0ac035abb1ed2bafcad02f11a213e38d" );

    private static final Crypter INSTANCE = new Crypter();

    private Crypter()
    {
    }

    public static Crypter get()
    {
        return INSTANCE;
    }

    public byte[] encrypt( String text )
    {
        return process( true, KEY, IV, text.getBytes( StandardCharsets.UTF_8 ) );
    }

    /**
     * @throws IllegalArgumentException if the bytes were not made by encrypt
     */
    public String decrypt( byte[] encrypted )
    {
        return new String( process( false, KEY, IV, encrypted ), StandardCharsets.UTF_8 );
    }

    /**
     * AES (CBC, PKCS7 padding) with the given key and initialisation vector.
     * 
     * @throws IllegalArgumentException if the input does not decrypt
     */
    public static byte[] process( boolean encrypt, byte[] key, byte[] iv, byte[] input )
    {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher( CBCBlockCipher.newInstance( AESEngine
                .newInstance() ) );
        cipher.init( encrypt, new ParametersWithIV( new KeyParameter( key ), iv ) );
        byte[] output = new byte[cipher.getOutputSize( input.length )];
        try
        {
            int length = cipher.processBytes( input, 0, input.length, output, 0 );
            length += cipher.doFinal( output, length );
            byte[] result = new byte[length];
            System.arraycopy( output, 0, result, 0, length );
            return result;
        }
        catch( InvalidCipherTextException | RuntimeException e )
        {
            throw new IllegalArgumentException( "The data cannot be decrypted.", e );
        }
    }
}
