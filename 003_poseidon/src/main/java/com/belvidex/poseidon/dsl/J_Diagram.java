package com.belvidex.poseidon.dsl;

import org.eclipse.uml2.uml.Element;

/**
 * A diagram kept with the model, in the J_DiagramHolder of the element it belongs to. Its type is
 * the name of a DslGenDiagramType literal, e.g. "class" or "sequence"; its uuid is read like every
 * element's, through CoreElementHelper.
 */
public interface J_Diagram extends Element
{
	public String getType();

	public String getName();

	/**
	 * The element whose holder keeps this diagram, such as the package of a class diagram or the
	 * interaction of a sequence diagram.
	 */
	public Element getOwningElement();
}
