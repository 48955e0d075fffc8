package com.belvidex.poseidon.idraw.arcfacilities.creationbase;

import com.belvidex.poseidon.idraw.foundation.DiagramFacet;
import com.belvidex.poseidon.idraw.foundation.FigureFacet;
import com.belvidex.poseidon.idraw.foundation.FigureReference;
import com.belvidex.poseidon.idraw.foundation.PersistentFigureRecreatorFacet;
import com.belvidex.poseidon.idraw.foundation.ReferenceCalculatedArcPoints;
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

	/**
	 * Makes an arc figure for the subject between the two figures that the points name. The figure
	 * is not yet added to the diagram.
	 */
	public FigureFacet createFigure(DiagramFacet diagram, FigureReference reference, Object subject, ReferenceCalculatedArcPoints points, PersistentProperties properties);
}
