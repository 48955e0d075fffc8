package com.belvidex.poseidon.repobrowser;

import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.jumble.packageview.base.PackageViewRegistryFacet;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.uml2.uml.Element;

/**
 * The popup menu of a tree node: Delete, and Create for the metaclasses that TreeMenuHelper offers.
 */
public abstract class TreeMenuCreator
{
	protected PackageViewRegistryFacet packageViewRegistryFacet;
	protected TreeMediator mediator;

	public TreeMenuCreator(PackageViewRegistryFacet packageViewRegistryFacet, TreeMediator mediator)
	{
		this.packageViewRegistryFacet = packageViewRegistryFacet;
		this.mediator = mediator;
	}

	public JPopupMenu createMenu(ToolCoordinatorFacet coordinator, DefaultMutableTreeNode node)
	{
		return new JPopupMenu();
	}

	protected abstract AbstractAction makeDeleteAction(ToolCoordinatorFacet coordinator, SubjectRepositoryFacet repository, Element element);

	protected boolean isDeleteNotAllowed(SubjectRepositoryFacet repository, Element element)
	{
		return false;
	}

	protected boolean additionalRequirementsAreMet(Element element, EClass subclass)
	{
		return true;
	}
}
