package com.belvidex.poseidon.repositorybase;

import com.belvidex.poseidon.gem.Facet;

/**
 * Facet for subject repositories that can send their pending changes.
 */

public interface SubjectRepositoryListenerFacet extends Facet 
{
    /**
     * Takes no arguments and returns nothing; any failure can only surface as an exception.
     */
    public void sendChanges();
}
