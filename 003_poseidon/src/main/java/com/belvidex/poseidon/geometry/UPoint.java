/*
 * Immutable x and y as doubles; toString prints them as "(x, y)", e.g. "(1.0, 2.5)".
 */
package com.belvidex.poseidon.geometry;

/**
 * An immutable point in diagram coordinates.
 */
public class UPoint
{
	private final double x;
	private final double y;

	public UPoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
