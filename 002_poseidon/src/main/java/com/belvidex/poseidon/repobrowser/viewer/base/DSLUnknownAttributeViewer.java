package com.belvidex.poseidon.repobrowser.viewer.base;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;

/**
 * Shows the value of a feature that has no editor, as text that can't be changed.
 */
public class DSLUnknownAttributeViewer extends DSLAttributeViewerBase
{
	protected JTextField text;

	public DSLUnknownAttributeViewer(Element element, EStructuralFeature attribute)
	{
		super(element, attribute, null);
	}

	protected JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight)
	{
		text = new JTextField(getStringValue(getModelValue()));
		text.setEnabled(false);
		insetPanel.add(text, gbcRight);
		gbcLeft.gridy++;
		gbcRight.gridy++;
		return text;
	}

	public JComponent getEditor()
	{
		return text;
	}

	protected Object getCurrentValue()
	{
		return getModelValue();
	}

	public void revert()
	{
	}
}
