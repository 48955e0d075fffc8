/*
 * Holds string constants that name stored user settings: language, region, salutation, names,
 * email, company, country and remaining startups. The class only supplies these constants and
 * cannot be instantiated.
 */
package com.belvidex.anvil.kernel;

public class UserConfigurationKeys
{
    // prefix of the stored user configuration keys
    private static final String LEGACY_POSEIDON_PREFIX = "poseidon/";
    
    // user info:
    public static final String KEY_USER_LANG = LEGACY_POSEIDON_PREFIX + "user/lang";
    public static final String KEY_USER_REGION = LEGACY_POSEIDON_PREFIX + "user/region";
    public static final String KEY_USER_SALUTATION = LEGACY_POSEIDON_PREFIX + "user/salutation";
    public static final String KEY_USER_FIRST_NAME = LEGACY_POSEIDON_PREFIX + "user/firstname";
    public static final String KEY_USER_LAST_NAME = LEGACY_POSEIDON_PREFIX + "user/lastname";
    public static final String KEY_USER_EMAIL = LEGACY_POSEIDON_PREFIX + "user/email";
    public static final String KEY_USER_COMPANY = LEGACY_POSEIDON_PREFIX + "user/company";
    public static final String KEY_USER_COUNTRY = LEGACY_POSEIDON_PREFIX + "user/country";
    /**
     * Each of the nine keys is the shared prefix followed by a user path, so changing the prefix
     * constant renames every stored key at once.
     */
    public static final String KEY_USER_STARTUPS_LEFT = LEGACY_POSEIDON_PREFIX + "user/startups";
    
    // not to be instantiated:
    private UserConfigurationKeys()
    {
    }
}
