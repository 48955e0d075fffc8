package com.belvidex.poseidon.util;

import java.util.Base64;

/**
 * Base64 with the standard alphabet (A-Z a-z 0-9 + /, '=' padding). The encoder writes one line;
 * the decoder skips line breaks and other characters outside the alphabet.
 */
public class Base64Codec {

    private Base64Codec() {
    }

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
