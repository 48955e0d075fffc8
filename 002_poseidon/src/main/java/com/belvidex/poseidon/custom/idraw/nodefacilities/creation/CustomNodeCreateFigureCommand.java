package com.belvidex.poseidon.custom.idraw.nodefacilities.creation;

import com.belvidex.poseidon.geometry.UDimension;
import com.belvidex.poseidon.geometry.UPoint;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.DiagramFacet;
import com.belvidex.poseidon.idraw.foundation.FigureReference;
import com.belvidex.poseidon.idraw.foundation.GlobalDiagramRegistry;
import com.belvidex.poseidon.idraw.foundation.persistence.PersistentProperties;
import com.belvidex.poseidon.idraw.nodefacilities.creationbase.NodeCreateFacet;

/**
 * Adds a node figure for the subject at a location of the current diagram; undo takes it away.
 */
public class CustomNodeCreateFigureCommand extends AbstractCommand
{
	private static final long serialVersionUID = 1L;

	protected Object subject;
	protected FigureReference figureReference;
	protected FigureReference containerReference;
	protected NodeCreateFacet factory;
	protected UPoint location;
	protected boolean resize;
	protected PersistentProperties properties;
	protected UDimension size;

	public CustomNodeCreateFigureCommand(Object subject, FigureReference figureReference, FigureReference containerReference, NodeCreateFacet factory, UPoint location, boolean resize, PersistentProperties properties, UDimension size, String executionDescription, String unExecutionDescription)
	{
		super(executionDescription, unExecutionDescription);
		this.subject = subject;
		this.figureReference = figureReference;
		this.containerReference = containerReference;
		this.factory = factory;
		this.location = location;
		this.resize = resize;
		this.properties = properties;
		this.size = size;
	}

	/**
	 * Makes the figure through the factory and adds it to the diagram that the figure reference
	 * names; nothing happens while that diagram is closed.
	 */
	public void execute(boolean isTop)
	{
		DiagramFacet diagram = GlobalDiagramRegistry.registry.retrieveDiagram(figureReference.getDiagramReference().getId());
		if (diagram != null)
		{
			diagram.add(factory.createFigure(diagram, figureReference, subject, location, size, properties));
		}
	}

	public void unExecute()
	{
		GlobalDiagramRegistry.registry.removeFigure(figureReference);
	}
}
