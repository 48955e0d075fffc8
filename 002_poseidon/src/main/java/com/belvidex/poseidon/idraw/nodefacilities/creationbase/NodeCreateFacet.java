package com.belvidex.poseidon.idraw.nodefacilities.creationbase;

import com.belvidex.poseidon.idraw.foundation.PersistentFigureRecreatorFacet;
import com.belvidex.poseidon.idraw.foundation.persistence.PersistentProperties;

/**
 * A recreator that can create node figures.
 */
public interface NodeCreateFacet extends PersistentFigureRecreatorFacet
{
	/**
	 * Puts the properties that a new figure of this kind starts with.
	 */
	public void initializeExtraProperties(PersistentProperties properties);
}
