package com.belvidex.poseidon.idraw.utility;

import com.belvidex.poseidon.geometry.UPoint;
import com.belvidex.poseidon.idraw.foundation.DiagramViewFacet;

import java.awt.Point;

/**
 * Screen positions on a diagram view.
 */
public class ScreenHelper
{
	private DiagramViewFacet view;

	public ScreenHelper(DiagramViewFacet view)
	{
		this.view = view;
	}

	/**
	 * @param whileDragging true while the mouse drags (it is then tracked the same way)
	 * @return the mouse position on the view's canvas, or (-1, -1) when the mouse is not over it
	 */
	public UPoint getCursorLocationOnDiagram(boolean whileDragging)
	{
		Point point = view.getCanvas().getMousePosition(true);
		return point == null ? new UPoint(-1, -1) : new UPoint(point.x, point.y);
	}
}
