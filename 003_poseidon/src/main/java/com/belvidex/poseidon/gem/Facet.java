package com.belvidex.poseidon.gem;

/**
 * Marker for the services ("facets") that the parts of the program hand to each other.
 */
public interface Facet
{
}
