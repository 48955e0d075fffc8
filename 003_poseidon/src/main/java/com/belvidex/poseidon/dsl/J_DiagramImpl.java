/*
 * A UML2 element whose name and type are read reflectively from DSLPackage features; its owning
 * element is that of the holder containing it.
 */
package com.belvidex.poseidon.dsl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.internal.impl.ElementImpl;

/**
 * A J_Diagram: a UML element whose own features live in the DSLPackage metaclass.
 */
public class J_DiagramImpl extends ElementImpl implements J_Diagram
{
	protected J_DiagramImpl(EClass eClass)
	{
		eSetClass(eClass);
	}

	public String getName()
	{
		return (String) eGet(DSLPackage.Literals.J_DIAGRAM__NAME);
	}

	public String getType()
	{
		return (String) eGet(DSLPackage.Literals.J_DIAGRAM__TYPE);
	}

	public Element getOwningElement()
	{
		// A diagram outside a J_DiagramHolder gives null; otherwise the holder's annotation
		// decides.
		return eContainer() instanceof J_DiagramHolder ? ((J_DiagramHolder) eContainer()).getOwningElement() : null;
	}
}
