package com.belvidex.poseidon.idraw.arcfacilities.creation;

import com.belvidex.poseidon.idraw.arcfacilities.creationbase.ArcCreateFacet;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.DiagramFacet;
import com.belvidex.poseidon.idraw.foundation.FigureReference;
import com.belvidex.poseidon.idraw.foundation.GlobalDiagramRegistry;
import com.belvidex.poseidon.idraw.foundation.ReferenceCalculatedArcPoints;
import com.belvidex.poseidon.idraw.foundation.persistence.PersistentProperties;

/**
 * Adds an arc figure for the subject between two figures of the current diagram; undo takes it
 * away.
 */
public class ArcCreateFigureCommand extends AbstractCommand
{
	private static final long serialVersionUID = 1L;

	protected Object subject;
	protected FigureReference figureReference;
	protected ArcCreateFacet factory;
	protected ReferenceCalculatedArcPoints referenceCalculatedArcPoints;
	protected PersistentProperties properties;

	public ArcCreateFigureCommand(Object subject, FigureReference figureReference, ArcCreateFacet factory, ReferenceCalculatedArcPoints referenceCalculatedArcPoints, PersistentProperties properties, String executionDescription, String unExecutionDescription)
	{
		super(executionDescription, unExecutionDescription);
		this.subject = subject;
		this.figureReference = figureReference;
		this.factory = factory;
		this.referenceCalculatedArcPoints = referenceCalculatedArcPoints;
		this.properties = properties;
	}

	/**
	 * Makes the arc through the factory and adds it to the diagram that the figure reference names;
	 * nothing happens while that diagram is closed.
	 */
	public void execute(boolean isTop)
	{
		DiagramFacet diagram = GlobalDiagramRegistry.registry.retrieveDiagram(figureReference.getDiagramReference().getId());
		if (diagram != null)
		{
			diagram.add(factory.createFigure(diagram, figureReference, subject, referenceCalculatedArcPoints, properties));
		}
	}

	public void unExecute()
	{
		GlobalDiagramRegistry.registry.removeFigure(figureReference);
	}
}
