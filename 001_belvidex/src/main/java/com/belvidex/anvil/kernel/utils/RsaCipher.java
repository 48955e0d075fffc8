package com.belvidex.anvil.kernel.utils;

import com.belvidex.poseidon.util.CollectionFactory;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * Encrypts / decrypts content, using a RSA key.
 * 
 */
public class RsaCipher {

    private AsymmetricBlockCipher _cipher;

    private RSAKeyParameters _key;

    private final Random _random;

    /**
     * Initializes the Cipher. Creates the cipher and the key.
     * 
     * @param exponent
     *            the exponent of the RSA Key
     * @param modulus
     *            the modulus of the RSA key
     */
    public RsaCipher(final BigInteger exponent, final BigInteger modulus) {
        _cipher = new RSAEngine();
        // The engine takes the modulus first. One key, marked private, serves both directions, so
        // decrypt only recovers what encrypt produced with the same exponent and modulus.
        _key = new RSAKeyParameters(true, modulus, exponent);
        _random = new SecureRandom();
    }

    /**
     * Encrypts the given message, using a RSA Key.
     * 
     * @param content
     *            the message to encrypt
     * @return the encrypted content
     */
    public final byte[] encrypt(final byte[] content) {
        // Init is redone on every call because the one engine is shared by encrypt and decrypt,
        // and each switches its direction.
        _cipher.init(true, _key);
        byte[] result = null;
        try {
            int inLen;
            int inBlockLen = _cipher.getInputBlockSize();
            List outs = CollectionFactory.createArrayList();
            int totalOutLen = 0;
            int offset = 0;
            int inputLen = 0;

            while (true) {
                offset += inputLen;
                if (offset == content.length) {
                    break;
                }
                // One byte of every input block is kept for the random prefix. With a 1024-bit
                // modulus the input block size is 127, so each block carries 126 content bytes.
                // Empty content produces no blocks and an empty array.
                inputLen = Math.min(inBlockLen - 1, content.length - offset);

                byte[] in = new byte[inputLen + 1];
                // A non-zero first byte keeps any leading zero bytes of the content, which the
                // decrypted number would otherwise drop, so decrypt can strip exactly one byte per
                // block.
                in[0] = getRandomNonZeroByte();
                System.arraycopy(content, offset, in, 1, inputLen);
                inLen = inputLen + 1;

                byte[] out = _cipher.processBlock(in, 0, inLen);
                outs.add(out);
                totalOutLen += out.length;
            }

            byte[] finalOut = new byte[totalOutLen];
            int outOff = 0;

            for (int i = 0; i < outs.size(); i++) {
                byte[] out = (byte[]) outs.get(i);
                System.arraycopy(out, 0, finalOut, outOff, out.length);
                outOff += out.length;
            }

            result = finalOut;
        } catch (InvalidCipherTextException e) {
            // The failure is only printed, and the method then returns null.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Decrypts the given message. The message must be encrypted using the same
     * key the current cipher has.
     * 
     * @param content
     *            the message to decrypt
     * @return the decrypted message.
     */
    public final byte[] decrypt(final byte[] content) {
        _cipher.init(false, _key);
        byte[] result = null;
        try {
            int inBlockLen = _cipher.getInputBlockSize();
            List outs = CollectionFactory.createArrayList();
            int totalOutLen = 0;
            int offset = 0;
            int inputLen = 0;

            while (true) {
                offset += inputLen;
                if (offset == content.length) {
                    break;
                }
                // The ciphertext is cut into chunks of the input block size, so every encrypted
                // block must be exactly that long, which is 128 bytes for a 1024-bit modulus.
                inputLen = Math.min(inBlockLen, content.length - offset);

                byte[] out2 = _cipher.processBlock(content, offset, inputLen);
                outs.add(out2);
                // The first byte of each decrypted block is the random prefix, not content.
                totalOutLen += (out2.length - 1);
            }

            byte[] finalOut = new byte[totalOutLen];
            int outOff = 0;

            // skip the random leading byte of every block
            for (int i = 0; i < outs.size(); i++) {
                byte[] out = (byte[]) outs.get(i);
                System.arraycopy(out, 1, finalOut, outOff, out.length - 1);
                outOff += out.length - 1;
            }

            result = finalOut;
        } catch (InvalidCipherTextException e) {
            // The failure is only printed, and the method then returns null.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get a non-zero random byte.
     * 
     * @return pseudo-random signed byte
     */
    private byte getRandomNonZeroByte() {
        // min value is -128, max: 127
        int randomByte = _random.nextInt(255) - 128;
        // avoid zero byte
        if (randomByte == 0) {
            // nextInt(255) gives -128..126 after the shift. Zero is mapped to 127, so the result
            // is never zero.
            randomByte = 127;
        }

        return (byte) randomByte;
    }
}
