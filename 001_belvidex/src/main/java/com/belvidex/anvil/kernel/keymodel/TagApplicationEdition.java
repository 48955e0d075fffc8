/*
 * Holds a bitmask of product editions the license covers. isValidForEdition ANDs it with the
 * product edition's own bit, and isValidForApplicationDetails skips that test for the product
 * named "FloatingLicenseServer". The HTML and toString forms decode the mask into edition names
 * through ProductEditionImpl.get, and the nested Create rebuilds the tag from the stored number.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.poseidon.util.Product;
import com.belvidex.poseidon.util.ProductEdition;
import com.belvidex.poseidon.util.Strings;

import java.util.Arrays;

public class TagApplicationEdition extends LicenseTagNumber {

    public TagApplicationEdition(long editions) {
        this( 0L, editions );
    }

    public TagApplicationEdition(long flags, long editions) {
        super(LicenseTagType.APPLICATION_EDITION, flags, editions);
    }

    public long getEditionsMask() {
        return getValue();
    }

    public boolean isValidForEdition(Product product) {
        // The product's edition must be a ProductEditionImpl; any other implementation causes a
        // ClassCastException here.
        final ProductEditionImpl poseidonEdition = (ProductEditionImpl) product.getEdition();
        final long editionMask = poseidonEdition.getBitMask();
        long editionsMask = getEditionsMask();
        // Matches when any bit is shared: a mask of 6 (0b110) matches an edition bit of 4 but not
        // an edition bit of 1.
        boolean match = ( editionsMask & editionMask ) != 0;
        return match;
    }

    /**
     * Joins the decoded edition names with a bare comma, unlike toString, which uses ", ".
     */
    protected void fillHtmlWithValue(StringBuffer resultBuffer, String indent) {
        final ProductEdition[] productEditions = ProductEditionImpl.get(getValue());
        final String productEditionsString = Strings.createConcatenation( Arrays.asList(productEditions), "," );
        resultBuffer.append( productEditionsString );
    }

    /**
     * A mask decoding to no editions leaves the edition text empty.
     */
    public String toString() {
        final ProductEdition[] productEditions = ProductEditionImpl.get( getValue() );
        String productEditionStr = "";
        if ( 0 < productEditions.length ) {
            productEditionStr = productEditions[ 0 ].toString();
        }
        for ( int i = 1; i < productEditions.length; i++ ) {
            ProductEdition productEdition = productEditions[ i ];
            productEditionStr = productEditionStr + ", " + productEdition.toString();
        }

        return "Tag: " + getClass().getName() + "\n" +
                "ProductEdition(s): " + productEditionStr;
    }

    public static class Create extends LicenseTagNumber.Create {
        public Create() {
        }

        protected LicenseTag create(long flags, long value) {
            LicenseTag tag = new TagApplicationEdition( flags, value );
            return tag;
        }

    }

    /**
     * A product named exactly "FloatingLicenseServer" passes whatever the mask holds; every other
     * product goes through the edition bit test.
     */
    public boolean isValidForApplicationDetails(Product applicationInfo) {
        if ( "FloatingLicenseServer".equals(applicationInfo.getName())) {
            return true;
        }
        else {
            return isValidForEdition( applicationInfo );
        }
    }
}
