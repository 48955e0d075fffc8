package com.belvidex.poseidon.idraw.foundation;

import java.util.ArrayList;
import java.util.List;

/**
 * The diagrams that are open at present.
 */
public class GlobalDiagramRegistry
{
	public static GlobalDiagramRegistry registry = new GlobalDiagramRegistry();

	private List<DiagramFacet> diagrams = new ArrayList<DiagramFacet>();

	public List<DiagramFacet> getDiagrams()
	{
		return new ArrayList<DiagramFacet>(diagrams);
	}

	/**
	 * @return the open diagram whose reference has the id, or null
	 */
	public DiagramFacet retrieveDiagram(String id)
	{
		for (DiagramFacet diagram : diagrams)
		{
			if (diagram.getDiagramReference().getId().equals(id))
			{
				return diagram;
			}
		}
		return null;
	}

	/**
	 * Takes the figure away from its open diagram; nothing happens while that diagram is closed.
	 */
	public void removeFigure(FigureReference reference)
	{
		DiagramFacet diagram = retrieveDiagram(reference.getDiagramReference().getId());
		FigureFacet figure = diagram == null ? null : diagram.retrieveFigure(reference.getId());
		if (figure != null)
		{
			diagram.remove(figure);
		}
	}

	public void addDiagram(DiagramFacet diagram)
	{
		diagrams.add(diagram);
	}

	public void removeDiagram(DiagramFacet diagram)
	{
		diagrams.remove(diagram);
	}
}
