/*
 * Holds a micro release number and checks it by exact equality against the int value of the
 * product's micro version; the nested Create rebuilds the tag from the stored number.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.poseidon.util.Product;

public class TagApplicationMicroVersion extends LicenseTagNumber {

    public TagApplicationMicroVersion(long microRelease) {
        this(0L, microRelease);
    }

    public TagApplicationMicroVersion(long flags, long microRelease) {
        super(LicenseTagType.APPLICATION_MICRO_RELEASE, flags, microRelease);
    }

    public boolean isValidForVersion(Product product) {
        // getMicro() returns an object, so its intValue() is taken and widened to long before
        // comparing, e.g. tag 7 matches micro 7 only.
        boolean match = ( getValue() == product.getVersion().getMicro().intValue() );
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
            LicenseTag tag = new TagApplicationMicroVersion(flags, value);
            return tag;
        }

    }

}
