/*
 * Edits an enumeration feature with a combo box filled from the literals of the feature's EEnum
 * type. Each change of selection notifies the modification listener and recolours the label.
 * revert and trackLatestValue both change the selection, and getCurrentValue reads it back for the
 * modified and conflict checks in the base class.
 */
package com.belvidex.poseidon.repobrowser.viewer.base;

import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;

/**
 * Enumeration feature shown as a combo of the literals of its EEnum.
 */
public class DSLEnumerationAttributeViewer extends DSLAttributeViewerBase
{
	protected boolean readOnly;

	/**
	 * This is set only by installAttributeEditor, so getCurrentValue, trackLatestValue and revert
	 * need that call to have run first.
	 */
	protected JComboBox combobox;

	public DSLEnumerationAttributeViewer(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener, boolean readOnly)
	{
		super(element, attribute, listener);
		this.readOnly = readOnly;
	}

	protected JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight)
	{
		combobox = new JComboBox();
		for (EEnumLiteral literal : ((EEnum) attribute.getEType()).getELiterals())
		{
			// The items are the literal instances, and isModified compares them with the model
			// value through equals.
			combobox.addItem(literal.getInstance());
		}
		// Set before the listener is added, so the initial value is no modification.
		combobox.setSelectedItem(getModelValue());
		combobox.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
		// A read-only viewer shows the value in a disabled combo box.
		combobox.setEnabled(!readOnly);
		combobox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				listener.attributeModified();
				colourLine();
			}
		});
		insetPanel.add(combobox, gbcRight);
		// Both constraints move down one row, so the next viewer's label and editor go below this
		// one.
		gbcLeft.gridy++;
		gbcRight.gridy++;
		return combobox;
	}

	protected Object getCurrentValue()
	{
		return combobox.getSelectedItem();
	}

	protected void trackLatestValue(Object newValue)
	{
		combobox.setSelectedItem(newValue);
	}

	public JComponent getEditor()
	{
		return combobox;
	}

	public void revert()
	{
		// The combo box goes back to the model value, and the label turns black again once the
		// value is no longer modified.
		combobox.setSelectedItem(getModelValue());
		colourLine();
	}
}
