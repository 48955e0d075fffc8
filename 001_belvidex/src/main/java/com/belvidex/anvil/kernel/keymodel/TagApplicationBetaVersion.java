/*
 * Holds a beta-release string and checks it against a product's beta version, ignoring case; the
 * nested Create rebuilds the tag from its string value.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.poseidon.util.Product;

public class TagApplicationBetaVersion extends LicenseTagString {

    public TagApplicationBetaVersion(String betaRelease) {
        this(0L, betaRelease);
    }

    public TagApplicationBetaVersion(long flags, String betaRelease) {
        super(LicenseTagType.APPLICATION_BETA_RELEASE, flags, betaRelease);
    }

    public boolean isValidForApplicationDetails(Product product) {
        String betaVersion = product.getVersion().getBeta();
        // Case is ignored, so a tag value "B2" matches a product beta of "b2"; a null product beta
        // gives false.
        boolean match = getValue().equalsIgnoreCase(betaVersion);
        return match;
    }


    public String toString() {
        return "Tag: " + getClass().getName() + "\n" +
                "Value: " + _value;
    }

    public static class Create extends LicenseTagString.Create {
        public Create() {
        }

        protected LicenseTag create(long flags, String value) {
            LicenseTag tag = new TagApplicationBetaVersion(flags, value);
            return tag;
        }

    }

}
