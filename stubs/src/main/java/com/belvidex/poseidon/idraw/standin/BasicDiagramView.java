/*
 * Stand-in for a diagram view of the diagram editor, a renderer that is not rebuilt here: it draws
 * the figures of an open diagram as labelled boxes and lines, and takes drops from the tree.
 */
package com.belvidex.poseidon.idraw.standin;

import com.belvidex.poseidon.geometry.UBounds;
import com.belvidex.poseidon.geometry.UDimension;
import com.belvidex.poseidon.geometry.UPoint;
import com.belvidex.poseidon.idraw.foundation.DiagramFacet;
import com.belvidex.poseidon.idraw.foundation.DiagramViewFacet;
import com.belvidex.poseidon.idraw.foundation.FigureFacet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The canvas of one open diagram; it is never panned.
 */
public class BasicDiagramView extends JPanel implements DiagramViewFacet
{
	private static final long serialVersionUID = 1L;
	private final BasicDiagram diagram;

	public BasicDiagramView(BasicDiagram diagram)
	{
		this.diagram = diagram;
		setBackground(Color.WHITE);
		diagram.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				revalidate();
				repaint();
			}
		});
	}

	public DiagramFacet getDiagram()
	{
		return diagram;
	}

	public UDimension getCurrentPan()
	{
		return new UDimension(0, 0);
	}

	public JComponent getCanvas()
	{
		return this;
	}

	public Dimension getPreferredSize()
	{
		int width = 600;
		int height = 400;
		for (FigureFacet figure : diagram.getFigures())
		{
			UBounds bounds = figure.getFullBounds();
			width = Math.max(width, (int) (bounds.getPoint().getX() + bounds.getDimension().getWidth()) + 20);
			height = Math.max(height, (int) (bounds.getPoint().getY() + bounds.getDimension().getHeight()) + 20);
		}
		return new Dimension(width, height);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.GRAY);
		g2.drawString(diagram.getJDiagram().getName() + " (" + diagram.getJDiagram().getType() + ")", 5, 15);
		for (FigureFacet figureFacet : diagram.getFigures())
		{
			BasicFigure figure = (BasicFigure) figureFacet;
			if (figure.isArc())
			{
				UPoint start = figure.getSource().getFullBounds().getMiddlePoint();
				UPoint end = figure.getTarget().getFullBounds().getMiddlePoint();
				g2.setColor(Color.DARK_GRAY);
				g2.drawLine((int) start.getX(), (int) start.getY(), (int) end.getX(), (int) end.getY());
				g2.drawString(figure.getLabel(), (int) (start.getX() + end.getX()) / 2 + 4, (int) (start.getY() + end.getY()) / 2 - 4);
			}
		}
		for (FigureFacet figureFacet : diagram.getFigures())
		{
			BasicFigure figure = (BasicFigure) figureFacet;
			if (!figure.isArc())
			{
				UBounds bounds = figure.getFullBounds();
				int x = (int) bounds.getPoint().getX();
				int y = (int) bounds.getPoint().getY();
				int width = (int) bounds.getDimension().getWidth();
				int height = (int) bounds.getDimension().getHeight();
				g2.setColor(new Color(255, 255, 220));
				g2.fillRect(x, y, width, height);
				g2.setColor(Color.BLACK);
				g2.drawRect(x, y, width, height);
				g2.drawString("\u00ab" + figure.getFigureName() + "\u00bb", x + 5, y + 15);
				g2.drawString(figure.getLabel(), x + 5, y + 32);
			}
		}
	}
}
