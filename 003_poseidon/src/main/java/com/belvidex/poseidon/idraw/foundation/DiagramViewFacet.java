package com.belvidex.poseidon.idraw.foundation;

import com.belvidex.poseidon.gem.Facet;
import com.belvidex.poseidon.geometry.UDimension;

import javax.swing.JComponent;

/**
 * A view showing a diagram on a canvas, scrolled by a pan.
 */
public interface DiagramViewFacet extends Facet
{
	public DiagramFacet getDiagram();

	public UDimension getCurrentPan();

	public JComponent getCanvas();
}
