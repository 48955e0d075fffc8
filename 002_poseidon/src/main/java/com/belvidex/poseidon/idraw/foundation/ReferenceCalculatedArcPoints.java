package com.belvidex.poseidon.idraw.foundation;

import com.belvidex.poseidon.geometry.UPoint;

import java.util.List;

/**
 * The points of a new arc and the figures at its two ends.
 */
public class ReferenceCalculatedArcPoints
{
	private UPoint startPoint;
	private List<UPoint> points;
	private FigureReference node1;
	private FigureReference node2;

	public ReferenceCalculatedArcPoints(UPoint startPoint, List<UPoint> points, FigureReference node1, FigureReference node2)
	{
		this.startPoint = startPoint;
		this.points = points;
		this.node1 = node1;
		this.node2 = node2;
	}

	public UPoint getStartPoint()
	{
		return startPoint;
	}

	public List<UPoint> getPoints()
	{
		return points;
	}

	public FigureReference getNode1()
	{
		return node1;
	}

	public FigureReference getNode2()
	{
		return node2;
	}
}
