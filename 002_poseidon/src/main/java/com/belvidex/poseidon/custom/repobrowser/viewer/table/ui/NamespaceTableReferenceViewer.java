package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.custom.repositorybase.CustomCommonRepositoryFunctions;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.BaseTableReferenceViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.util.NameElementComparator;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.util.NamedElementComboBoxRenderer;
import com.belvidex.poseidon.repositorybase.CommonRepositoryFunctions;
import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;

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
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Component;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Namespace;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Relationship;

/**
 * Property editor for an element's owning namespace. It offers a combo box of candidate owners,
 * and its command moves the element between owners.
 */
public class NamespaceTableReferenceViewer extends BaseTableReferenceViewer
{
	/**
	 * When true, initListModel puts a null entry into the list before sorting.
	 */
	protected boolean useNullValue = true;
	
	public NamespaceTableReferenceViewer(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener,
			boolean readOnly)
	{
		super(element, attribute, listener, readOnly);
	}
	
	public JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight)
	{
		/* editor is a JComboBox */
		editor = new JComboBox();
		// getComboBox casts editor, so editor must be assigned before this call.
		JComboBox comboBox = getComboBox();
		NamedElementComboBoxRenderer renderer = new NamedElementComboBoxRenderer();
		comboBox.setRenderer(renderer);
		setupComboBox(comboBox);
		editor.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
		/* if editing model root namespace then editor disabled */
		if ((element instanceof Model) && ("model".equals(CoreElementHelper.getUuid(element)))) 
		{
			editor.setEnabled(false);
		}
		else 
		{
			editor.setEnabled(!readOnly);
		}
		JScrollPane border = new JScrollPane(editor);
		// Swing also fires action events when setSelectedItem changes the selection, so revert and
		// trackLatestValue mark the page dirty as well.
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
		// Both row counters advance even though only the right column got a component, which keeps
		// the two columns aligned for the next editor.
		gbcLeft.gridy++;
		gbcRight.gridy++;
		return editor;
	}

	/**
	 * Rebuilds the choices in this order: the optional null entry, then every namespace that the
	 * element may be moved into, then a sort by name. Finally it selects the current owner.
	 */
	protected void initListModel(JComboBox comboBox)
	{
		DefaultComboBoxModel model = (DefaultComboBoxModel)comboBox.getModel();
		model.removeAllElements();
		List<Namespace> availableNamespaces = new ArrayList<Namespace>();
		if (useNullValue == true)
		{
			availableNamespaces.add(null);
		}

		/* Since namespaces are not under a common element, we need to pull out all the elements and filter out the 
		 * ones that are not suitable namespaces */
		SubjectRepositoryFacet repository = GlobalSubjectRepository.repository;
		List<Element> allElementsOfType = repository.findAllElementsOfType(Namespace.class, false);

		element.getOwnedElements();

		/* going through the elements and filter out relationships and operations */
		CustomCommonRepositoryFunctions common = (CustomCommonRepositoryFunctions) CommonRepositoryFunctions.getInstance();
		
		for (Element namespaceCandidate : allElementsOfType)
		{
			// Relationships and operations are namespaces too, but they are never offered as
			// owners.
			if ((namespaceCandidate instanceof Namespace) && !(namespaceCandidate instanceof Relationship)
					&& !(namespaceCandidate instanceof Operation))
			{
				/* Restrict the packages to be just one level. we do not allow changing the selected package
				 * to any of its childer */
				Namespace namespace = (Namespace)namespaceCandidate;
				if (namespaceCandidate instanceof Package && element instanceof Package)
				{
					// Package-into-package moves get this extra check. Other combinations skip it.
					boolean canChangeNamespaceToNewOne = common.canChangePackageNamespaceToNewPackage(namespace, (Package)element);
					if (canChangeNamespaceToNewOne == false)
					{
						continue;
					}
				}
				/* exclude the element itself, namespaces it cannot be moved into, and the backbone */
				if (namespace != element && common.canChangeElementNamespace(namespace, element) && 
					   (("backbone".equals(CoreElementHelper.getUuid(namespace))) == false))
				{
					availableNamespaces.add(namespace);
				}
			}
		}

		// The sort runs after the null entry is added, so where null lands depends on
		// NameElementComparator.
		Collections.sort(availableNamespaces, new NameElementComparator());
		for (Namespace namespace : availableNamespaces)
		{
			model.addElement(namespace);
		}

		Object modelValue = getModelValue();
		// The current owner is selected even when the filters above left it out of the list.
		model.setSelectedItem((Object)modelValue);
	}


	protected Object getCurrentValue()
	{
		JComboBox comboBox = getComboBox();
		Object selItem = comboBox.getSelectedItem();
		return selItem;
	}
	
	/**
	 * The model value is the namespace that owns the element. It is null for an element owned by no
	 * namespace (a bound of a property) or when there is no casted element.
	 */
	protected Object getModelValue()
	{
		NamedElement castedElement = getCastedElement();
		if (castedElement != null)
		{
			return castedElement.getNamespace();
		}
		else
		{
			return null;
		}
	}

	protected NamedElement getCastedElement()
	{
		// Throws ClassCastException if element is not a NamedElement.
		return (org.eclipse.uml2.uml.NamedElement)element;
	}
	
	
	/**
	 * Null-safe equality in which two nulls count as equal. The cast in getNamespaceValue throws
	 * for any non-Namespace value.
	 */
	protected boolean areValuesEqual(Object value1, Object value2)
	{
		Namespace namespaceValue1 = getNamespaceValue(value1);
		Namespace namespaceValue2 = getNamespaceValue(value2);
		if ((namespaceValue1 != null) && (namespaceValue2 != null))
		{
			return namespaceValue1.equals(namespaceValue2);
		}
		else if ((namespaceValue1 == null) && (namespaceValue2 == null))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private Namespace getNamespaceValue(Object value)
	{
		return (Namespace)value;
	}

	
	public void revert()
	{
		Namespace modelValue = (Namespace)getModelValue();
		getComboBox().setSelectedItem(modelValue);
		colourLine();
	}
	
	protected void trackLatestValue(Object newValue)
	{
		JComboBox comboBox = getComboBox();
		comboBox.setSelectedItem(newValue);
	}

	/** namespace commands could do with refactoring to avoid repetition, TODO */
	public Command formApplyCommand()
	{
		// Returns null when nothing changed, so callers must handle a null command.
		if (isModified() == false)
		{
			return null;
		}

		return new AbstractCommand("", "")
		{
			private static final long serialVersionUID = -5957468349795569227L;

			// Both owners are captured when the command is built, so later execute and unExecute
			// calls use this pair whatever the combo shows by then.
			private final Namespace oldValue = (Namespace)getModelValue();
			private final Namespace newValue = (Namespace)getCurrentValue();

			// Picks the most specific containment list. A package into a package uses child
			// packages, and a classifier into a component uses nested classifiers. All other moves
			// use owned members.
			public void execute(boolean isTop)
			{
				/***************************************************
				 * get element who is having his namespace changed *
				 ***************************************************/
				/* so move him into the owned members list of the other guy */
				NamedElement castedElement = getCastedElement();
				if ((castedElement instanceof Package) && (newValue instanceof Package))
				{
					((Package)newValue).getNestedPackages().add((Package)castedElement);
				}
				else if ((castedElement instanceof Classifier) && (newValue instanceof Component))
				{
					((Component)newValue).getNestedClassifiers().add((Classifier)castedElement);
				}
				else
				{
					CoreElementHelper.moveToNamespace(newValue, castedElement);
				}
			}

			public void unExecute()
			{
				NamedElement castedElement = getCastedElement();
				/* move him back into the old namespace */
				if ((castedElement instanceof Package) && (oldValue instanceof Package))
				{
					((Package)oldValue).getNestedPackages().add((Package)castedElement);
				}
				else if ((castedElement instanceof Classifier) && (oldValue instanceof Component))
				{
					((Component)oldValue).getNestedClassifiers().add((Classifier)castedElement);
				}
				CoreElementHelper.moveToNamespace(oldValue, castedElement);
			}


		};
	}

	
	/**
	 * Valid only after installAttributeEditor has assigned editor.
	 */
	private JComboBox getComboBox()
	{
		return (JComboBox)editor;
	}

}
