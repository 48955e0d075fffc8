package com.belvidex.poseidon.idraw.foundation;

/**
 * Names a figure inside its diagram.
 */
public interface FigureReference
{
	public String getId();

	/**
	 * The diagram that holds the figure.
	 */
	public DiagramReference getDiagramReference();
}
