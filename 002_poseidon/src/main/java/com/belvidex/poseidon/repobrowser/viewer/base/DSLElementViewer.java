package com.belvidex.poseidon.repobrowser.viewer.base;

import com.belvidex.poseidon.idraw.foundation.CompositeCommand;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repository.DSLHierarchyFinder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;

/**
 * Shows the attributes of an element as a form, one viewer per attribute. The constructor does not
 * install the viewers: installAttributeEditors does, once the subclass is built.
 */
public class DSLElementViewer
{
	protected Element element;
	protected Element subsidiary;
	protected JPanel insetPanel;
	protected List<DSLAttributeViewer> viewers = new ArrayList<DSLAttributeViewer>();

	public DSLElementViewer(Element element, Element subsidiary, JPanel insetPanel)
	{
		this.element = element;
		this.subsidiary = subsidiary;
		this.insetPanel = insetPanel;
	}

	public void installAttributeEditors(DSLAttributeModificationListener listener, boolean readonly, boolean attributes, boolean documentationOnly)
	{
		installAttributeEditors(element, listener, readonly, attributes, documentationOnly);
	}

	protected void installAttributeEditors(Element element, DSLAttributeModificationListener listener, boolean readonly, boolean attributes, boolean documentationOnly)
	{
		insetPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbcLeft = new GridBagConstraints();
		GridBagConstraints gbcRight = new GridBagConstraints();
		gbcRight.gridx = 1;
		gbcRight.fill = GridBagConstraints.HORIZONTAL;
		gbcRight.weightx = 1;
		if (!attributes)
		{
			return;
		}
		for (EClass cls : new DSLHierarchyFinder(element).findSortedHierarchy())
		{
			for (EAttribute attr : cls.getEAttributes())
			{
				if (!rejectAttribute(attr, documentationOnly))
				{
					DSLAttributeViewer viewer = makeAttributeViewer(element, attr, listener);
					viewers.add(viewer);
					viewer.installAttributeEditor(attr.getName(), "", insetPanel, gbcLeft, gbcRight, true);
					if (readonly)
					{
						viewer.getEditor().setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * @return true if the attribute is not shown: derived, transient or not changeable
	 */
	protected boolean rejectAttribute(EAttribute attr, boolean documentationOnly)
	{
		return attr.isDerived() || attr.isTransient() || !attr.isChangeable();
	}

	protected boolean checkReadOnly(EStructuralFeature feature)
	{
		return !feature.isChangeable() || feature.isDerived();
	}

	protected DSLAttributeViewer makeAttributeViewer(Element element, EStructuralFeature feature, DSLAttributeModificationListener listener)
	{
		return new DSLUnknownAttributeViewer(element, feature);
	}

	public void revert()
	{
		for (DSLAttributeViewer viewer : viewers)
		{
			viewer.revert();
		}
	}

	public void investigateChange()
	{
		for (DSLAttributeViewer viewer : viewers)
		{
			viewer.investigateChange();
		}
	}

	public boolean hasAnythingBeenModified()
	{
		for (DSLAttributeViewer viewer : viewers)
		{
			if (viewer.isModified())
			{
				return true;
			}
		}
		return false;
	}

	public boolean doTextEditorsHaveFocus()
	{
		for (DSLAttributeViewer viewer : viewers)
		{
			if (viewer.hasFocus())
			{
				return true;
			}
		}
		return false;
	}

	public CompositeCommand formApplyCommand()
	{
		CompositeCommand command = new CompositeCommand("", "");
		for (DSLAttributeViewer viewer : viewers)
		{
			command.addCommand(viewer.formApplyCommand());
		}
		return command;
	}

	public void setEnabled(boolean enabled)
	{
		for (DSLAttributeViewer viewer : viewers)
		{
			if (viewer.getEditor() != null)
			{
				viewer.getEditor().setEnabled(enabled);
			}
		}
	}
}
