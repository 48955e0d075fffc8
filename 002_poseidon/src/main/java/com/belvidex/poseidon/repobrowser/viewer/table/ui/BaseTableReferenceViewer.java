/*
 * Shows a reference feature in a table as text. installAttributeEditor builds a disabled text
 * field holding the referenced element's name, or several names separated by spaces. The base
 * class compares and tracks values through the string overrides here. setupComboBox and
 * initListModel are helpers for combo-based subclasses: the first resizes the popup on open and
 * seeds the current value, and the second refills the items each time the popup opens.
 */
package com.belvidex.poseidon.repobrowser.viewer.table.ui;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLAttributeViewerBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.util.List;

import javax.accessibility.Accessible;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

import org.eclipse.emf.ecore.EStructuralFeature;

public class BaseTableReferenceViewer extends DSLAttributeViewerBase implements TableAttributeViewer
{
	/**
	 * Set only by installAttributeEditor. getCurrentValue and trackLatestValue cast it to
	 * JTextField, so they need that call first.
	 */
	protected JComponent editor;

	protected boolean readOnly;

	@SuppressWarnings("unchecked")
	public BaseTableReferenceViewer(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener, boolean readOnly)
	{
		super(element, attribute, listener);
		this.readOnly = readOnly;
	}

	@SuppressWarnings("unchecked")
	@Override
	public JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight)
	{
		String advancedModelValue = (String) getModelValue();
		editor = new JTextField(advancedModelValue);
		editor.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
		// Disabled, so the field only displays the value and is not edited here.
		editor.setEnabled(false);

		// Only the scroll pane goes into the right-hand cell. Both gridy counters still advance so
		// later rows stay aligned.
		JScrollPane border = new JScrollPane(editor);
		insetPanel.add(border, gbcRight);
		gbcLeft.gridy++;
		gbcRight.gridy++;

		return editor;
	}

	@Override
	protected Object getCurrentValue()
	{
		return ((JTextField) editor).getText();
	}

	/**
	 * Turns the raw reference, whether an element, a list of elements or another object, into its
	 * display string.
	 */
	@Override
	protected Object getModelValue()
	{
		Object modelValue = super.getModelValue();
		return getStringValue(modelValue);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean areValuesEqual(Object value1, Object value2)
	{
		String string1 = getStringValue(value1);
		String string2 = getStringValue(value2);

		// null and "" count as equal, so an unset reference matches an empty field. For example,
		// (null, "") gives true, and ("A", "A ") gives false.
		if ((string1 == null && "".equals(string2)) || (string2 == null && "".equals(string1)) || (string1 == null && string2 == null))
			return true;
		else
			return string1 != null && string1.equals(string2);
	}

	@Override
	protected void trackLatestValue(Object newValue)
	{
		((JTextField) editor).setText((String) newValue);
	}

	public JComponent getEditor()
	{
		return editor;
	}

	@Override
	public void revert()
	{
	}

	public JComponent getRenderer()
	{
		return getEditor();
	}

	/**
	 * For a list of elements named "A" and "B", this returns "A B " with a trailing space. List
	 * items that are not NamedElements are skipped, null gives "", and any other object gives its
	 * toString.
	 */
	@SuppressWarnings("unchecked")
	protected String getStringValue(Object modelValue)
	{
		String stringValue = "";
		if (modelValue instanceof NamedElement)
		{
			stringValue = ((NamedElement) modelValue).getName();
		} else if (modelValue instanceof List)
		{
			List<Object> values = (List) modelValue;
			StringBuffer buffer = new StringBuffer();
			for (Object value : values)
			{
				if (value instanceof NamedElement)
				{
					buffer.append(((NamedElement) value).getName());
					buffer.append(" ");
				}
			}
			stringValue = buffer.toString();
		} else if (modelValue != null)
		{
			stringValue = modelValue.toString();
		}

		return stringValue;
	}

	protected void setupComboBox(final JComboBox comboBox)
	{
		FontMetrics fontMetrics = comboBox.getFontMetrics(comboBox.getFont());
		final int fontHeight = fontMetrics.getHeight();

		PopupMenuListener popupMenuListener = new PopupMenuListener()
		{
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				JComboBox source = (JComboBox) e.getSource();
				// The items are refilled on each opening, before the popup is measured, so the
				// size reflects the current list.
				initListModel(source);
				ComboBoxUI ui = source.getUI();
				// With the basic Swing combo UI, accessible child 0 is the popup.
				Accessible accessibleChild = ui.getAccessibleChild(source, 0);
				if (accessibleChild instanceof BasicComboPopup)
				{
					BasicComboPopup basicComboPopup = (BasicComboPopup) accessibleChild;
					Component component = basicComboPopup.getComponent(0);
					if (component instanceof JScrollPane)
					{
						JScrollPane scrollPane = (JScrollPane) component;

						Dimension preferredSize = basicComboPopup.getPreferredSize();
						ComboBoxModel model = source.getModel();
						int modelSize = model.getSize();
						Border border = basicComboPopup.getBorder();
						// Without a LineBorder, 2 is assumed as the combined top and bottom border
						// height. With a LineBorder, its thickness is doubled.
						int borderHeight = 2;
						if (border instanceof LineBorder)
						{
							LineBorder lineBorder = (LineBorder) border;
							borderHeight = lineBorder.getThickness();
							borderHeight *= 2;
						}
						// For example, a font height of 15, a maximum row count of 8 and a
						// LineBorder of thickness 1 give 15*8+2 = 122. The popup only grows, and
						// only when the list has more than one item.
						int newHeight = fontHeight * source.getMaximumRowCount() + borderHeight;
						if (preferredSize.height < newHeight && modelSize > 1)
						{
							Dimension newDimension = new Dimension(preferredSize.width, newHeight);
							basicComboPopup.setPreferredSize(newDimension);
							scrollPane.setMaximumSize(newDimension);
						}
					}
				}
			}
		};
		comboBox.addPopupMenuListener(popupMenuListener);

		Element modelValue = (Element) getModelValue();
		DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
		// The current value is added only to an empty model, so items a subclass already placed
		// there are kept.
		if (model.getSize() == 0)
			model.addElement(modelValue);

		comboBox.setSelectedItem(modelValue);
	}


	/**
	 * Empty by default. Subclasses fill the combo's items here.
	 */
	protected void initListModel(JComboBox comboBox)
	{

	}

}
