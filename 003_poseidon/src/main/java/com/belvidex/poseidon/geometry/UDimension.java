/*
 * Immutable width and height as doubles, with rounded int accessors.
 */
package com.belvidex.poseidon.geometry;

/**
 * An immutable size in diagram coordinates.
 */
public class UDimension
{
	private final double width;
	private final double height;

	public UDimension(double width, double height)
	{
		this.width = width;
		this.height = height;
	}

	public double getWidth()
	{
		return width;
	}

	public double getHeight()
	{
		return height;
	}

	public int getIntWidth()
	{
		// Math.round rounds halves up: 2.5 gives 3, and -2.5 gives -2.
		return (int) Math.round(width);
	}

	public int getIntHeight()
	{
		return (int) Math.round(height);
	}
}
