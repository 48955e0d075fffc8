/*
 * Table version of the viewer used when no other type matches. It takes no listener or read-only
 * flag, and its editor also serves as the renderer.
 */
package com.belvidex.poseidon.repobrowser.viewer.table.ui;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLUnknownAttributeViewer;

import javax.swing.JComponent;

import org.eclipse.emf.ecore.EStructuralFeature;

public class TableUnknownAttributeViewer extends DSLUnknownAttributeViewer implements TableAttributeViewer
{

	public TableUnknownAttributeViewer(Element element, EStructuralFeature attribute)
	{
		super(element, attribute);
	}
	public JComponent getRenderer()
	{
		return getEditor();
	}

}
