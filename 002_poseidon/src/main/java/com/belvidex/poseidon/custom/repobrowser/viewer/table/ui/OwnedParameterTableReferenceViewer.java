/*
 * Redirects the inherited type editor from an operation to its return-result parameter, so editing
 * an operation's type sets its return type.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.TypedElement;

public class OwnedParameterTableReferenceViewer extends TypeTableReferenceViewer
{
	public OwnedParameterTableReferenceViewer(Element element, EStructuralFeature attribute, 
			DSLAttributeModificationListener listener, boolean readOnly)
	{
		super(element, attribute, listener, readOnly);
		// Assigned after the superclass constructor has run, so code inside that constructor still
		// sees the inherited value.
		useNullValue = false;
	}
	
	/** looks up the operation's return result on every call, creating it if missing */
	protected TypedElement getCastedElement()
	{
		if (element instanceof Operation)
		{
			Operation operation = (Operation)element;
			Parameter returnResult = operation.getReturnResult();
			if (returnResult == null)
			{
				// Merely reading the value adds an unnamed, untyped return result to an operation
				// that had none.
				returnResult = operation.createReturnResult(null, null);
			}
			return returnResult;
		}
		else
		{
			return super.getCastedElement();
		}
	}
}
