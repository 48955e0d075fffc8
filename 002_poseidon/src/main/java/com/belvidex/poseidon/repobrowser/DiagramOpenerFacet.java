package com.belvidex.poseidon.repobrowser;

import com.belvidex.poseidon.gem.Facet;

import org.eclipse.uml2.uml.Namespace;

/**
 * Opens the diagram of a namespace.
 */
public interface DiagramOpenerFacet extends Facet
{
	public void openDiagram(Namespace namespace);
}
