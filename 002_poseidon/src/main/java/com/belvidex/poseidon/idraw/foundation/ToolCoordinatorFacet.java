package com.belvidex.poseidon.idraw.foundation;

import com.belvidex.poseidon.gem.Facet;

/**
 * Runs the commands of the tools and views, so that they can be undone, and updates the views.
 */
public interface ToolCoordinatorFacet extends Facet
{
	/**
	 * @return the diagram view in front, or null when no diagram is open
	 */
	public DiagramViewFacet getCurrentDiagramView();

	/**
	 * Executes the command, keeps it for undo and updates the views.
	 */
	public void executeCommandAndUpdateViews(Command command);
}
