package com.belvidex.poseidon.idraw.foundation;

import com.belvidex.poseidon.gem.Facet;

import java.util.List;

/**
 * A diagram: its figures, the model element it is linked to (e.g. the Interaction of a sequence
 * diagram) and the reference under which it is stored.
 */
public interface DiagramFacet extends Facet
{
	public List<FigureFacet> getFigures();

	public FigureReference makeNewFigureReference();

	public Object getLinkedObject();

	public DiagramReference getDiagramReference();
}
