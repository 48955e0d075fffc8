/*
 * Stand-in for a diagram of the diagram editor, a renderer that is not rebuilt here: the figures of
 * one open J_Diagram, kept while the diagram is open.
 */
package com.belvidex.poseidon.idraw.standin;

import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.idraw.foundation.DiagramFacet;
import com.belvidex.poseidon.idraw.foundation.DiagramReference;
import com.belvidex.poseidon.idraw.foundation.FigureFacet;
import com.belvidex.poseidon.idraw.foundation.FigureReference;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The figures of an open diagram. Its linked object is the element that holds the J_Diagram, such
 * as the interaction of a sequence diagram. Listeners hear of every added or removed figure.
 */
public class BasicDiagram implements DiagramFacet, DiagramReference
{
	private final J_Diagram diagram;
	private final List<FigureFacet> figures = new ArrayList<FigureFacet>();
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private int lastId = 0;

	public BasicDiagram(J_Diagram diagram)
	{
		this.diagram = diagram;
	}

	public J_Diagram getJDiagram()
	{
		return diagram;
	}

	public DiagramReference getDiagramReference()
	{
		return this;
	}

	public String getId()
	{
		return CoreElementHelper.getUuid(diagram);
	}

	/**
	 * @return the diagram's name, which the printed pages show as the diagram's name
	 */
	public String getDiagramTypeName()
	{
		return diagram.getName();
	}

	public Object getLinkedObject()
	{
		return diagram.getOwningElement();
	}

	public List<FigureFacet> getFigures()
	{
		return figures;
	}

	public FigureReference makeNewFigureReference()
	{
		final String id = "figure" + (++lastId);
		return new FigureReference()
		{
			public String getId()
			{
				return id;
			}

			public DiagramReference getDiagramReference()
			{
				return BasicDiagram.this;
			}
		};
	}

	public FigureFacet retrieveFigure(String id)
	{
		for (FigureFacet figure : figures)
		{
			if (figure.getFigureReference().getId().equals(id))
			{
				return figure;
			}
		}
		return null;
	}

	/**
	 * Adds the figure; an arc is also added to the anchors of its two nodes.
	 */
	public void add(FigureFacet figure)
	{
		figures.add(figure);
		BasicFigure basic = (BasicFigure) figure;
		if (basic.isArc())
		{
			basic.getSource().getLinkingFacets().add(basic);
			basic.getTarget().getLinkingFacets().add(basic);
		}
		fireChanged();
	}

	public void remove(FigureFacet figure)
	{
		figures.remove(figure);
		BasicFigure basic = (BasicFigure) figure;
		if (basic.isArc())
		{
			basic.getSource().getLinkingFacets().remove(basic);
			basic.getTarget().getLinkingFacets().remove(basic);
		}
		fireChanged();
	}

	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}

	private void fireChanged()
	{
		for (ChangeListener listener : listeners)
		{
			listener.stateChanged(new ChangeEvent(this));
		}
	}
}
