package com.belvidex.poseidon.custom.repobrowser.dnd;

import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.custom.idraw.nodefacilities.creation.CustomNodeCreateFigureCommand;
import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.geometry.UPoint;
import com.belvidex.poseidon.idraw.arcfacilities.creation.ArcCreateFigureCommand;
import com.belvidex.poseidon.idraw.arcfacilities.creationbase.ArcCreateFacet;
import com.belvidex.poseidon.idraw.foundation.CompositeCommand;
import com.belvidex.poseidon.idraw.foundation.DiagramFacet;
import com.belvidex.poseidon.idraw.foundation.DiagramViewFacet;
import com.belvidex.poseidon.idraw.foundation.FigureFacet;
import com.belvidex.poseidon.idraw.foundation.FigureReference;
import com.belvidex.poseidon.idraw.foundation.PersistentFigureRecreatorFacet;
import com.belvidex.poseidon.idraw.foundation.PersistentFigureRecreatorRegistry;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.idraw.foundation.persistence.PersistentProperties;
import com.belvidex.poseidon.idraw.nodefacilities.creationbase.NodeCreateFacet;
import com.belvidex.poseidon.repobrowser.DSLTreeUserObject;
import com.belvidex.poseidon.repobrowser.dnd.ApplicationWindowTransferHandler;
import com.belvidex.poseidon.repobrowser.dnd.TreeTransferHandler;
import com.belvidex.poseidon.repositorybase.CommonRepositoryFunctions;
import com.belvidex.poseidon.repositorybase.DslGenDiagramType;
import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;
import com.belvidex.poseidon.util.DSLNameGenerator;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.uml2.uml.Action;
import org.eclipse.uml2.uml.Activity;
import org.eclipse.uml2.uml.ActivityEdge;
import org.eclipse.uml2.uml.ActivityNode;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.CommunicationPath;
import org.eclipse.uml2.uml.Component;
import org.eclipse.uml2.uml.ConnectableElement;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.ConnectorEnd;
import org.eclipse.uml2.uml.ControlFlow;
import org.eclipse.uml2.uml.DirectedRelationship;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.ExceptionHandler;
import org.eclipse.uml2.uml.ExecutableNode;
import org.eclipse.uml2.uml.ExecutionOccurrenceSpecification;
import org.eclipse.uml2.uml.Feature;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.InteractionUse;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.ObjectNode;
import org.eclipse.uml2.uml.Pin;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Relationship;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.uml2.uml.Trigger;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.Vertex;

/**
 * Transfer handler that adds functionality when dropping a UML element on a
 * diagram, the corresponding edges and nodes are created as well
 * 
 * 
 */
public class CustomApplicationWindowTransferHandler extends
		ApplicationWindowTransferHandler {
	/** the logger instance */
	private static final Logger LOGGER = Logger
			.getLogger(CustomApplicationWindowTransferHandler.class);

	/** serial */
	private static final long serialVersionUID = 1321867192862339001L;

	/**
	 * Constructor
	 * 
	 * @param coordinator
	 */
	public CustomApplicationWindowTransferHandler(
			final ToolCoordinatorFacet coordinator) {
		super(coordinator);
	}

	/**
	 * Checks whether the source and target of the given persistent relationship
	 * exist on the current diagram.
	 * 
	 * @param persistentRelationship
	 * @return true if all the ends are present on the current diagram, false if
	 *         at least one of them not
	 */
	@Override
	protected boolean sourceAndTargetExistOnDiagram(
			Relationship persistentRelationship) {

		/* first case we simply cannot draw */
		boolean sourceExists = false;
		boolean targetExists = false;

		EList sources = null;
		EList targets = null;
		/* for directed relations handle it differently */
		if (persistentRelationship instanceof DirectedRelationship) {
			DirectedRelationship directedPersistentRelationship = (DirectedRelationship) persistentRelationship;
			sources = directedPersistentRelationship.getSources();
			targets = directedPersistentRelationship.getTargets();
		}
		/*
		 * TODO edges for custom elements should be handled elsewhere in a
		 * generic way
		 */
		/* case for communication path */
		else if (persistentRelationship instanceof CommunicationPath) {
			CommunicationPath communicationPath = (CommunicationPath) persistentRelationship;

			sources = new BasicEList();
			targets = new BasicEList();
			/* get the endTypes */

			EList memberEnds = communicationPath.getMemberEnds();
			for (Object memberEndObject : memberEnds) {
				Property asscoationEnd = (Property) memberEndObject;
				// The first member end becomes the target and every later end becomes a source.
				// With two ends A and B, A's type is the target and B's type is the source.
				if (targets.size() == 0) {
					targets.add(asscoationEnd.getType());
				} else {
					sources.add(asscoationEnd.getType());
				}

			}
		} else if (persistentRelationship instanceof Association) {
			Association associationRelation = (Association) persistentRelationship;

			sources = new BasicEList();
			targets = new BasicEList();

			/* get the endTypes */
			EList memberEnds = associationRelation.getMemberEnds();
			/*
			 * we handle aggregation association differently, if its inside
			 * aggregation the non aggregation property will be the aggregate
			 * and all other properties will be parts
			 */
			boolean isAggregationAssociation = false;
			// An association counts as an aggregation as soon as any one of its ends has an
			// aggregation kind other than NONE.
			for (Object memberEndObject : memberEnds) {
				Property asscoationEnd = (Property) memberEndObject;
				AggregationKind aggregation = asscoationEnd.getAggregation();
				if (!aggregation.equals(AggregationKind.NONE_LITERAL)) {
					isAggregationAssociation = true;
				}
			}

			for (Object memberEndObject : memberEnds) {
				Property asscoationEnd = (Property) memberEndObject;

				boolean navigable = asscoationEnd
						.isNavigable();
				AggregationKind aggregationKind = asscoationEnd
						.getAggregation();
				/* handle aggregate properties */
				if (isAggregationAssociation) {
					// In an aggregation, ends with kind NONE go to the targets and all other ends
					// go to the sources.
					if (aggregationKind.equals(AggregationKind.NONE_LITERAL)) {
						targets.add(asscoationEnd.getType());
					} else {
						sources.add(asscoationEnd.getType());
					}
				}
				/* handle other associations */
				else {
					/* the first non navigable end becomes the source */
					if (!navigable && sources.size() == 0) {
						sources.add(asscoationEnd.getType());
					} else {
						targets.add(asscoationEnd.getType());
					}
				}
			}

		}

		// Both lists stay null when the relationship is none of the three handled kinds, so the
		// method then returns false.
		if (sources != null && targets != null) {
			/* check source */
			sourceExists = checkEnds(sources, true, persistentRelationship);
			/* check target */
			targetExists = checkEnds(targets, false, persistentRelationship);
		}
		return sourceExists && targetExists;
	}

	/**
	 * Checks whether the source and target of the given persistent relationship
	 * exist on the current diagram.
	 * 
	 * @param exceptionHandler
	 * @return true if all the ends are present on the current diagram, false if
	 *         at least one of them not
	 */
	private boolean sourceAndTargetExistOnDiagram(
			ExceptionHandler exceptionHandler) {
		/* first case we simply cannot draw */
		boolean sourceExists = false;
		boolean targetExists = false;

		ExecutableNode protectedNode = exceptionHandler.getProtectedNode();
		ObjectNode exceptionInput = exceptionHandler.getExceptionInput();
		if (protectedNode != null && exceptionInput != null) {
			List<Element> sources = new ArrayList<Element>();
			sources.add(protectedNode);
			List<Element> targets = new ArrayList<Element>();
			targets.add(exceptionInput);
			/* check source */
			sourceExists = checkEnds(sources, true, exceptionHandler);
			/* check target */
			targetExists = checkEnds(targets, false, exceptionHandler);

		}
		return sourceExists && targetExists;
	}

	/**
	 * Checks whether the source and target of the given persistent relationship
	 * exist on the current diagram.
	 * 
	 * @param link
	 * @return true if all the ends are present on the current diagram, false if
	 *         at least one of them not
	 */
	private boolean sourceAndTargetExistOnDiagram(InstanceSpecification link) {

		/* first case we simply cannot draw */
		boolean sourceExists = false;
		boolean targetExists = false;

		InstanceSpecification source = CoreElementHelper.getLinkSource(link);
		InstanceSpecification target = CoreElementHelper.getLinkTarget(link);

		if (source != null && target != null) {
			List<Element> sources = new ArrayList<Element>();
			sources.add(source);
			List<Element> targets = new ArrayList<Element>();
			targets.add(target);

			sourceExists = checkEnds(sources, true, link);
			targetExists = checkEnds(targets, false, link);
		}

		return sourceExists && targetExists;
	}

	/**
	 * Checks whether the source and target of the given persistent relationship
	 * exist on the current diagram.
	 * 
	 * @param activityEdge
	 * @return true if all the ends are present on the current diagram, false if
	 *         at least one of them not
	 */
	private boolean sourceAndTargetExistOnDiagram(ActivityEdge activityEdge) {

		/* first case we simply cannot draw */
		boolean sourceExists = false;
		boolean targetExists = false;

		ActivityNode sourceElement = activityEdge.getSource();
		ActivityNode targetElement = activityEdge.getTarget();

		if (sourceElement != null && targetElement != null) {
			List<Element> sources = new ArrayList<Element>();
			sources.add(sourceElement);
			List<Element> targets = new ArrayList<Element>();
			targets.add(targetElement);

			sourceExists = checkEnds(sources, true, activityEdge);
			targetExists = checkEnds(targets, false, activityEdge);
		}

		return sourceExists && targetExists;
	}

	/**
	 * Checks whether the source and target of the given persistent relationship
	 * exist on the current diagram.
	 * 
	 * @param transition
	 * @return true if all the ends are present on the current diagram, false if
	 *         at least one of them not
	 */
	private boolean sourceAndTargetExistOnDiagram(Transition transition) {

		/* first case we simply cannot draw */
		boolean sourceExists = false;
		boolean targetExists = false;

		Vertex sourceElement = transition.getSource();
		Vertex targetElement = transition.getTarget();

		if (sourceElement != null && targetElement != null) {
			List<Element> sources = new ArrayList<Element>();
			sources.add(sourceElement);
			List<Element> targets = new ArrayList<Element>();
			targets.add(targetElement);

			sourceExists = checkEnds(sources, true, transition);
			targetExists = checkEnds(targets, false, transition);

		}

		return sourceExists && targetExists;
	}

	/**
	 * Drops the dragged tree node on the current diagram. Sequence diagrams get lifelines and all
	 * other diagrams get the element's own figure. Returns false when the transfer flavor is
	 * unsupported or an IO error occurs.
	 */
	@Override
	public boolean importData(final JComponent comp, final Transferable t) {
		DiagramViewFacet view = getCoordinator().getCurrentDiagramView();
		DiagramFacet diagram = view.getDiagram();

		J_Diagram dgm = CommonRepositoryFunctions.getInstance().getDiagram(diagram);
		String type = dgm.getType();

		try {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) t.getTransferData(TreeTransferHandler.NODE_FLAVOR); //$NON-NLS-1$
			DSLTreeUserObject userObject = (DSLTreeUserObject) treeNode
					.getUserObject();

			Element element = userObject.getElement();
			if( type.equals(DslGenDiagramType.SEQUENCE_LITERAL.getName())){
				return importDataForSequenceDiagram(element, diagram);
			} else {
			return importDataForNonSequenceDiagram(element, diagram);
			} 


		} catch (UnsupportedFlavorException ufe) {
			LOGGER.error("data flavor is unsupported", ufe); //$NON-NLS-1$
			return false;
		} catch (final IOException ioe) {

			LOGGER.error(ioe);

			return false;
		} finally {
			// Runs on every exit, including the returns above and any exception, so the tree never
			// stays in the dragging state.
			TreeTransferHandler.setDragging(false);
		}

	}

	/**
	 * Creates one lifeline figure per dragged type. Only Types that are not Interactions are
	 * accepted. An Association is itself a Type, so it passes this check and gets one lifeline per
	 * owned end.
	 */
	private boolean importDataForSequenceDiagram(Element element, DiagramFacet diagram) {
		if ( !(element instanceof Type) || element instanceof Interaction){
			return false;
		}

		NodeCreateFacet recreator = (NodeCreateFacet) PersistentFigureRecreatorRegistry.registry
				.retrieveRecreator(Lifeline.class.getSimpleName());

		/* we calculate location based on the drop location */
		UPoint location = getLocationForDraggedElement();

		// All lifeline figures are added to this one composite, so they are executed together by a
		// single call.
		CompositeCommand command = new CompositeCommand(
				"created " + recreator.getFigureName(), recreator
						.getFigureName());
		List<Element> subjectsToUse = new LinkedList<Element>();
		if (element instanceof Association ){
			Association association = (Association) element;
			// Only ends owned by the association are visited. Ends owned by the end types produce
			// no lifeline.
			EList ownedEnds = association.getOwnedEnds();
			for (Object object : ownedEnds) {
				Property end = (Property) object;
				Type type = end.getType();
				// createLifeline returns null when the diagram is not linked to an Interaction,
				// and that value is passed on as the figure subject.
				Lifeline subjectToUse = createLifeline(diagram, type);
				subjectsToUse.add(subjectToUse);
			}
			
		} else {
			Lifeline subjectToUse = createLifeline(diagram, (Type) element);
			subjectsToUse.add(subjectToUse);
		}
		
		double xOffset = 0;
		for (Element subjectToUse : subjectsToUse) {
			
			
			

			FigureReference newNodeReference = diagram.makeNewFigureReference();
			PersistentProperties nodeProperties = new PersistentProperties();
			recreator.initializeExtraProperties(nodeProperties);

			UPoint locationToUse = new UPoint(location.getX()+xOffset, location.getY());
			CustomNodeCreateFigureCommand createFigureCommand = new CustomNodeCreateFigureCommand(
					subjectToUse, newNodeReference,
					null, recreator, locationToUse, false, nodeProperties,
					null, "created " + recreator.getFigureName(), "removed "
							+ recreator.getFigureName());
			command.addCommand(createFigureCommand);
			
			// Places lifelines side by side at the drop height. For three ends at drop x = 100
			// they land at x = 100, 250 and 400.
			xOffset+= 150;
		}
		/* we perform the command */
		getCoordinator().executeCommandAndUpdateViews(command);

		return true;
	}

	/**
	 * Adds a new lifeline and a new owned attribute to the Interaction linked to the diagram. The
	 * lifeline represents that attribute, and the attribute is typed with the dropped element.
	 * Each call adds a new attribute, even for a type already shown.
	 */
	private Lifeline createLifeline(DiagramFacet diagram, Type element) {
		Object linkedObject = diagram.getLinkedObject();
		if( linkedObject instanceof Interaction){
			Interaction interaction =(Interaction) linkedObject;
			Lifeline lifeline =   interaction.createLifeline(null);
			String generatedName = DSLNameGenerator.getInstance().generateName(Lifeline.class);
			lifeline.setName(generatedName);
			
			Property represents =  interaction.createOwnedAttribute(null, null);
			lifeline.setRepresents(represents);
			represents.setType(element);
			return lifeline;
		} else {
			return null;
		}
	}

	/**
	 * Imports the data into a non sequence diagram
	 * 
	 * @param element
	 *            , the element
	 * @param diagram
	 * @return false if the element cannot be drawn on the diagram
	 */
	private boolean importDataForNonSequenceDiagram(Element element, DiagramFacet diagram) {
		boolean result = true;

		/*
		 * if it is a feature, but not a link => we do not support to draw
		 * features
		 */
		if (element instanceof Feature && !CoreElementHelper.isLink(element)) {
			return false;
		}

		/* if the user dragged a trigger we do not handle it */
		if (element instanceof Trigger) {
			return false;
		}

		/*
		 * we cannot draw pins as well, we also do not support stereotypes
		 */
		if (element instanceof Pin || element instanceof Stereotype) {
			return false;
		}
		/*
		 * if the user draged a diagram this wont work as well (drag the diagram
		 * from the repository instead)
		 */
		if (element instanceof J_Diagram) {
			return false;
		}

		/* drawing sequence diagram elements is not supported */
		if (element instanceof Lifeline
				|| element instanceof ExecutionOccurrenceSpecification
				|| element instanceof Message
				|| element instanceof InteractionUse) {
			return false;
		}

		/* relations for associations */
		if (element instanceof Relationship) {
			Relationship relationship = (Relationship) element;

			/*
			 * check whether the source and target exists on the diagram, if
			 * they does not we cannot draw
			 */
			if (!sourceAndTargetExistOnDiagram(relationship)) {
				// A false result stops the drop once the other checks below have run.
				result = false;
			}
		}
		/* transitions */
		if (element instanceof Transition) {
			Transition transition = (Transition) element;
			/*
			 * we should check whether both source and the target of the
			 * transition exists on the current diagram
			 */
			if (!sourceAndTargetExistOnDiagram(transition)) {
				result = false;
			}
		}
		/* activity edges */
		if (element instanceof ActivityEdge) {
			ActivityEdge activityEdge = (ActivityEdge) element;
			if (!sourceAndTargetExistOnDiagram(activityEdge)) {
				result = false;
			}
		}
		/* ExceptionHandler */
		if (element instanceof ExceptionHandler) {
			ExceptionHandler exceptionHandler = (ExceptionHandler) element;
			if (!sourceAndTargetExistOnDiagram(exceptionHandler)) {
				result = false;
			}
		}
		/* Link */
		if (CoreElementHelper.isLink(element)) {
			InstanceSpecification link = (InstanceSpecification) element;
			if (!sourceAndTargetExistOnDiagram(link)) {
				result = false;
			}
		}

		/* flush counters if we are not able to draw it */
		if (result == false && isFlushCounters()) {
			setSourceCount(0);
			setTargetCount(0);
		}
		if (result == false) {
			return false;
		}

		/* if the location is outside the canvas we do not create anything */
		UPoint cursorLocation = getCursorLocation();
		// Negative coordinates mean the cursor is outside the canvas; zero is still accepted.
		if (cursorLocation.getX() < 0 || cursorLocation.getY() < 0) {
			return false;
		}

		// Every drop inside the canvas turns flushing back on for the next drop.
		setFlushCounters(true);

		/* a generic helper element for figure recreation */
		PersistentFigureRecreatorFacet recreator = PersistentFigureRecreatorRegistry.registry
				.retrieveRecreatorBySemanticElement(element);
		/* if it is null... the dragged element is lost in the universe */
		if (recreator instanceof NodeCreateFacet) {

			/* create the new figure reference for the figure created */
			FigureReference nodeReference = diagram.makeNewFigureReference();

			/* cast to access the node creation facilities */
			NodeCreateFacet factory = (NodeCreateFacet) recreator;
			/*
			 * set the figure persistent properties in an Extra Property object
			 * (empty at this point)
			 */
			PersistentProperties nodeProperties = new PersistentProperties();
			factory.initializeExtraProperties(nodeProperties);

			/* we calculate location based on the drop location */
			UPoint location = getLocationForDraggedElement();

			CompositeCommand command = new CompositeCommand(
					"created " + factory.getFigureName(), factory
							.getFigureName());
			CustomNodeCreateFigureCommand createFigureCommand = new CustomNodeCreateFigureCommand(
					element, nodeReference,
					null, factory, location, false, nodeProperties,
					null, "created " + factory.getFigureName(), "removed "
							+ factory.getFigureName());
			command.addCommand(createFigureCommand);

			// A relationship drawn as a node gets no edges attached to it.
			if (!(element instanceof Relationship)) {
				/*
				 * add the edges for the new figure, rest of the edges will be
				 * automatically added by the alignment command
				 */
				createEdgesForTheNewNode(element, diagram, nodeReference,
						location, command);

			}

			/* we perform the command */
			getCoordinator().executeCommandAndUpdateViews(command);

		} else if (recreator instanceof ArcCreateFacet) {
			createEdges(element, diagram);
		}
		return result;
	}

	/**
	 * Adds to the given command an edge between the new node and each figure on the diagram whose
	 * subject is the other end of a related element. The new node's end uses the drop location;
	 * the other end uses the middle of that figure's full bounds.
	 */
	@Override
	protected void createEdgesForTheNewNode(Element element,
			DiagramFacet diagram, FigureReference nodeReference,
			UPoint location, CompositeCommand command) {
		List<FigureFacet> figures = diagram.getFigures();

		/* get the candidates based on the type of iterator */
		List<Element> candidates = new ArrayList<Element>();
		// For instance specifications, every link in the repository is scanned. A link is kept
		// when its source or target has the same UUID as the dropped element.
		if (element instanceof InstanceSpecification) {
			List<Element> links = GlobalSubjectRepository.repository
					.findAllElementsOfType(InstanceSpecification.class, false);
			for (Element object : links) {
				if (!CoreElementHelper.isLink(object)) {
					continue;
				}
				InstanceSpecification link = (InstanceSpecification) object;
				InstanceSpecification src = CoreElementHelper.getLinkSource(link);
				InstanceSpecification trgt = CoreElementHelper.getLinkTarget(link);
				String srcUuid = CoreElementHelper.getUuid(src);
				String elementUuid = CoreElementHelper.getUuid(element);
				String trgtUuid = CoreElementHelper.getUuid(trgt);
				if (srcUuid.equals(elementUuid) || trgtUuid.equals(elementUuid)) {
					candidates.add(link);
				}
			}

		} else if (element instanceof Component) {
			Component component = (Component) element;
			EList ownedPorts = component.getOwnedPorts();
			candidates = getConnectors(component, ownedPorts);
		} else if (element instanceof Action) {
			Action action = (Action) element;
			// Takes only the incoming and outgoing edges of this action.
			candidates = new ArrayList<Element>(action.getIncomings());
			candidates.addAll(action.getOutgoings());
		} else if(element instanceof Element) {
			Element modelElement = (Element) element;
			candidates = new ArrayList<Element>(modelElement.getRelationships());
		}

		// Holds the figure id of the other end for each edge already added, so a drop draws at
		// most one edge to any given figure. If a second relationship leads to the same figure, it
		// is skipped.
		List<String> nodeEdges = new ArrayList<String>();
		for (Element relationship : candidates) {
			Element otherEnd = null;
			boolean newFigureIsSource = false;
			if (CoreElementHelper.isLink(relationship)) {
				InstanceSpecification link = (InstanceSpecification) relationship;
				InstanceSpecification src = CoreElementHelper.getLinkSource(link);
				InstanceSpecification trgt = CoreElementHelper.getLinkTarget(link);
				if (CoreElementHelper.getUuid(src).equals(CoreElementHelper.getUuid(element))) {
					otherEnd = trgt;
					newFigureIsSource = true;
				} else {
					otherEnd = src;
				}

			}

			/*
			 * TODO HANDLE THESE EDGES somwhere else
			 */
			if (relationship instanceof Connector) {
				Connector connector = (Connector) relationship;
				EList ends = connector.getEnds();
				// Only binary connectors are drawn. The new figure is the source when the first
				// role is one of the component's ports.
				if (ends.size() == 2) {
					ConnectorEnd firstEnd = (ConnectorEnd) ends.get(0);
					ConnectorEnd secondEnd = (ConnectorEnd) ends.get(1);
					ConnectableElement firstRole = firstEnd.getRole();
					ConnectableElement secondRole = secondEnd.getRole();
					Component component = (Component) element;
					EList ports = component.getOwnedPorts();
					if (ports.contains(firstRole)) {
						newFigureIsSource = true;
						otherEnd = secondRole;
					} else {
						otherEnd = firstRole;
					}
				}
			}
			if (relationship instanceof ControlFlow) {

				ControlFlow flow = (ControlFlow) relationship;
				ActivityNode source = flow.getSource();
				ActivityNode target = flow.getTarget();

				if (CoreElementHelper.getUuid(source).equals(CoreElementHelper.getUuid(element))) {
					otherEnd = target;
					newFigureIsSource = true;
				} else if (CoreElementHelper.getUuid(target).equals(CoreElementHelper.getUuid(element))) {
					otherEnd = source;
				}

			}

			// This branch overrides any end chosen above. Relationships without a source or target
			// are skipped, and only the first source and first target are looked at.
			if (relationship instanceof DirectedRelationship) {
				DirectedRelationship directedRelationship = (DirectedRelationship) relationship;

				if (directedRelationship.getSources().size() == 0 ||
						directedRelationship.getTargets().size() == 0){
					continue;
				}
				if (directedRelationship.getSources().get(0)
						.equals(element)) {
					otherEnd = (Element) directedRelationship.getTargets().get(
							0);
					newFigureIsSource = true;
				} else {
					otherEnd = (Element) directedRelationship.getSources().get(0);
				}

			} else if (relationship instanceof Association) {
				Association association = (Association) relationship;
				EList memberEnds = association.getMemberEnds();
				boolean newNodeIsTheEndOfTheEdge = false;
				for (Object object : memberEnds) {
					Property property = (Property) object;
					if (property.getType().equals(element)) {
						if (!property.isNavigable()) {
							newFigureIsSource = true;
						}
						newNodeIsTheEndOfTheEdge = true;
					}
					if (!property.getType().equals(element)) {
						otherEnd = property.getType();
					}
				}
				// No edge is drawn unless the element is the type of at least one end.
				if (!newNodeIsTheEndOfTheEdge) {
					otherEnd = null;
				}
			}

			// Each figure showing the other end gets its own edge, because duplicates are detected
			// by figure id, not by subject.
			for (FigureFacet figureFacet : figures) {
				if (otherEnd != null
						&& figureFacet.getSubject() != null
						&& figureFacet.getSubject().equals(
								otherEnd)) {

					FigureReference sourceReference;
					FigureReference targetReference;
					UPoint sourceLocation;
					UPoint targetLocation;
					/*
					 * create the edge between the new node and the other
					 * figure
					 */
					if (newFigureIsSource) {
						sourceReference = nodeReference;
						sourceLocation = location;

						targetReference = figureFacet
								.getFigureReference();
						targetLocation = figureFacet.getFullBounds()
								.getMiddlePoint();
					} else {

						targetReference = nodeReference;
						targetLocation = location;

						sourceReference = figureFacet
								.getFigureReference();
						sourceLocation = figureFacet.getFullBounds()
								.getMiddlePoint();
					}
					String checkId = newFigureIsSource ? targetReference
							.getId() : sourceReference.getId();
					if (!nodeEdges.contains(checkId)) {
						nodeEdges.add(checkId);
					} else {
						continue;
					}
					ArcCreateFigureCommand createArcCreateFigureCommand =
							createArcCreateFigureCommand(diagram,
									sourceReference, sourceLocation,
									targetReference, targetLocation,
									relationship);

					command.addCommand(createArcCreateFigureCommand);

				}
			}
		}

		nodeEdges.clear();
	}

	/**
	 * Collects the connectors of the owning component that are attached to
	 * one of the given ports.
	 * 
	 * @param component
	 * @param ownedPorts
	 * @return the connectors attached to the ports
	 */
	private List<Element> getConnectors(Component component, EList ownedPorts) {
		List<Element> result = new LinkedList<Element>();
		Element owner = component.getOwner();
		// Connectors are only searched in a Component owner; any other owner yields an empty list.
		if (owner instanceof Component) {
			Component ownerComponent = (Component) owner;
			EList connectors = ownerComponent.getOwnedConnectors();
			for (Object object : connectors) {
				Connector connector = (Connector) object;
				EList ends = connector.getEnds();
				for (Object obj : ends) {
					ConnectorEnd end = (ConnectorEnd) obj;
					ConnectableElement role = end.getRole();
					// A connector is added once for each of its ends on these ports, so it can
					// appear twice in the result.
					if (ownedPorts.contains(role)) {
						result.add(connector);
					}

				}
			}
		}
		return result;
	}

}
