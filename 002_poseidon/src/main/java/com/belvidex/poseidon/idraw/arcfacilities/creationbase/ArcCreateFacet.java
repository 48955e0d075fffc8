package com.belvidex.poseidon.idraw.arcfacilities.creationbase;

import com.belvidex.poseidon.idraw.foundation.PersistentFigureRecreatorFacet;
import com.belvidex.poseidon.idraw.foundation.persistence.PersistentProperties;

/**
 * A recreator that can create arc figures.
 */
public interface ArcCreateFacet extends PersistentFigureRecreatorFacet
{
	/**
	 * Puts the properties that a new arc of this kind starts with.
	 */
	public void initializeExtraProperties(PersistentProperties properties);
}
