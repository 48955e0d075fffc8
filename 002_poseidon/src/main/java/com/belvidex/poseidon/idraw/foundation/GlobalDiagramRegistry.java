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

	public void addDiagram(DiagramFacet diagram)
	{
		diagrams.add(diagram);
	}

	public void removeDiagram(DiagramFacet diagram)
	{
		diagrams.remove(diagram);
	}
}
