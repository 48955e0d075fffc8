/*
 * A UML2 element whose diagram list is read reflectively through the DSLPackage feature and whose
 * owner is the element annotated by the EAnnotation that contains it.
 */
package com.belvidex.poseidon.dsl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.internal.impl.ElementImpl;

/**
 * A J_DiagramHolder: a UML element whose own feature lives in the DSLPackage metaclass.
 */
public class J_DiagramHolderImpl extends ElementImpl implements J_DiagramHolder
{
	protected J_DiagramHolderImpl(EClass eClass)
	{
		eSetClass(eClass);
	}

	@SuppressWarnings("unchecked")
	public EList<J_Diagram> getDiagrams()
	{
		return (EList<J_Diagram>) eGet(DSLPackage.Literals.J_DIAGRAM_HOLDER__DIAGRAMS);
	}

	public Element getOwningElement()
	{
		// A holder outside an EAnnotation, or not yet contained, gives null.
		return eContainer() instanceof EAnnotation ? (Element) ((EAnnotation) eContainer()).getEModelElement() : null;
	}
}
