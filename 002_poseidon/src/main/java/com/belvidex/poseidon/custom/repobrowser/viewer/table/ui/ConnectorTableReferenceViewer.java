/*
 * Edits a message's role, stored on the first undeleted end of the message's connector. A combo
 * box lists a null entry, then the name-sorted attributes (inherited ones included) of the
 * classifier typing the lifeline covered by the message's send event. The model value is that
 * end's role, or null when there is no live connector or no undeleted end. Applying forms an
 * undoable command that sets the chosen role on that end and first creates the connector in the
 * message's interaction, or an end on it, when either is missing.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.BaseTableReferenceViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.util.NameElementComparator;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.util.NamedElementComboBoxRenderer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.ConnectableElement;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.ConnectorEnd;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;

/**
 * A table Attribute Viewer for the role of Message 
 */
public class ConnectorTableReferenceViewer extends BaseTableReferenceViewer
{

	public ConnectorTableReferenceViewer(Element element, EStructuralFeature attribute,
			DSLAttributeModificationListener listener, boolean readOnly)
	{
		super(element, attribute, listener, readOnly);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft,
			GridBagConstraints gbcRight)
	{
		// getComboBox casts this inherited field, so it must be assigned before the list is
		// filled.
		editor = new JComboBox();

		final Property modelValue = (Property) getModelValue();
		JComboBox comboBox = getComboBox();
		initAttributesModel(comboBox);
		comboBox.setRenderer(new NamedElementComboBoxRenderer(false));
		// The role is selected before the action listener is attached, so this initial selection
		// is not reported as a user modification.
		comboBox.setSelectedItem(modelValue);

		editor.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
		editor.setEnabled(!readOnly);

		JScrollPane pane = new JScrollPane(editor);

		comboBox.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Each user pick marks the attribute as modified before colourLine is called.
				listener.attributeModified();
				colourLine();
			}
		});

		insetPanel.add(pane, gbcRight);

		// Both constraints move down one row, so the next attribute editor added to the shared
		// panel lands below this one.
		gbcLeft.gridy++;
		gbcRight.gridy++;

		return editor;
	}
	
	/**
	 * populate the model for the combo box 
	 */
	@SuppressWarnings("unchecked")
	private void initAttributesModel(JComboBox comboBox)
	{
		DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();

		List<Property> availableAttributes = new ArrayList<Property>();
		// The null entry lets the user clear the role, and it stays first because the sorted
		// attributes are appended after it.
		availableAttributes.add(null);

		MessageOccurrenceSpecification activeEvent = getActiveEvent();
		if(activeEvent != null)
		{
			// Assumes the send event covers at least one element and that the first one is a
			// Lifeline.
			Lifeline lifeline = (Lifeline) activeEvent.getCovereds().get(0);
			ConnectableElement represents = lifeline.getRepresents();
			if(represents != null)
			{
				Type type = represents.getType();
				// With no represented element, or with a type that is not a Classifier, the list
				// holds only the null entry.
				if(type != null && type instanceof Classifier)
				{
					Classifier classifier = (Classifier) type;
					Set<Property> attributes = getInheritedAttributes(classifier);
					for (Property attribute : attributes)
					{
						availableAttributes.add(attribute);
					}
				}
			}
		}
		
		for (Property attribute : availableAttributes)
		{
			model.addElement(attribute);
		}
	}
	
	/**
	 * Returns all inherited attributes in a sorted manner using a set.
	 *
	 * @return Set
	 */
	private Set<Property> getInheritedAttributes(Classifier classifier)
	{
		// The TreeSet ordered by NameElementComparator sorts the result. It keeps only one of any
		// attributes the comparator ranks equal, so an attribute reached along several
		// generalization paths appears once.
		Set<Property> result = new TreeSet<Property>(new NameElementComparator());
		
		EList attributes = classifier.getAttributes();
		for (Object object : attributes)
		{
			Property property = (Property) object;
            // Deleted attributes are skipped at every level, because each recursive call repeats
            // this loop.
            if(!CoreElementHelper.isThisDeleted(property)) 
            {
				result.add(property);
            }
		}
		
		// Only generalizations are walked, not implemented interfaces; for example, C specializing
		// B, which specializes A, yields the undeleted attributes of C, B and A.
		EList generals = classifier.getGenerals();
		for (Object object : generals)
		{
			if(object instanceof Classifier)
			{
				Classifier general = (Classifier) object;
				Set<Property> inheritedAttributes = getInheritedAttributes(general);
				result.addAll(inheritedAttributes);
			}
		}
		
		return result;
	}

	@Override
	protected Object getCurrentValue()
	{
		return getComboBox().getSelectedItem();
	}
	
	@Override
	protected Object getModelValue()
	{
		Connector connector  = getCastedElement();
    	
    	if(connector != null)
    	{
            // Only undeleted ends count, and the first of them carries the role.
            List ends = CoreElementHelper.undeleted(connector.getEnds());
            if(ends.size() > 0)
        	{
            	ConnectorEnd connectorEnd = (ConnectorEnd) ends.get(0);
            	return CoreElementHelper.undeleted(connectorEnd.getRole());
        	}
    	}
		
		return null;
	}
	
	protected Connector getCastedElement()
	{
		Message message = (Message) element;
		Connector connector = message.getConnector();
		// A deleted connector is treated as absent, so getModelValue returns null and applying
		// creates a fresh connector.
		if (connector == null || CoreElementHelper.isThisDeleted(connector))
		{
			connector = null;
		}
		
		return connector;
	}
	
	protected MessageOccurrenceSpecification getActiveEvent()
    {
		Message message = (Message) element;
	    // The send event is cast to MessageOccurrenceSpecification; when it is null,
	    // initAttributesModel offers only the null entry.
	    MessageOccurrenceSpecification sendEvent = (MessageOccurrenceSpecification) message.getSendEvent();
	    return sendEvent;
    }
	
	@Override
	public Command formApplyCommand()
	{
		if(!isModified())
		{
			// No command is formed when the selection matches the model value.
			return null;
		}
		
		return new AbstractCommand("", "")
		{
			private static final long serialVersionUID = -5957468349795569227L;
			private final Property oldValue;
			{
				// The instance initializers run when the command is constructed, so the old and
				// new roles are snapshots taken at apply time.
				oldValue = (Property) getModelValue();
			}
			private final Property newValue;
			{
				newValue = (Property) getCurrentValue();
			}
			@Override
			public void execute(boolean isTop)
			{
				applyNewRole(newValue);
			}
			@Override
			public void unExecute()
			{
				applyNewRole(oldValue);
			}
			private void applyNewRole(Property newRole)
			{
				// The connector is looked up each time the command runs, so a connector created by
				// an earlier execute is reused on undo and redo.
				Connector connector = getCastedElement();
				if(connector == null)
				{
					Message message = (Message) element;
					Interaction interaction = (Interaction) message.getInteraction();
					// A new connector is created in the message's interaction, with null as its
					// name, and linked to the message; this requires the message to belong to an
					// Interaction.
					connector = interaction.createOwnedConnector(null);
					message.setConnector(connector);
				}
				List ends = CoreElementHelper.undeleted(connector.getEnds());
				ConnectorEnd connectorEnd = null;
				// The first undeleted end is reused; a new end is created only when the connector
				// has no undeleted end.
				if(ends.size() > 0)
	        	{
					connectorEnd = (ConnectorEnd) ends.get(0);
	        	}
				else
				{
					connectorEnd = (ConnectorEnd) connector.createEnd();
				}
				// Choosing the null entry sets the role to null but keeps the connector and end in
				// place.
				connectorEnd.setRole(newRole);
				
			}

		};
	}

	@Override
	protected boolean areValuesEqual(Object value1, Object value2)
	{
		// Two nulls count as equal and null never equals a non-null, so choosing the empty entry
		// when there is no role is not a change.
		if(value1 != null && value2 != null)
		{
			return value1.equals(value2);
		}
		if(value1 == null && value2 == null)
		{
			return true;
		}
		return false;
	}

	@Override
	public void revert()
	{
		// Reselects the role from the model, dropping the user's pending choice, then calls
		// colourLine.
		Property modelValue = (Property) getModelValue();
		getComboBox().setSelectedItem(modelValue);
		colourLine();
	}
	
	@Override
	protected void trackLatestValue(Object newValue)
	{
		// Only moves the selection to the given value; unlike revert, it does not call colourLine
		// here.
		getComboBox().setSelectedItem(newValue);	
	}

	protected JComboBox getComboBox()
	{
		return (JComboBox) this.editor;
	}
	
}
