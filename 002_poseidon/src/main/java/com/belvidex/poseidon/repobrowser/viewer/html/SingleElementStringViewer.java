/*
 * A string attribute viewer that makes its editor a multi-line text area wrapping at word
 * boundaries, so a long single value can be read and edited in full instead of scrolling sideways.
 */
package com.belvidex.poseidon.repobrowser.viewer.html;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.TableStringAttributeViewer;

import javax.swing.JTextArea;

import org.eclipse.emf.ecore.EStructuralFeature;

public class SingleElementStringViewer extends TableStringAttributeViewer
{
		
	/**
	 * Constructor
	 * 
	 * @param coreElement
	 * @param feature
	 * @param listener
	 * @param readOnly
	 */
	public SingleElementStringViewer( Element coreElement, EStructuralFeature feature, DSLAttributeModificationListener listener, boolean readOnly )
	{
		super(coreElement,feature,listener,readOnly);
	}

	
	@Override
	protected void createTextComponent(String modelValue)
	{
		// Both settings are needed: line wrap alone breaks words anywhere, and JTextArea ignores
		// word-wrap style unless line wrap is on.
		text = new JTextArea( modelValue );
		((JTextArea)text).setWrapStyleWord(true);
		((JTextArea)text).setLineWrap(true);
	}
	
}
