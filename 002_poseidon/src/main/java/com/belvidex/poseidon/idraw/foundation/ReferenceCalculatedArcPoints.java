package com.belvidex.poseidon.idraw.foundation;

import com.belvidex.poseidon.geometry.UPoint;

import java.util.List;

/**
 * The figures at the two ends of a new arc (its points are handed in, but nothing reads them).
 */
public class ReferenceCalculatedArcPoints
{
	private FigureReference node1;
	private FigureReference node2;

	public ReferenceCalculatedArcPoints(UPoint startPoint, List<UPoint> points, FigureReference node1, FigureReference node2)
	{
		this.node1 = node1;
		this.node2 = node2;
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
