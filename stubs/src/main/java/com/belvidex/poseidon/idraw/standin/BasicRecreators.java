/*
 * Stand-in for the figure factories of the diagram editor, a renderer that is not rebuilt here:
 * the recreator of a model element's metaclass becomes a node factory (a box of the default class
 * node size) or an arc factory (a line between two figures); its settings stay those it wraps.
 */
package com.belvidex.poseidon.idraw.standin;

import com.belvidex.poseidon.geometry.UDimension;
import com.belvidex.poseidon.geometry.UPoint;
import com.belvidex.poseidon.idraw.arcfacilities.creationbase.ArcCreateFacet;
import com.belvidex.poseidon.idraw.foundation.DiagramFacet;
import com.belvidex.poseidon.idraw.foundation.FigureFacet;
import com.belvidex.poseidon.idraw.foundation.FigureReference;
import com.belvidex.poseidon.idraw.foundation.PersistentFigureRecreatorFacet;
import com.belvidex.poseidon.idraw.foundation.ReferenceCalculatedArcPoints;
import com.belvidex.poseidon.idraw.foundation.persistence.PersistentProperties;
import com.belvidex.poseidon.idraw.nodefacilities.creationbase.BaseNodeCreateFacet;
import com.belvidex.poseidon.idraw.nodefacilities.creationbase.NodeCreateFacet;

import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.uml2.uml.UMLPackage;

public class BasicRecreators
{
	private static final UMLPackage UML = UMLPackage.eINSTANCE;

	/**
	 * Relationships, edges, transitions and connectors are drawn as arcs; classifiers, packages,
	 * instances, activity nodes, states and lifelines as nodes (what a drop from the tree makes). Other
	 * metaclasses have no figure: their recreator is returned as it is.
	 */
	public static PersistentFigureRecreatorFacet forMetaclass(EClass eClass, PersistentFigureRecreatorFacet settings)
	{
		EClass[] arcs = {UML.getRelationship(), UML.getActivityEdge(), UML.getTransition(), UML.getConnector()};
		for (EClass arc : arcs)
		{
			if (arc.isSuperTypeOf(eClass))
			{
				return new Arc(settings);
			}
		}
		EClass[] nodes = {UML.getClassifier(), UML.getPackage(), UML.getInstanceSpecification(), UML.getActivityNode(), UML.getVertex(), UML.getLifeline()};
		for (EClass node : nodes)
		{
			if (node.isSuperTypeOf(eClass))
			{
				return new Node(settings);
			}
		}
		return settings;
	}

	private abstract static class Settings implements PersistentFigureRecreatorFacet
	{
		private final PersistentFigureRecreatorFacet settings;

		Settings(PersistentFigureRecreatorFacet settings)
		{
			this.settings = settings;
		}

		public void initializeExtraProperties(PersistentProperties properties)
		{
		}

		public String getFigureName()
		{
			return settings.getFigureName();
		}

		public Set<String> getHiddenAttributes()
		{
			return settings.getHiddenAttributes();
		}

		public Set<String> getReadOnlyAttributes()
		{
			return settings.getReadOnlyAttributes();
		}

		public Set<String> getIncludedReferences()
		{
			return settings.getIncludedReferences();
		}

		public Set<String> getReadOnlyReferences()
		{
			return settings.getReadOnlyReferences();
		}
	}

	public static class Node extends Settings implements NodeCreateFacet
	{
		public Node(PersistentFigureRecreatorFacet settings)
		{
			super(settings);
		}

		public FigureFacet createFigure(DiagramFacet diagram, FigureReference reference, Object subject, UPoint location, UDimension size, PersistentProperties properties)
		{
			return new BasicFigure(subject, reference, getFigureName(), location, size == null ? BaseNodeCreateFacet.DEFAULT_CLASS_NODE_SIZE : size);
		}
	}

	public static class Arc extends Settings implements ArcCreateFacet
	{
		public Arc(PersistentFigureRecreatorFacet settings)
		{
			super(settings);
		}

		public FigureFacet createFigure(DiagramFacet diagram, FigureReference reference, Object subject, ReferenceCalculatedArcPoints points, PersistentProperties properties)
		{
			BasicFigure source = (BasicFigure) diagram.retrieveFigure(points.getNode1().getId());
			BasicFigure target = (BasicFigure) diagram.retrieveFigure(points.getNode2().getId());
			return new BasicFigure(subject, reference, getFigureName(), source, target);
		}
	}
}
