package com.belvidex.poseidon.idraw.foundation;

import com.belvidex.poseidon.gem.Facet;

/**
 * An arc attached to an anchor.
 */
public interface LinkingFacet extends Facet
{
	public FigureFacet getFigureFacet();
}
