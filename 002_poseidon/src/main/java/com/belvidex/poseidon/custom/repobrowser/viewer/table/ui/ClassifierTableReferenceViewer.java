/*
 * Edits the classifier of an InstanceSpecification through a combo box listing a null entry and
 * every Classifier returned by the global subject repository. The model value is the first
 * undeleted classifier. Applying builds an undoable command that replaces the element's whole
 * classifier list with the chosen classifier, or leaves it empty for the null entry. Old and new
 * values are captured when the command is formed, so execute and undo do not depend on later
 * changes to the combo or the model.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.BaseTableReferenceViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.util.NamedElementComboBoxRenderer;
import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.InstanceSpecification;

/**
 * A table Attribute Viewer for Classifier references on InstanceSpecification
 * diagram elements. Only the first classifier is shown and edited.
 * 
 * 
 */
public class ClassifierTableReferenceViewer extends BaseTableReferenceViewer
{

	public ClassifierTableReferenceViewer(Element element, EStructuralFeature attribute,
			DSLAttributeModificationListener listener, boolean readOnly)
	{
		super(element, attribute, listener, readOnly);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft,
			GridBagConstraints gbcRight)
	{
		// getComboBox casts this inherited field, so it must be assigned before setupComboBox
		// runs.
		editor = new JComboBox();

		JComboBox comboBox = getComboBox();
		setupComboBox(comboBox);
		
		comboBox.setRenderer(new NamedElementComboBoxRenderer());
		editor.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
		editor.setEnabled(!readOnly);

		JScrollPane pane = new JScrollPane(editor);

		// The listener is attached after setupComboBox, so any selection that setup makes is not
		// reported as a user edit.
		comboBox.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				listener.attributeModified();
				colourLine();
			}
		});

		insetPanel.add(pane, gbcRight);

		gbcLeft.gridy++;
		gbcRight.gridy++;

		return editor;
	}
	
	@Override
	protected void initListModel(JComboBox comboBox)
	{
		DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
		// Clearing first lets the list be rebuilt without duplicating entries. The null entry goes
		// first so that no classifier can be chosen.
		model.removeAllElements();
		
		model.addElement(null);
		
		SubjectRepositoryFacet repository = GlobalSubjectRepository.repository;
		List<Element> allElementsOfType = repository.findAllElementsOfType(Classifier.class, false);
		for (Element element : allElementsOfType)
		{
			// Keeps only Classifier instances, so the Classifier casts in getClassifierValue and
			// in the apply command succeed for every list entry.
			if(element instanceof Classifier)
			{
				model.addElement(element);
			}
		}
	}

	@Override
	protected Object getCurrentValue()
	{
		return getComboBox().getSelectedItem();
	}

	@Override
	protected boolean areValuesEqual(Object value1, Object value2)
	{
		// Both values go through a Classifier cast, so a non-null value of another type throws
		// ClassCastException. After that, two nulls are equal and null never equals a classifier.
		Classifier classifierValue1 = getClassifierValue(value1);
		Classifier classifierValue2 = getClassifierValue(value2);
		if(classifierValue1 != null && classifierValue2 != null)
		{
			return classifierValue1.equals(classifierValue2);
		}
		if(classifierValue1 == null && classifierValue2 == null)
		{
			return true;
		}
		return false;
	}

	private Classifier getClassifierValue(Object value)
	{
		return (Classifier) value;
	}

	@Override
	public void revert()
	{
		Element modelValue = (Element) getModelValue();
		getComboBox().setSelectedItem(modelValue);
		colourLine();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void trackLatestValue(Object newValue)
	{
		getComboBox().setSelectedItem(newValue);	
	}

	private JComboBox getComboBox()
	{
		return (JComboBox) this.editor;
	}

	@Override
	protected Object getModelValue()
	{
		InstanceSpecification castedElement = getCastedElement();
		// Deleted classifiers are skipped, so if the first classifier is deleted the next
		// undeleted one is reported, or null when none remain.
		List classifiers = CoreElementHelper.undeleted(castedElement.getClassifiers());
		if(classifiers != null && classifiers.size() > 0)
		{
			return classifiers.get(0);
		}
		else
		{
			return null;
		}
	}
	
	private InstanceSpecification getCastedElement()
	{
		return (InstanceSpecification) element;
	}

	@Override
	public Command formApplyCommand()
	{
		// No command is formed when the selection matches the model value.
		if(!isModified())
		{
			return null;
		}
		
		return new AbstractCommand("", "")
		{
			private static final long serialVersionUID = -5957468349795569227L;
			private final Classifier oldValue;
			{
				// The instance initializers run when the command is constructed, so the old and
				// new values are snapshots taken at apply time, not at execute time.
				oldValue = (Classifier) getModelValue();
			}
			private final Classifier newValue;
			{
				newValue = (Classifier) getCurrentValue();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void execute(boolean isTop)
			{
				InstanceSpecification castedElement = getCastedElement();
				EList classifiers = castedElement.getClassifiers();
				// Clearing removes every classifier, including deleted ones and any beyond the
				// first, before the single new one is added; for example, classifiers [A, B] with
				// C selected become [C].
				classifiers.clear();
				if(newValue != null)
				{
					classifiers.add(newValue);
				}
			}

			@Override
			public void unExecute()
			{
				InstanceSpecification castedElement = getCastedElement();
				EList classifiers = castedElement.getClassifiers();
				// Undo rebuilds the list from the captured old value alone, leaving it empty when
				// no undeleted classifier existed at apply time.
				classifiers.clear();
				if(oldValue != null)
				{
					classifiers.add(oldValue);
				}
			}

		};
	}
	
}
