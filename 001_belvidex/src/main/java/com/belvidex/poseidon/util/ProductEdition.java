package com.belvidex.poseidon.util;

/**
 * An edition of a product, e.g. "PE" / "Professional Edition".
 */
public interface ProductEdition {

    String getShortName();

    String getLongName();
}
