package com.belvidex.poseidon.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * A version "major.minor.micro" with an optional beta name. Any part may be unset (null), e.g. a
 * key that names only the major version.
 */
public class ProductVersion implements Serializable, Comparable {

    static final long serialVersionUID = 5122336981645279375L;

    private final Integer _major;

    private final Integer _minor;

    private final Integer _micro;

    private final String _beta;

    private ProductVersion(Integer major, Integer minor, Integer micro, String beta) {
        _major = major;
        _minor = minor;
        _micro = micro;
        _beta = beta;
    }

    public static ProductVersion createProductVersion(Integer major, Integer minor, Integer micro,
            String beta) {
        return new ProductVersion(major, minor, micro, beta);
    }

    public Integer getMajor() {
        return _major;
    }

    public Integer getMinor() {
        return _minor;
    }

    public Integer getMicro() {
        return _micro;
    }

    public String getBeta() {
        return _beta;
    }

    public int compareTo(Object o) {
        return compareTo((ProductVersion) o, false);
    }

    /**
     * Compares major, minor, micro, then beta. With ignoreUnsetParts a part that is unset on
     * either side counts as equal, so a version 8 (major only) equals 8.0.0; without it an unset
     * part sorts before a set one. A release (empty beta) sorts after its betas.
     */
    public int compareTo(ProductVersion other, boolean ignoreUnsetParts) {
        int result = compare(_major, other._major, ignoreUnsetParts);
        if (result == 0) {
            result = compare(_minor, other._minor, ignoreUnsetParts);
        }
        if (result == 0) {
            result = compare(_micro, other._micro, ignoreUnsetParts);
        }
        if (result == 0 && !(ignoreUnsetParts && (_beta == null || other._beta == null))) {
            boolean release = Strings.isEmpty(_beta);
            boolean otherRelease = Strings.isEmpty(other._beta);
            if (release || otherRelease) {
                result = release == otherRelease ? 0 : (release ? 1 : -1);
            } else {
                result = _beta.compareToIgnoreCase(other._beta);
            }
        }
        return result;
    }

    private static int compare(Integer a, Integer b, boolean ignoreUnset) {
        if (a == null || b == null) {
            return ignoreUnset || a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.compareTo(b);
    }

    public boolean equals(Object o) {
        return o instanceof ProductVersion && compareTo(o) == 0;
    }

    public int hashCode() {
        return Objects.hash(_major, _minor, _micro);
    }

    /**
     * The set parts joined by dots, then the beta name, e.g. "8.0.0", "8" or "8.1.0 beta2".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Integer[] parts = new Integer[] {_major, _minor, _micro};
        for (int i = 0; i < parts.length && parts[i] != null; i++) {
            buffer.append(i > 0 ? "." : "").append(parts[i]);
        }
        if (!Strings.isEmpty(_beta)) {
            buffer.append(' ').append(_beta);
        }
        return buffer.toString();
    }
}
