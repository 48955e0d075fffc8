package com.belvidex.anvil.util;

/**
 * Helpers of the licence manager's user interface.
 */
public class AnvilUICommonUtils
{
    /**
     * An ASCII key is the Base64 text of at least one RSA block; 88 characters are one block of
     * the smallest key (512 bits).
     */
    private static final int MIN_ASCII_KEY_LENGTH = 88;

    private AnvilUICommonUtils()
    {
    }

    /**
     * Whether a pasted ASCII key is long enough to be a whole key: without its white space (line
     * breaks of a pasted key) it has at least one RSA block and a whole number of Base64 groups.
     */
    public static boolean verifyAsciiKeyLength( String asciiKey )
    {
        if ( asciiKey == null )
        {
            return false;
        }
        int length = asciiKey.replaceAll( "\\s", "" ).length();
        return length >= MIN_ASCII_KEY_LENGTH && length % 4 == 0;
    }
}
