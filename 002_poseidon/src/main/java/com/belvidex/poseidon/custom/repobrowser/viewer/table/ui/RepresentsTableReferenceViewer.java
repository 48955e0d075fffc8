/*
 * Points the type editor at the element a lifeline represents, not at the lifeline itself, by
 * overriding getCastedElement. The edited element must be a Lifeline or the cast fails.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.TypedElement;

public class RepresentsTableReferenceViewer extends TypeTableReferenceViewer
{
	protected boolean useNullValue = true;

	public RepresentsTableReferenceViewer(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener,
			boolean readOnly)
	{
		super(element, attribute, listener, readOnly);
	}

	protected TypedElement getCastedElement()
	{
		return ((Lifeline)element).getRepresents();
	}

}
