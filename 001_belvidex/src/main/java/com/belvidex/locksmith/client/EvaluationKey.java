package com.belvidex.locksmith.client;

import java.util.StringTokenizer;

/**
 * An evaluation key: valid for a period, for any user and machine.
 */
public class EvaluationKey extends TemporaryKey {

    public EvaluationKey(final StringTokenizer keyTokens) {
        super(KEY_TYPE_EVALUATION, keyTokens);

        if (!LICENSE_TYPE_EVALUATION.equals(getLicenseType())) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * @inheritDoc
     */
    public String getName () {
        return LICENSE_TYPE_EVALUATION;
    }

    /**
     * @inheritDoc
     */
    public String getDefaultFileName () {
        return LICENSE_TYPE_EVALUATION + getProductName() + ".key";
    }
}
