package com.belvidex.poseidon.repobrowser.viewer.base;

import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;

/**
 * A combo of the literals of an enumeration attribute.
 */
public class DSLEnumerationAttributeViewer extends DSLAttributeViewerBase
{
	protected boolean readOnly;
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
			combobox.addItem(literal.getInstance());
		}
		combobox.setSelectedItem(getModelValue());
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
		gbcLeft.gridy++;
		gbcRight.gridy++;
		return combobox;
	}

	public JComponent getEditor()
	{
		return combobox;
	}

	protected Object getCurrentValue()
	{
		return combobox == null ? getModelValue() : combobox.getSelectedItem();
	}

	protected void trackLatestValue(Object newValue)
	{
		combobox.setSelectedItem(newValue);
	}

	public void revert()
	{
		combobox.setSelectedItem(getModelValue());
		colourLine();
	}
}
