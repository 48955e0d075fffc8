/*
 * Stand-in for the figures of the diagram editor, a renderer that is not rebuilt here: a node is a
 * box at a place on the diagram, an arc a line between two nodes. BasicDiagramView draws them.
 */
package com.belvidex.poseidon.idraw.standin;

import com.belvidex.poseidon.geometry.UBounds;
import com.belvidex.poseidon.geometry.UDimension;
import com.belvidex.poseidon.geometry.UPoint;
import com.belvidex.poseidon.idraw.foundation.AnchorFacet;
import com.belvidex.poseidon.idraw.foundation.FigureFacet;
import com.belvidex.poseidon.idraw.foundation.FigureReference;
import com.belvidex.poseidon.idraw.foundation.LinkingFacet;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.NamedElement;

/**
 * One figure of a BasicDiagram. It is its own anchor (the arcs ending at a node) and its own
 * linking facet (an arc).
 */
public class BasicFigure implements FigureFacet, AnchorFacet, LinkingFacet
{
	private final Object subject;
	private final FigureReference reference;
	private final String figureName;
	private final UBounds bounds;
	private final BasicFigure source;
	private final BasicFigure target;
	private final Set<LinkingFacet> links = new HashSet<LinkingFacet>();

	/**
	 * A node: a box of the given size with its top left corner at the location. A subject handed
	 * in as an array (as a dependency is) is its first entry.
	 */
	public BasicFigure(Object subject, FigureReference reference, String figureName, UPoint location, UDimension size)
	{
		this.subject = subject instanceof Object[] ? ((Object[]) subject)[0] : subject;
		this.reference = reference;
		this.figureName = figureName;
		this.bounds = new UBounds(location, size);
		this.source = null;
		this.target = null;
	}

	/**
	 * An arc from the source node to the target node.
	 */
	public BasicFigure(Object subject, FigureReference reference, String figureName, BasicFigure source, BasicFigure target)
	{
		this.subject = subject instanceof Object[] ? ((Object[]) subject)[0] : subject;
		this.reference = reference;
		this.figureName = figureName;
		this.source = source;
		this.target = target;
		UPoint start = source.getFullBounds().getMiddlePoint();
		UPoint end = target.getFullBounds().getMiddlePoint();
		UPoint topLeft = new UPoint(Math.min(start.getX(), end.getX()), Math.min(start.getY(), end.getY()));
		this.bounds = new UBounds(topLeft, new UDimension(Math.abs(start.getX() - end.getX()), Math.abs(start.getY() - end.getY())));
	}

	public Object getSubject()
	{
		return subject;
	}

	public FigureReference getFigureReference()
	{
		return reference;
	}

	public String getFigureName()
	{
		return figureName;
	}

	public UBounds getFullBounds()
	{
		return bounds;
	}

	public AnchorFacet getAnchorFacet()
	{
		return this;
	}

	public Set<LinkingFacet> getLinkingFacets()
	{
		return links;
	}

	public FigureFacet getFigureFacet()
	{
		return this;
	}

	public FigureFacet getActualFigureForSelection()
	{
		return this;
	}

	public boolean isArc()
	{
		return source != null;
	}

	public BasicFigure getSource()
	{
		return source;
	}

	public BasicFigure getTarget()
	{
		return target;
	}

	/**
	 * The text shown on the figure: the subject's name (a lifeline with the name of its type), else
	 * the figure name.
	 */
	public String getLabel()
	{
		String name = subject instanceof NamedElement ? ((NamedElement) subject).getName() : null;
		if (subject instanceof Lifeline && ((Lifeline) subject).getRepresents() != null
				&& ((Lifeline) subject).getRepresents().getType() != null)
		{
			name = (name == null ? "" : name) + " : " + ((Lifeline) subject).getRepresents().getType().getName();
		}
		return name == null ? figureName : name;
	}
}
