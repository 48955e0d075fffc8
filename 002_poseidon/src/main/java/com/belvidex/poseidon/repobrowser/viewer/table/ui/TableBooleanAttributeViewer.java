/*
 * Edits a Boolean attribute in a table through a two-item combo, TRUE then FALSE, and shows it
 * through a label. getRenderer copies the combo's selection into the label. installAttributeEditor
 * replaces the combo, selects the model value and notifies the listener on changes. A double-click
 * flips the value.
 */
package com.belvidex.poseidon.repobrowser.viewer.table.ui;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLBooleanAttributeViewer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.eclipse.emf.ecore.EStructuralFeature;

public class TableBooleanAttributeViewer extends DSLBooleanAttributeViewer implements TableAttributeViewer
{

	/**
	 * Created in the constructor so getRenderer works before installation. installAttributeEditor
	 * replaces it, and the renderer then reads the new combo.
	 */
	@SuppressWarnings("unchecked")
	protected JComboBox combobox;

	protected JLabel rendrer;

	public TableBooleanAttributeViewer(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener, boolean readOnly)
	{
		super(element, attribute, listener, readOnly);
		this.combobox = new JComboBox();
		this.rendrer = new JLabel();
		rendrer.setOpaque(true);
		rendrer.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
	}

	@SuppressWarnings("unchecked")
	public JComponent getRenderer()
	{
		// A null selection, as with the empty combo before installation, shows as an empty label.
		rendrer.setText(combobox.getSelectedItem() == null ? "" : combobox.getSelectedItem().toString());
		return rendrer;
	}

	public JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight)
	{

		// The setEnabled override keeps the label's enabled state in step with the combo.
		this.combobox = new JComboBox()
		{
			private static final long serialVersionUID = 365597832702658510L;

			@Override
			public void setEnabled(boolean b)
			{
				if (!b && attribute != null)
				{
					String name = attribute.getName();
					if ("isReadOnly".equals(name))
					{
						// The combo of the "readOnly" attribute is never disabled
						return;
					}
				}
				super.setEnabled(b);
				rendrer.setEnabled(b);
			}
		};

		combobox.addMouseListener(createDoubleClickListener());
		combobox.setOpaque(true);

		DefaultComboBoxModel model = (DefaultComboBoxModel) combobox.getModel();
		model.addElement(Boolean.TRUE);
		model.addElement(Boolean.FALSE);
		// The model value is chosen by equals against the two Boolean items, so a null value
		// leaves nothing selected.
		combobox.setSelectedItem(this.getModelValue());

		// The combo is disabled before the action listener exists, so this setup raises no change
		// events.
		if (readOnly)
			combobox.setEnabled(false);

		combobox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Selections made while the combo is disabled, such as a programmatic revert, do
				// not report a modification. The line is recoloured in every case.
				if (combobox.isEnabled())
					listener.attributeModified();
				colourLine();
			}
		});

		insetPanel.add(this.combobox, gbcRight);
		gbcLeft.gridy++;
		gbcRight.gridy++;

		return this.combobox;

	}

	private MouseListener createDoubleClickListener()
	{
		MouseListener listener = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					int selectedIndex = combobox.getSelectedIndex();
					// Index 0 (TRUE) becomes 1 (FALSE), and any other index, including -1 for no
					// selection, becomes 0. The change fires the action listener above.
					combobox.setSelectedIndex(selectedIndex == 0 ? 1 : 0);
				}
			}
		};

		return listener;
	}

	protected Object getCurrentValue()
	{
		return this.combobox.getSelectedItem();
	}

	protected void trackLatestValue(Object newValue)
	{
		this.combobox.setSelectedItem(newValue);
	}

	@SuppressWarnings("unchecked")
	protected boolean areValuesEqual(Object value1, Object value2)
	{
		if (value1 == null)
			return value2 == null;
		else
			return value1.equals(value2);
	}

	public JComponent getEditor()
	{
		return this.combobox;
	}

	/**
	 * Restores the model value and recolours the line. No modification is reported here because
	 * the action listener notifies only while the combo is enabled.
	 */
	public void revert()
	{
		combobox.setSelectedItem(this.getModelValue());
		this.colourLine();
	}

}
