package com.belvidex.poseidon.repobrowser.dnd;

import com.belvidex.poseidon.custom.idraw.nodefacilities.creation.CustomNodeCreateFigureCommand;
import org.eclipse.uml2.uml.DirectedRelationship;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Relationship;
import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.geometry.UDimension;
import com.belvidex.poseidon.geometry.UPoint;
import com.belvidex.poseidon.idraw.arcfacilities.creation.ArcCreateFigureCommand;
import com.belvidex.poseidon.idraw.arcfacilities.creationbase.ArcCreateFacet;
import com.belvidex.poseidon.idraw.foundation.CompositeCommand;
import com.belvidex.poseidon.idraw.foundation.DiagramFacet;
import com.belvidex.poseidon.idraw.foundation.DiagramViewFacet;
import com.belvidex.poseidon.idraw.foundation.FigureFacet;
import com.belvidex.poseidon.idraw.foundation.FigureReference;
import com.belvidex.poseidon.idraw.foundation.LinkingFacet;
import com.belvidex.poseidon.idraw.foundation.PersistentFigureRecreatorFacet;
import com.belvidex.poseidon.idraw.foundation.PersistentFigureRecreatorRegistry;
import com.belvidex.poseidon.idraw.foundation.ReferenceCalculatedArcPoints;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.idraw.foundation.persistence.PersistentProperties;
import com.belvidex.poseidon.idraw.nodefacilities.creationbase.BaseNodeCreateFacet;
import com.belvidex.poseidon.idraw.nodefacilities.creationbase.NodeCreateFacet;
import com.belvidex.poseidon.idraw.utility.ScreenHelper;
import com.belvidex.poseidon.repobrowser.DSLTreeUserObject;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class is responsible with the events from the tree and creating the appropriate figures. 
 * It extracts the persistent recreator, it will compare the number of arcs between two figures 
 * in order to decide wheather or not to create more arcs.
 */
public abstract class ApplicationWindowTransferHandler extends TransferHandler
{

	/**
	 * Version.
	 */
	private static final long serialVersionUID = -7679223698608613282L;
	/**
	 * Gives access to the current diagram view, which supplies the figures, the cursor and the
	 * pan, and runs the commands built here.
	 */
	protected ToolCoordinatorFacet coordinator;
	
	/**
	 * Figures found by the last checkEnds calls, keyed by SOURCE and TARGET. createEdges reads
	 * this map and then clears it, so it only works after sourceAndTargetExistOnDiagram has run
	 * for the same element.
	 */
	private Map<String, List<FigureFacet>> arcEnds = new HashMap<String, List<FigureFacet>>();
	/**
	 * Number of target and source figures from the last check; zero means not yet known. checkEnds
	 * caps each end by the count of the opposite end.
	 */
	private int targetCount = 0;	
	private int sourceCount = 0;
	/**
	 * Set once a drop passes the cursor check; while set, a rejected relationship drop resets both
	 * counters.
	 */
	private boolean flushCounters = false;
	
	private static final String DEPENDENCY = "org.eclipse.uml2.uml.Dependency";
	private static final String SOURCE = "source";	
	private static final String TARGET = "target";

	/**
	 * Constructor.
	 */
	public ApplicationWindowTransferHandler(ToolCoordinatorFacet coordinator)
	{
		this.coordinator = coordinator;
	}

	/**
	 * Extracts the ToolCoordinatorFacet
	 * 
	 * @return ToolCoordinatorFacet
	 */
	public ToolCoordinatorFacet getCoordinator()
	{
		return coordinator;
	}

	/**
	 * Flag that tells whether the counters get reset after a rejected drop
	 */
	public boolean isFlushCounters()
	{
		return flushCounters;
	}

	public void setFlushCounters(boolean flushCounters)
	{
		this.flushCounters = flushCounters;
	}

	/**
	 * The target count caps how many arcs of the relationship a source figure may already hold;
	 * zero removes the cap until checkEnds fills it in.
	 */
	public void setTargetCount(int targetCount)
	{
		this.targetCount = targetCount;
	}

	/**
	 * The source count caps how many arcs of the relationship a target figure may already hold;
	 * zero removes the cap.
	 */
	public void setSourceCount(int sourceCount)
	{
		this.sourceCount = sourceCount;
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
	 */
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors)
	{
		// Accepts as soon as any offered flavor is the tree node flavor; all other flavors are
		// ignored.
		boolean result = false;
		for (DataFlavor dataFlavor : transferFlavors)
		{
			if (dataFlavor.equals(TreeTransferHandler.NODE_FLAVOR))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Extracts the cursor location from the view
	 */
	protected UPoint getCursorLocation() 
	{
		DiagramViewFacet currentDiagramView = coordinator.getCurrentDiagramView();
		ScreenHelper screenHelper = new ScreenHelper(currentDiagramView);
		UPoint cursorLocation = screenHelper.getCursorLocationOnDiagram(false);
		return cursorLocation;
	}

	/**
	 * This checks the source and the target of an element in order to see if both of them exist on the diagram.
	 * If they dont exist on the diagram, then the dnd operation will not take place
	 * 
	 * @param relationship
	 * @return boolean
	 */
	protected boolean sourceAndTargetExistOnDiagram(Relationship relationship)
	{
		// Only directed relationships can pass: for any other kind both lists stay null and the
		// result is false. A null source or target leaves its list empty, which also gives false.
		boolean sourceExists = false;
		boolean targetExists = false;
		List sources = null;
		List targets = null;
		if (relationship instanceof DirectedRelationship)
		{
			DirectedRelationship directedRelationship = (DirectedRelationship) relationship;
			sources = new ArrayList();
			targets = new ArrayList();
			Object source = CoreElementHelper.getSource(directedRelationship);
			if (source != null)
			{
				sources.add(source);
			}
			Object target = CoreElementHelper.getTarget(directedRelationship);
			if (target != null)
			{
				targets.add(target);
			}
		}
		if (sources != null && targets != null)
		{
			// Sources are checked first because this call sets sourceCount, which the target check
			// then uses as its cap. Both calls run every time, so arcEnds gets both entries.
			sourceExists = checkEnds(sources, true, relationship);
			targetExists = checkEnds(targets, false, relationship);
		}
		return sourceExists && targetExists;
	}

	/***
	 * This routine sees if an element exists in a diagram
	 *
	 * @param ends
	 * @param sources
	 * @param relationship
	 * @return whether at least one end figure can take another arc
	 */
	protected boolean checkEnds(List ends, boolean sources, Element relationship)
	{
		boolean atLeastOneArcEndIsClean = false;
		List<FigureFacet> facets = new ArrayList<FigureFacet>();
		// Example: the source is shown on two figures and the target on one. The source check sets
		// sourceCount to 2, so the target figure still counts as clean with one arc of this
		// relationship and as full with two.
		int endCount = 0;
		if (sources)
		{
			endCount = targetCount;
		}
		else
		{
			endCount = sourceCount;
		}
		List<FigureFacet> figures = coordinator.getCurrentDiagramView().getDiagram().getFigures();
		for (Object object : ends)
		{
			for (FigureFacet figureFacet : figures)
			{
				if (figureFacet.getSubject() != null && figureFacet.getSubject().equals(object))
				{
					int numberOfArcsForAFigure = getNumberOfArcsForAFigure(figureFacet, relationship);
					if (endCount == 0 || numberOfArcsForAFigure < endCount)
					{
						atLeastOneArcEndIsClean = true;
					}
					facets.add(figureFacet);
				}
			}
			// The same list is stored after every end, so the entry holds the figures for all
			// ends. The count is taken after the first end and only if it was zero.
			if (sources)
			{
				if (sourceCount == 0)
				{
					sourceCount = facets.size();
				}
				arcEnds.put(SOURCE, facets);
			}
			else
			{
				if (targetCount == 0)
				{
					targetCount = facets.size();
				}
				arcEnds.put(TARGET, facets);
			}
		}
		return atLeastOneArcEndIsClean;
	}

	/**
	 * Counts the arcs on this figure's anchor whose selected figure shows the given relationship;
	 * arcs of other relationships are not counted.
	 */
	private int getNumberOfArcsForAFigure(FigureFacet figure, Element relationship)
	{
		int result = 0;
		Set<LinkingFacet> linkingFacets = figure.getAnchorFacet().getLinkingFacets();
		for (LinkingFacet linkingFacet : linkingFacets)
		{
			if (linkingFacet.getFigureFacet().getActualFigureForSelection().getSubject().equals(relationship))
			{
				result += 1;
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
	 * 
	 * This is the function that is used when we are using DND
	 */
	public boolean importData(JComponent comp, Transferable t)
	{
		boolean result = true;
		try
		{
			DefaultMutableTreeNode treeNode = 
				(DefaultMutableTreeNode) t.getTransferData(TreeTransferHandler.NODE_FLAVOR);
			DSLTreeUserObject userObject = (DSLTreeUserObject) treeNode.getUserObject();

			Element element = userObject.getElement();

			if (element instanceof J_Diagram)
			{
				return false;
			}

			// Only relationships are checked here. The check also fills arcEnds and the counters
			// that createEdges relies on.
			boolean elementIsRelationshipAndItHasFreeEnds =
				element instanceof Relationship
					&& !sourceAndTargetExistOnDiagram((Relationship) element);
			if (elementIsRelationshipAndItHasFreeEnds)
			{
				result = false;
			}

			// restore the counters
			if (!result && flushCounters)
			{
				sourceCount = 0;
				targetCount = 0;
			}
			if (!result)
			{
				return false;
			}

			UPoint cursorLocation = getCursorLocation();
			// A cursor left of or above the diagram origin refuses the drop before anything is
			// created.
			if (cursorLocation.getX() < 0 || cursorLocation.getY() < 0)
			{
				if (element instanceof Relationship)
				{
					clearArcEnds();
				}
				return false;
			}

			// From here on, a later rejected drop resets the counters.
			flushCounters = true;

			DiagramFacet diagram = coordinator.getCurrentDiagramView().getDiagram();

			// check to see if the persistent recreator of the element is an instance of a NodeCreateFacet
			PersistentFigureRecreatorFacet recreator =
				PersistentFigureRecreatorRegistry.registry.retrieveRecreatorBySemanticElement(element);

			// The node and its arcs are gathered in one composite command and executed together.
			if (recreator instanceof NodeCreateFacet)
			{
				FigureReference nodeReference = diagram.makeNewFigureReference();
				NodeCreateFacet factory = (NodeCreateFacet) recreator;
				PersistentProperties nodeProperties = new PersistentProperties();
				factory.initializeExtraProperties(nodeProperties);

				UPoint location = getLocationForDraggedElement();

				CompositeCommand command =
					new CompositeCommand(
						"created " + factory.getFigureName(),
						factory.getFigureName());
				command.addCommand(
					new CustomNodeCreateFigureCommand(
						element,
						nodeReference,
						null,
						factory,
						location,
						false,
						nodeProperties,
						null,
						"created " + factory.getFigureName(),
						"removed " + factory.getFigureName()));

				// if the node is not a relationship than try to create the edges that he has with the other already existing nodes
				if (!(element instanceof Relationship))
				{
					createEdgesForTheNewNode(element, diagram, nodeReference, location, command);
				}

				coordinator.executeCommandAndUpdateViews(command);

				if (element instanceof Relationship)
				{
					clearArcEnds();
				}
			}
			else if (recreator instanceof ArcCreateFacet)
			{
				// the element that we're dragging is a relationship, so we have to create an edge between 2 existing nodes on the diagram
				createEdges(element, diagram);
			}
		}
		catch (UnsupportedFlavorException e)
		{
			result = false;
		}
		catch (IOException e)
		{
			result = false;
		}
		return result;
	}

	/**
	 * This is respnsible with creating edges between a new node created by dnd and the already existing nodes on the diagram
	 *
	 * @param element
	 * @param diagram
	 * @param nodeReference
	 * @param location
	 * @param command
	 */
	protected void createEdgesForTheNewNode(
		Element element,
		DiagramFacet diagram,
		FigureReference nodeReference,
		UPoint location,
		CompositeCommand command)
	{
		// Arcs are only added to the given command here; the caller executes them together with
		// the node creation.
		List<FigureFacet> figures = diagram.getFigures();
		List<Element> relationships = new ArrayList<Element>();
		relationships.addAll(element.getSourceDirectedRelationships());
		relationships.addAll(element.getTargetDirectedRelationships());
		List<String> nodeEdges = new ArrayList<String>();

		// try to connect the node to the other corresponding figures if any
		for (Iterator iterator = relationships.iterator(); iterator.hasNext();)
		{
			Element relationship = (Element) iterator.next();
			Element master = null;
			boolean newFigureIsSource = false;
			// Only directed relationships with both ends set yield a master; every other
			// relationship is skipped by the master check below.
			if (relationship instanceof DirectedRelationship)
			{
				DirectedRelationship directedRelationship =
					(DirectedRelationship) relationship;
				if (CoreElementHelper.getSource(directedRelationship) != null
					&& CoreElementHelper.getTarget(directedRelationship) != null)
				{
					// When the dropped element is the source, the other end is the target, and the
					// new figure becomes the arc source.
					if (CoreElementHelper.getSource(directedRelationship).equals(element))
					{
						master = CoreElementHelper.getTarget(directedRelationship);
						newFigureIsSource = true;
					}
					else
					{
						master = CoreElementHelper.getSource(directedRelationship);
					}
				}
			}

			// try to get the figure from the diagram witch corresponds to the master element
			for (FigureFacet figureFacet : figures)
			{
				if (master != null 
						&& figureFacet.getSubject() != null 
						&& figureFacet.getSubject().equals(master))
				{
					FigureReference sourceReference;
					UPoint sourceLocation;

					FigureReference targetReference;
					UPoint targetLocation;

					if (newFigureIsSource)
					{
						sourceReference = nodeReference;
						sourceLocation = location;

						targetReference = figureFacet.getFigureReference();
						targetLocation = figureFacet.getFullBounds().getMiddlePoint();
					}
					else
					{
						targetReference = nodeReference;
						targetLocation = location;

						sourceReference = figureFacet.getFigureReference();
						sourceLocation = figureFacet.getFullBounds().getMiddlePoint();
					}
					// we need to compare those 2 values in order to avoid 
					// creating a 2nd relationship between the same elements
					String checkId;
					// The key is the existing figure's id, so each existing figure gets at most
					// one arc from the new node, even when several relationships link the two
					// elements.
					if (newFigureIsSource)
					{
						checkId = targetReference.getId();
					}
					else
					{
						checkId = sourceReference.getId();
					}
					if (nodeEdges.contains(checkId))
					{
						continue;
					}
					else
					{
						nodeEdges.add(checkId);
					}

					ArcCreateFigureCommand createArcCreateFigureCommand =
						createArcCreateFigureCommand(
							diagram,
							sourceReference,
							sourceLocation,
							targetReference,
							targetLocation,
							relationship);
					command.addCommand(createArcCreateFigureCommand);

				}
			}
		}
		nodeEdges.clear();
	}

	/**
	 * Returns the location where the element will be placed on the view.
	 * 
	 * @return UPoint
	 */
	protected UPoint getLocationForDraggedElement()
	{
		// get the location once again
		UPoint mousePosition = getCursorLocation();
		// The pan is added, and half the default class node size is subtracted, so a default-size
		// node is centered on the cursor. Example with a 100 by 60 size, the cursor at (300, 200)
		// and a pan of (50, 0): (300 - 50 + 50, 200 - 30 + 0) = (300, 170).
		UDimension currentPan = coordinator.getCurrentDiagramView().getCurrentPan();

		UPoint location =
			new UPoint(
				mousePosition.getX()
					- BaseNodeCreateFacet.DEFAULT_CLASS_NODE_SIZE.getIntWidth() / 2
					+ currentPan.getWidth(),
				mousePosition.getY()
					- BaseNodeCreateFacet.DEFAULT_CLASS_NODE_SIZE.getIntHeight() / 2
					+ currentPan.getHeight());
		return location;
	}

	/**
	 * Creates the command that draws a relationship between 2 existing figures on the view.
	 * The element that is dropped on the view is a CoreRelationship instance
	 */
	protected void createEdges(Element element, DiagramFacet diagram)
	{

		// Every source figure stored in arcEnds is paired with every target figure.
		CompositeCommand command = new CompositeCommand("", "");
		List<FigureFacet> sources = arcEnds.get(SOURCE);
		List<FigureFacet> targets = arcEnds.get(TARGET);
		for (FigureFacet source : sources)
		{
			for (FigureFacet target : targets)
			{
				// skip the pair if the source and the target are already linked
				Set<LinkingFacet> sourceLinks =
					new HashSet<LinkingFacet>(source.getAnchorFacet().getLinkingFacets());
				Set<LinkingFacet> targetLinks =
					new HashSet<LinkingFacet>(target.getAnchorFacet().getLinkingFacets());
				// Any shared arc, of whatever relationship, counts the pair as linked and skips
				// it.
				sourceLinks.retainAll(targetLinks);
				if (sourceLinks.size() != 0)
				{
					continue;
				}

				UPoint sourceMiddlePoint = source.getFullBounds().getMiddlePoint();
				UPoint targetMiddlePoint = target.getFullBounds().getMiddlePoint();
				ArcCreateFigureCommand createFigureCommand =
					createArcCreateFigureCommand(
						diagram,
						source.getFigureReference(),
						sourceMiddlePoint,
						target.getFigureReference(),
						targetMiddlePoint,
						element);

				command.addCommand(createFigureCommand);
			}
		}
		// This runs even when every pair was skipped, in which case the command is empty.
		coordinator.executeCommandAndUpdateViews(command);

		clearArcEnds();
	}

	/**
	 * Empties the map and sets the counters back to zero, so the next drop starts without a cap.
	 */
	private void clearArcEnds()
	{
		arcEnds.clear();
		sourceCount = 0;
		targetCount = 0;
	}

	/**
	 * Creates an ArcCreateFigureCommand.
	 * 
	 * Takes as arguments the CoreRelationship and the 2 appropriate FigureReferences that will
	 * be used when linking the figures.
	 * 
	 */
	protected ArcCreateFigureCommand createArcCreateFigureCommand(
		DiagramFacet diagram,
		FigureReference sourceReference,
		UPoint sourceLocation,
		FigureReference targetReference,
		UPoint targetLocation,
		Element element)
	{
		// The recreator found for the element is cast to ArcCreateFacet, so it must be an arc
		// recreator.
		String recreatorName = element.eClass().getInstanceTypeName();
		ArcCreateFacet factory =
			(ArcCreateFacet) PersistentFigureRecreatorRegistry.registry.retrieveRecreatorBySemanticElement(element);
		PersistentProperties properties = new PersistentProperties();
		factory.initializeExtraProperties(properties);

		FigureReference figureReference = diagram.makeNewFigureReference();

		// The arc starts at the source location and has only the two end points.
		ArrayList<UPoint> allPoints = new ArrayList<UPoint>();
		allPoints.add(sourceLocation);
		allPoints.add(targetLocation);
		ReferenceCalculatedArcPoints referenceCalculatedArcPoints =
			new ReferenceCalculatedArcPoints(
				sourceLocation,
				allPoints,
				sourceReference,
				targetReference);

		Object subject;
		// A dependency is passed wrapped in a one-element array; every other relationship is
		// passed as the element itself.
		if (recreatorName.equals(DEPENDENCY))
		{
			subject = new Object[] { element };
		}
		else
		{
			subject = element;
		}

		return new ArcCreateFigureCommand(
			subject,
			figureReference,
			factory,
			referenceCalculatedArcPoints,
			properties,
			"created " + factory.getFigureName(),
			"removed " + factory.getFigureName());
	}
}
