package com.belvidex.locksmith.client;

import java.util.StringTokenizer;

/**
 * An interim key: valid for a period, until it is registered to a user and machine (see
 * RegistrationKey and FinalKey).
 */
public class InterimKey extends TemporaryKey {

    public InterimKey(final StringTokenizer keyTokens) {
        super(KEY_TYPE_INTERIM, keyTokens);

        if (!LICENSE_TYPE_INTERIM.equals(getLicenseType())) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * @inheritDoc
     */
    public String getName () {
        return LICENSE_TYPE_INTERIM;
    }

    /**
     * @inheritDoc
     */
    public String getDefaultFileName () {
        return LICENSE_TYPE_INTERIM + getProductName() + ".key";
    }
}
