/*
 * Lets the user pick the Operation of a message event from a combo box. The list holds a null
 * entry, then the name-sorted operations of the classifier that types the lifeline covered by the
 * active event, including operations from implemented interfaces and general classifiers.
 * Subclasses supply the active event, the model value and the apply command, while this class
 * reads the current value back from the combo selection. Each user change notifies the attribute
 * modification listener first and then, if one is connected, the operation change listener, before
 * colourLine is called.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import com.belvidex.poseidon.repositorybase.CoreElementHelper;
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
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Type;

/**
 * Base viewer for Message Event diagram elements, such as *MessageOperation 
 * diagram elements. 
 */
public abstract class BaseMessageEventViewer extends BaseTableReferenceViewer
{

	/**
	 * Optional second listener set through connectOperationChangeListener; while it is null,
	 * selection changes reach only the attribute modification listener.
	 */
	protected OperationChangeListener operationChangeListener;
	
	public BaseMessageEventViewer(Element element, EStructuralFeature attribute,
			DSLAttributeModificationListener listener, boolean readOnly)
	{
		super(element, attribute, listener, readOnly);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft,
			GridBagConstraints gbcRight)
	{
		// getComboBox casts this inherited field, so it must be assigned before the list is filled
		// or any value is read.
		editor = new JComboBox();

		final Operation modelValue = (Operation) getModelValue();
		JComboBox comboBox = getComboBox();
		initOperationsModel(comboBox);
		comboBox.setRenderer(new NamedElementComboBoxRenderer(false));
		// The model value is selected before the action listener is attached, so this initial
		// selection is not reported as a user modification.
		comboBox.setSelectedItem(modelValue);

		editor.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
		editor.setEnabled(!readOnly);

		JScrollPane pane = new JScrollPane(editor);

		comboBox.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The generic listener is told first; the operation listener then receives the
				// selected Operation, which is null when the empty first entry is picked.
				listener.attributeModified();
				if (operationChangeListener != null)
				{
					Operation newOperation = (Operation) getCurrentValue();
					operationChangeListener.operationChanged(newOperation);
				}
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
	private void initOperationsModel(JComboBox comboBox)
	{
		DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();

		List<Operation> availableOperations = new ArrayList<Operation>();
		// The null entry lets the user choose no operation, and it stays at index 0 because the
		// sorted operations are appended after it.
		availableOperations.add(null);

		MessageOccurrenceSpecification activeEvent = getActiveEvent();
		if(activeEvent != null)
		{
			// Assumes the active event covers at least one element and that the first one is a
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
					Set<Operation> operations = getInheritedOperations(classifier);
					for (Operation operation : operations)
					{
						availableOperations.add(operation);
					}
				}
			}
		}
		
		for (Operation operation : availableOperations)
		{
			model.addElement(operation);
		}
	}
	
	/**
	 * Returns all inherited operations inherited from Interfaces and generalizations 
	 * in a sorted manner using a set.
	 *
	 * @return Set<Operation>
	 */
	private Set<Operation> getInheritedOperations(Classifier classifier)
	{
		// The TreeSet ordered by NameElementComparator sorts the result. It keeps only one of any
		// operations the comparator ranks equal, so an operation reached along several inheritance
		// paths appears once.
		Set<Operation> result = new TreeSet<Operation>(new NameElementComparator());
		
		EList operations = classifier.getOperations();
		for (Object object : operations)
		{
			Operation operation = (Operation) object;
            // Deleted operations are skipped at every level, because each recursive call repeats
            // this loop for the interface or general it visits.
            if(!CoreElementHelper.isThisDeleted(operation)) 
            {
				result.add(operation);
            }
		}
		
		if(classifier instanceof org.eclipse.uml2.uml.Class)
		{
			org.eclipse.uml2.uml.Class cls = (org.eclipse.uml2.uml.Class) classifier;
			EList implementedInterfaces = cls.getImplementedInterfaces();
			for (Object object : implementedInterfaces)
			{
				if(object instanceof Interface)
				{
					Interface face = (Interface) object;
					Set<Operation> inheritedOperations = getInheritedOperations(face);
					result.addAll(inheritedOperations);
				}
			}
		}
		
		EList generals = classifier.getGenerals();
		for (Object object : generals)
		{
			if(object instanceof Classifier)
			{
				Classifier general = (Classifier) object;
				Set<Operation> inheritedOperations = getInheritedOperations(general);
				result.addAll(inheritedOperations);
			}
		}
		
		return result;
	}

	public void connectOperationChangeListener(OperationChangeListener listener)
	{
		// Only one operation listener is held, so a later call replaces the earlier one.
		this.operationChangeListener = listener;
	}

	@Override
	protected Object getCurrentValue()
	{
		// The current value is whatever the combo shows, which may be the null entry, rather than
		// the model value.
		return getComboBox().getSelectedItem();
	}
	
	/**
	 * returns the Operation for the receiving *MessageOperationEvent 
	 */
	@Override
	protected abstract Object getModelValue();
	
	/**
	 * returns the active event of the MessageOperationEvent 
	 */
	abstract protected MessageOccurrenceSpecification getActiveEvent();
	
	/**
	 * returns the relative *MessageOperationEvent of the active *MessageOperationEvent 
	 */
	abstract protected MessageOccurrenceSpecification getRelativeMessage();
	
	/**
	 * Overridden for equality 
	 */
	@Override
	protected boolean areValuesEqual(Object value1, Object value2)
	{
		// Two nulls count as equal and null never equals a non-null, so choosing the empty entry
		// when the model has no operation is not a change.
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
		// Reselects the operation from the model, dropping the user's pending choice, then calls
		// colourLine.
		Operation modelValue = (Operation) getModelValue();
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
	
	@Override
	abstract public Command formApplyCommand();

	protected JComboBox getComboBox()
	{
		return (JComboBox) this.editor;
	}

}
