/*
 * Holds a major release number and checks it against a product's major version by exact equality;
 * the nested Create rebuilds the tag from the stored number.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.poseidon.util.Product;

public class TagApplicationMajorVersion extends LicenseTagNumber {

    public TagApplicationMajorVersion(long majorRelease) {
        this(0L, majorRelease);
    }

    public TagApplicationMajorVersion(long flags, long majorRelease) {
        super(LicenseTagType.APPLICATION_MAJOR_RELEASE, flags, majorRelease);
    }

    public boolean isValidForVersion(Product product) {
        int majorVersion = product.getVersion().getMajor();
        long value = getValue();
        // The int major version is widened to long before comparing, so a tag value of 3 matches
        // only a product major version of exactly 3.
        boolean match = ( value == majorVersion );
        return match;
    }


    public String toString() {
        return "Tag: " + getClass().getName() + "\n" +
                "Value: " + getValue();
    }

    public static class Create extends LicenseTagNumber.Create {
        public Create() {
        }

        protected LicenseTag create(long flags, long value) {
            LicenseTag tag = new TagApplicationMajorVersion(flags, value);
            return tag;
        }

    }

}
