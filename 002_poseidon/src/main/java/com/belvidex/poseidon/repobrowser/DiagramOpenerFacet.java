package com.belvidex.poseidon.repobrowser;

import org.eclipse.uml2.uml.Namespace;

/**
 * Opens a diagram for a namespace (the tree's middle button).
 */
public interface DiagramOpenerFacet
{
	public void openDiagram(Namespace namespace);
}
