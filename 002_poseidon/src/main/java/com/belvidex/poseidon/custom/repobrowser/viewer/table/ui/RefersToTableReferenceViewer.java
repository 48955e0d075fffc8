/*
 * Edits which interaction an InteractionUse refers to, through a combo box listing the
 * interactions owned by the collaboration that encloses the use's own interaction.
 * installAttributeEditor creates the combo box and stores it in the inherited editor field, which
 * later methods cast back. initListModel fills the list and selects the current reference. A
 * selection change dirties the page through the listener, and formApplyCommand turns a differing
 * selection into an undoable command that sets or restores refersTo.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.BaseTableReferenceViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.util.NameElementComparator;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.util.NamedElementComboBoxRenderer;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Collaboration;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.InteractionUse;

public class RefersToTableReferenceViewer extends BaseTableReferenceViewer
{

	public RefersToTableReferenceViewer(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener,
			boolean readOnly)
	{
		super(element, attribute, listener, readOnly);
	}

	@Override
	public JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight)
	{
		/* editor is a JComboBox */
		editor = new JComboBox();
		// editor must be assigned first because getComboBox only casts that field.
		JComboBox comboBox = getComboBox();
		comboBox.setRenderer(new NamedElementComboBoxRenderer());
		setupComboBox(comboBox);
		editor.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
		editor.setEnabled(!readOnly);

		JScrollPane border = new JScrollPane(editor);
		// Every selection change marks the property page dirty and recolours the row.
		comboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				/* notify listener that an attribute has been modified
				 * this indicates to the page that the property page needs dirtying */
				listener.attributeModified();
				colourLine();
			}

		});
		insetPanel.add(border, gbcRight);
		// Both constraints move down one row so the next attribute editor is placed beneath this
		// one.
		gbcLeft.gridy++;
		gbcRight.gridy++;
		return editor;
	}

	@Override
	protected void initListModel(JComboBox comboBox)
	{
		DefaultComboBoxModel model = (DefaultComboBoxModel)comboBox.getModel();
		model.removeAllElements();
		List<Interaction> availableInteractions = new ArrayList<>();

		// The use's owner is cast to Interaction, and that interaction's owner to Collaboration.
		// An owner of another type fails the cast, and a null owner at either level leaves the
		// list empty.
		Interaction ownerIntercation = (Interaction)getCastedElement().getOwner();
		if (ownerIntercation != null)
		{
			Collaboration collaboration = (Collaboration)ownerIntercation.getOwner();

			/* offer the interactions owned by the enclosing collaboration */
			if (collaboration != null)
			{
				// Only undeleted behaviours that are interactions are offered, and no null entry
				// is added.
				List behaviours = CoreElementHelper.undeleted(collaboration.getOwnedBehaviors());
				for (Object object : behaviours)
				{
					if (object instanceof Interaction)
					{
						availableInteractions.add((Interaction)object);
					}
				}
			}
		}

		Collections.sort(availableInteractions, new NameElementComparator());
		for (Interaction interaction : availableInteractions)
		{
			model.addElement(interaction);
		}

		Object modelValue = getModelValue();
		// DefaultComboBoxModel accepts a selection that is not among its elements, so the current
		// reference still shows even when it is not one of the offered interactions.
		model.setSelectedItem((Object)modelValue);

	}

	protected Object getCurrentValue()
	{
		JComboBox comboBox = getComboBox();
		Object selItem = comboBox.getSelectedItem();
		return selItem;
	}

	protected Object getModelValue()
	{
		InteractionUse castedElement = getCastedElement();
		if (castedElement != null)
		{
			// The stored reference goes through CoreElementHelper.undeleted before it is compared
			// or shown.
			return CoreElementHelper.undeleted(castedElement.getRefersTo());
		}
		else
		{
			return null;
		}
	}

	protected InteractionUse getCastedElement()
	{
		return (InteractionUse)element;
	}

	/**
	 * Two nulls match, one null against an interaction does not, and otherwise equals decides.
	 */
	protected boolean areValuesEqual(Object value1, Object value2)
	{
		if ((value1 != null) && (value2 != null))
		{
			return value1.equals(value2);
		}
		else if ((value1 == null) && (value2 == null))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void revert()
	{
		Interaction modelValue = (Interaction)getModelValue();
		getComboBox().setSelectedItem(modelValue);
		colourLine();
	}

	@Override
	protected void trackLatestValue(Object newValue)
	{
		JComboBox comboBox = getComboBox();
		comboBox.setSelectedItem(newValue);
	}

	@Override
	public Command formApplyCommand()
	{
		// No command is produced when the selection matches the model value.
		if (isModified() == false)
		{
			return null;
		}
		return new AbstractCommand("", "") // $NON-NLS-1$ $NON-NLS-2$
		{
			private static final long serialVersionUID = -5957468349795569227L;
			// Both values are captured when the command is built, so later combo changes do not
			// alter what execute applies or unExecute restores.
			private final Interaction oldValue = (Interaction)getModelValue();
			private final Interaction newValue = (Interaction)getCurrentValue();

			@Override
			public void execute(boolean isTop)
			{
				InteractionUse castedElement = getCastedElement();
				castedElement.setRefersTo(newValue);
			}

			@Override
			public void unExecute()
			{
				InteractionUse castedElement = getCastedElement();
				castedElement.setRefersTo(oldValue);
			}

		};
	}

	private JComboBox getComboBox()
	{
		return (JComboBox)editor;
	}
}
