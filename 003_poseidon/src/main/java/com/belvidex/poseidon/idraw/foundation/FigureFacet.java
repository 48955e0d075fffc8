package com.belvidex.poseidon.idraw.foundation;

import com.belvidex.poseidon.gem.Facet;
import com.belvidex.poseidon.geometry.UBounds;

/**
 * A figure on a diagram, showing one model element (its subject).
 */
public interface FigureFacet extends Facet
{
	public Object getSubject();

	public FigureReference getFigureReference();

	public UBounds getFullBounds();

	public AnchorFacet getAnchorFacet();

	/**
	 * The figure that is selected for this one, e.g. an arc for its label.
	 */
	public FigureFacet getActualFigureForSelection();
}
