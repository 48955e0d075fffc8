package com.belvidex.poseidon;

import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.idraw.foundation.DiagramViewFacet;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.idraw.standin.BasicPackageViewRegistry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Runs the program's commands: executes each, keeps it for undo and redo, and then tells the views
 * (the trees and the detail panel) to show the model again.
 */
public class MainToolCoordinator implements ToolCoordinatorFacet
{
	private LinkedList<Command> undoStack = new LinkedList<Command>();
	private LinkedList<Command> redoStack = new LinkedList<Command>();
	private List<ChangeListener> views = new ArrayList<ChangeListener>();

	private BasicPackageViewRegistry diagramViews;

	/**
	 * The open diagrams, whose selected one is the current diagram view.
	 */
	public void setDiagramViews(BasicPackageViewRegistry diagramViews)
	{
		this.diagramViews = diagramViews;
	}

	public DiagramViewFacet getCurrentDiagramView()
	{
		return diagramViews.getCurrentDiagramView();
	}

	public void executeCommandAndUpdateViews(Command command)
	{
		command.execute(true);
		undoStack.push(command);
		redoStack.clear();
		updateViews();
	}

	public boolean canUndo()
	{
		return !undoStack.isEmpty();
	}

	public boolean canRedo()
	{
		return !redoStack.isEmpty();
	}

	public void undo()
	{
		if (canUndo())
		{
			Command command = undoStack.pop();
			command.unExecute();
			redoStack.push(command);
			updateViews();
		}
	}

	public void redo()
	{
		if (canRedo())
		{
			Command command = redoStack.pop();
			command.execute(true);
			undoStack.push(command);
			updateViews();
		}
	}

	public void addView(ChangeListener view)
	{
		views.add(view);
	}

	public void updateViews()
	{
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener view : new ArrayList<ChangeListener>(views))
		{
			view.stateChanged(event);
		}
	}
}
