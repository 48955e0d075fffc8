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

	/**
	 * @return the figure whose reference has the id, or null
	 */
	public FigureFacet retrieveFigure(String id);

	/**
	 * Adds a figure; an arc is also attached to the anchors of its two ends.
	 */
	public void add(FigureFacet figure);

	/**
	 * Takes a figure away; an arc is also detached from its two ends.
	 */
	public void remove(FigureFacet figure);
}
