package com.belvidex.poseidon.repobrowser.viewer.base;

import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;

/**
 * Common part of the attribute viewers: the label, the model value read through eGet, the
 * modified and conflict state and the colour of the label that shows it.
 */
public abstract class DSLAttributeViewerBase implements DSLAttributeViewer
{
	protected Element element;
	protected EStructuralFeature attribute;
	protected DSLAttributeModificationListener listener;
	/**
	 * Set when the model changed under a value the user had already edited.
	 */
	protected boolean conflict;

	protected JLabel label;

	private Object lastModelValue;
	private boolean lastModelValueKnown;

	public DSLAttributeViewerBase(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener)
	{
		this.element = element;
		this.attribute = attribute;
		this.listener = listener;
	}

	/**
	 * Creates the editor, puts it into the panel at gbcRight and moves both constraints on a row.
	 */
	protected abstract JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight);

	public void installAttributeEditor(String labelText, String toolTip, JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight, boolean includeLabel)
	{
		label = new JLabel(" " + labelText);
		label.setOpaque(true);
		label.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
		if (toolTip != null && toolTip.length() > 0)
		{
			label.setToolTipText(toolTip);
		}
		if (includeLabel)
		{
			insetPanel.add(label, gbcLeft);
		}
		installAttributeEditor(toolTip, insetPanel, gbcLeft, gbcRight, includeLabel);
	}

	public void installAttributeEditor(String toolTip, JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight, boolean includeLabel)
	{
		JComponent editor = installAttributeEditor(insetPanel, gbcLeft, gbcRight);
		if (editor != null && toolTip != null && toolTip.length() > 0)
		{
			editor.setToolTipText(toolTip);
		}
		rememberModelValue();
		colourLine();
	}

	protected Object getModelValue()
	{
		return element.eGet(attribute);
	}

	protected abstract Object getCurrentValue();

	protected abstract void trackLatestValue(Object newValue);

	/**
	 * A list gives its first entry, null gives null, anything else its text.
	 */
	protected String getStringValue(Object modelValue)
	{
		if (modelValue instanceof List)
		{
			List<?> values = (List<?>) modelValue;
			modelValue = values.isEmpty() ? null : values.get(0);
		}
		return modelValue == null ? null : modelValue.toString();
	}

	protected boolean areValuesEqual(Object value1, Object value2)
	{
		if (value1 == null)
		{
			return value2 == null;
		}
		return value1.equals(value2);
	}

	public boolean isModified()
	{
		return !areValuesEqual(getModelValue(), getCurrentValue());
	}

	private void rememberModelValue()
	{
		lastModelValue = getModelValue();
		lastModelValueKnown = true;
	}

	/**
	 * Looks at the model again: an unedited value follows the model, an edited one whose model value
	 * changed meanwhile is marked as a conflict.
	 */
	public void investigateChange()
	{
		Object modelValue = getModelValue();
		if (lastModelValueKnown && !areValuesEqual(lastModelValue, modelValue))
		{
			if (areValuesEqual(lastModelValue, getCurrentValue()))
			{
				trackLatestValue(modelValue);
			}
			else
			{
				conflict = true;
			}
		}
		rememberModelValue();
		colourLine();
	}

	/**
	 * Blue for an edited value, red for an edited value in conflict, black otherwise.
	 */
	protected void colourLine()
	{
		if (label == null)
		{
			return;
		}
		if (isModified())
		{
			label.setForeground(conflict ? Color.RED : Color.BLUE);
		}
		else
		{
			label.setForeground(Color.BLACK);
			conflict = false;
		}
		label.repaint();
	}

	/**
	 * Sets the edited value on the element; null when nothing was edited.
	 */
	public Command formApplyCommand()
	{
		if (!isModified())
		{
			return null;
		}
		return new AbstractCommand("", "")
		{
			private static final long serialVersionUID = 2216052480735937826L;

			final Object oldValue = getModelValue();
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

	public JComponent getLabel()
	{
		return label;
	}

	public boolean hasFocus()
	{
		JComponent editor = getEditor();
		return editor != null && editor.isFocusOwner();
	}
}
