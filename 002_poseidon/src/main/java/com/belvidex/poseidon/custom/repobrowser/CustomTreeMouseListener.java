/*
 * Subclasses TreeMouseListener with no behaviour of its own, so a custom repository tree gets the
 * base class's click handling under its own type.
 */
package com.belvidex.poseidon.custom.repobrowser;

import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.jumble.packageview.base.PackageViewRegistryFacet;
import com.belvidex.poseidon.repobrowser.DiagramOpenerFacet;
import com.belvidex.poseidon.repobrowser.TreeMediator;
import com.belvidex.poseidon.repobrowser.TreeMouseListener;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

/**
 * The mouse listener of the custom repository tree; it handles clicks as its base does.
 */
public class CustomTreeMouseListener extends TreeMouseListener {

	/**
	 * Takes the base constructor's arguments in the same order and passes each one through
	 * unchanged.
	 */
	public CustomTreeMouseListener(SubjectRepositoryFacet repository, ToolCoordinatorFacet coordinator, JPopupMenu parentPopup, JMenuItem[] items, DiagramOpenerFacet diagramOpener, PackageViewRegistryFacet packageViewRegistryFacet, JTree tree, TreeMediator treeMediator) {
		super(repository, coordinator, parentPopup, items, diagramOpener, packageViewRegistryFacet, tree, treeMediator);
	}
}
