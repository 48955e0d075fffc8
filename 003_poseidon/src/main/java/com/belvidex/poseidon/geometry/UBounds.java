package com.belvidex.poseidon.geometry;

/**
 * An immutable rectangle in diagram coordinates: a top left point and a size.
 */
public class UBounds
{
	private final UPoint point;
	private final UDimension dimension;

	public UBounds(UPoint point, UDimension dimension)
	{
		this.point = point;
		this.dimension = dimension;
	}

	public UPoint getPoint()
	{
		return point;
	}

	public UDimension getDimension()
	{
		return dimension;
	}

	public UPoint getMiddlePoint()
	{
		return new UPoint(point.getX() + dimension.getWidth() / 2, point.getY() + dimension.getHeight() / 2);
	}
}
