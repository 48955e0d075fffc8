package com.belvidex.poseidon.util;

/**
 * A product (application or module) with its edition and version.
 */
public interface Product {

    String getName();

    /**
     * May be null, for example for a module.
     */
    ProductEdition getEdition();

    ProductVersion getVersion();
}
