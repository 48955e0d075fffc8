package com.belvidex.poseidon.idraw.nodefacilities.creationbase;

import com.belvidex.poseidon.geometry.UDimension;
import com.belvidex.poseidon.geometry.UPoint;
import com.belvidex.poseidon.idraw.foundation.DiagramFacet;
import com.belvidex.poseidon.idraw.foundation.FigureFacet;
import com.belvidex.poseidon.idraw.foundation.FigureReference;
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

	/**
	 * Makes a node figure for the subject with its top left corner at the location; a null size is
	 * the figure's default size. The figure is not yet added to the diagram.
	 */
	public FigureFacet createFigure(DiagramFacet diagram, FigureReference reference, Object subject, UPoint location, UDimension size, PersistentProperties properties);
}
