package com.belvidex.poseidon.repobrowser.viewer.base;

import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;

/**
 * Base of the viewers of one feature: the label, the model value, the modified state and the
 * colour of the line (blue when changed here, red on a conflict with a change of the model).
 */
public abstract class DSLAttributeViewerBase implements DSLAttributeViewer
{
	protected Element element;
	protected EStructuralFeature attribute;
	protected DSLAttributeModificationListener listener;
	protected boolean conflict;
	protected JLabel label;

	public DSLAttributeViewerBase(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener)
	{
		this.element = element;
		this.attribute = attribute;
		this.listener = listener;
	}

	protected abstract JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight);

	public void installAttributeEditor(String labelText, String toolTip, JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight, boolean includeLabel)
	{
		label = new JLabel(labelText);
		label.setToolTipText(toolTip);
		installAttributeEditor(toolTip, insetPanel, gbcLeft, gbcRight, includeLabel);
	}

	public void installAttributeEditor(String toolTip, JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight, boolean includeLabel)
	{
		if (includeLabel && label != null)
		{
			insetPanel.add(label, gbcLeft);
		}
		installAttributeEditor(insetPanel, gbcLeft, gbcRight);
	}

	public JComponent getLabel()
	{
		return label;
	}

	protected Object getModelValue()
	{
		return element.eGet(attribute);
	}

	protected abstract Object getCurrentValue();

	protected String getStringValue(Object value)
	{
		return value == null ? null : value.toString();
	}

	protected boolean areValuesEqual(Object value1, Object value2)
	{
		return value1 == null ? value2 == null : value1.equals(value2);
	}

	protected void trackLatestValue(Object newValue)
	{
	}

	public boolean isModified()
	{
		return !areValuesEqual(getModelValue(), getCurrentValue());
	}

	public void investigateChange()
	{
		colourLine();
	}

	protected void colourLine()
	{
		JComponent editor = getEditor();
		if (editor != null)
		{
			editor.setForeground(isModified() ? (conflict ? Color.RED : Color.BLUE) : Color.BLACK);
		}
	}

	public boolean hasFocus()
	{
		JComponent editor = getEditor();
		return editor != null && editor.hasFocus();
	}

	public Command formApplyCommand()
	{
		if (!isModified())
		{
			return null;
		}
		return new AbstractCommand("", "")
		{
			private static final long serialVersionUID = 1L;

			final Object oldValue = element.eGet(attribute);
			final Object newValue = getCurrentValue();

			public void execute(boolean isTop)
			{
				element.eSet(attribute, newValue);
			}

			public void unExecute()
			{
				element.eSet(attribute, oldValue);
			}
		};
	}
}
