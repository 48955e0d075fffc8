/*
 * Adds only a read-only flag to DSLAttributeViewerBase; a concrete subclass supplies the editor,
 * the current value and the tracking, and decides how the flag is used.
 */
package com.belvidex.poseidon.repobrowser.viewer.base;

import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;

/**
 * Boolean feature; the subclass supplies the editor.
 */
public abstract class DSLBooleanAttributeViewer extends DSLAttributeViewerBase
{
	protected boolean readOnly;

	public DSLBooleanAttributeViewer(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener, boolean readOnly)
	{
		super(element, attribute, listener);
		this.readOnly = readOnly;
	}
}
