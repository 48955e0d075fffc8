/*
 * Puts the shared enumeration viewer into a table by implementing the table contract. The
 * read-only flag and the listener are passed straight to that viewer, and the same component
 * serves as both editor and cell renderer.
 */
package com.belvidex.poseidon.repobrowser.viewer.table.ui;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLEnumerationAttributeViewer;

import javax.swing.JComponent;

import org.eclipse.emf.ecore.EStructuralFeature;

public class TableEnumerationAttributeViewer extends DSLEnumerationAttributeViewer implements TableAttributeViewer
{

	public TableEnumerationAttributeViewer(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener, boolean readOnly)
	{
		super(element, attribute, listener, readOnly);
	}

	/**
	 * The editor will be used as the renderer also
	 */
	public JComponent getRenderer()
	{
		return getEditor();
	}
}
