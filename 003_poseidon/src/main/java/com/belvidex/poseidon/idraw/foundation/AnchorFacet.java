package com.belvidex.poseidon.idraw.foundation;

import com.belvidex.poseidon.gem.Facet;

import java.util.Set;

/**
 * The place of a figure where arcs are attached.
 */
public interface AnchorFacet extends Facet
{
	public Set<LinkingFacet> getLinkingFacets();
}
