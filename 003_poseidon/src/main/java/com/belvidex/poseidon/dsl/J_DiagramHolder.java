package com.belvidex.poseidon.dsl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.uml2.uml.Element;

/**
 * Holds the diagrams that belong to one model element (see DSLPackage.getDiagramHolder).
 */
public interface J_DiagramHolder extends Element
{
	public EList<J_Diagram> getDiagrams();

	/**
	 * The element whose diagrams these are.
	 */
	public Element getOwningElement();
}
