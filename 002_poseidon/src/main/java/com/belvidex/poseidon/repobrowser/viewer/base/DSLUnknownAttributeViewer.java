/*
 * Shows a feature no other viewer handles as disabled text and never produces an edit. The current
 * value is always the model value, so isModified is false, the label stays black and
 * formApplyCommand has nothing to apply.
 */
package com.belvidex.poseidon.repobrowser.viewer.base;

import com.belvidex.poseidon.idraw.foundation.Command;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;

/**
 * A feature of a type no viewer knows: its value is shown as text and can't be edited.
 */
public class DSLUnknownAttributeViewer extends DSLAttributeViewerBase
{
	protected JTextField text;

	public DSLUnknownAttributeViewer(Element element, EStructuralFeature attribute)
	{
		// There is no listener, since this viewer never reports a modification.
		super(element, attribute, null);
	}

	protected JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight)
	{
		// getStringValue shows a list by its first entry and null as no text.
		text = new JTextField(getStringValue(getModelValue()));
		text.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
		text.setEnabled(false);
		insetPanel.add(text, gbcRight);
		gbcLeft.gridy++;
		gbcRight.gridy++;
		return text;
	}

	protected Object getCurrentValue()
	{
		return getModelValue();
	}

	protected void trackLatestValue(Object newValue)
	{
		text.setText(getStringValue(newValue));
	}

	public JComponent getEditor()
	{
		return text;
	}

	public void revert()
	{
		trackLatestValue(getModelValue());
	}

	/**
	 * This overrides the base version and only refreshes the text, with no conflict marking or
	 * recolouring.
	 */
	public void investigateChange()
	{
		trackLatestValue(getModelValue());
	}

	public Command formApplyCommand()
	{
		return null;
	}
}
