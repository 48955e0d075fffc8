package com.belvidex.poseidon.repobrowser.viewer.base;

import com.belvidex.poseidon.idraw.foundation.CompositeCommand;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.table.TableViewerFactory;
import com.belvidex.poseidon.repository.DSLHierarchyFinder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;

/**
 * Shows the attributes of an element as a form of labels and editors in the inset panel, one
 * viewer per feature. The editors are made by install, not by the constructor, so that subclasses
 * can set up their own fields first.
 */
public class DSLElementViewer
{
	protected Element element;
	protected Element subsidiary;
	protected JPanel insetPanel;
	protected List<DSLAttributeViewer> viewers = new ArrayList<DSLAttributeViewer>();

	/**
	 * Whether each editor was enabled once installed, which setEnabled(true) restores.
	 */
	private Map<DSLAttributeViewer, Boolean> enabledEditors = new HashMap<DSLAttributeViewer, Boolean>();

	public DSLElementViewer(Element element, Element subsidiary, JPanel insetPanel)
	{
		this.element = element;
		this.subsidiary = subsidiary;
		this.insetPanel = insetPanel;
	}

	/**
	 * Builds the editors of the element into the inset panel.
	 */
	public void install(DSLAttributeModificationListener listener, boolean readonly, boolean attributes, boolean documentationOnly)
	{
		installAttributeEditors(element, listener, readonly, attributes, documentationOnly);
		for (DSLAttributeViewer viewer : viewers)
		{
			JComponent editor = viewer.getEditor();
			enabledEditors.put(viewer, editor != null && editor.isEnabled());
		}
	}

	protected void installAttributeEditors(Element element, DSLAttributeModificationListener listener, boolean readonly, boolean attributes, boolean documentationOnly)
	{
		insetPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbcLeft = new GridBagConstraints();
		gbcLeft.gridx = 0;
		gbcLeft.gridy = 0;
		gbcLeft.anchor = GridBagConstraints.WEST;
		GridBagConstraints gbcRight = new GridBagConstraints();
		gbcRight.gridx = 1;
		gbcRight.gridy = 0;
		gbcRight.weightx = 1;
		gbcRight.fill = GridBagConstraints.HORIZONTAL;

		if (!attributes)
		{
			return;
		}
		for (EClass cls : new DSLHierarchyFinder(element).findSortedHierarchy())
		{
			for (EAttribute attr : cls.getEAttributes())
			{
				if (rejectAttribute(attr, documentationOnly))
				{
					continue;
				}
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

	/**
	 * Derived, transient and unchangeable attributes are left out; the documentation view shows
	 * only the body.
	 */
	protected boolean rejectAttribute(EAttribute attr, boolean documentationOnly)
	{
		if (attr.isDerived() || attr.isTransient() || !attr.isChangeable())
		{
			return true;
		}
		return documentationOnly && !"body".equals(attr.getName());
	}

	/**
	 * References are written by their own viewers' commands, so only an attribute can be read-only
	 * by its EMF definition.
	 */
	protected boolean checkReadOnly(EStructuralFeature feature)
	{
		return (feature instanceof EAttribute) && (!feature.isChangeable() || feature.isDerived());
	}

	protected DSLAttributeViewer makeAttributeViewer(Element element, EStructuralFeature feature, DSLAttributeModificationListener listener)
	{
		return TableViewerFactory.getInstance().makeAttributeViewer(element, feature, listener, checkReadOnly(feature));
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

	/**
	 * @return one command with the edits of all viewers, or null when nothing was edited
	 */
	public CompositeCommand formApplyCommand()
	{
		CompositeCommand command = new CompositeCommand("", "");
		for (DSLAttributeViewer viewer : viewers)
		{
			command.addCommand(viewer.formApplyCommand());
		}
		return command.isEmpty() ? null : command;
	}

	/**
	 * Disables every editor, or gives each back the state it was installed with.
	 */
	public void setEnabled(boolean enabled)
	{
		for (DSLAttributeViewer viewer : viewers)
		{
			JComponent editor = viewer.getEditor();
			if (editor != null)
			{
				Boolean installed = enabledEditors.get(viewer);
				editor.setEnabled(enabled && (installed == null || installed.booleanValue()));
			}
		}
	}
}
