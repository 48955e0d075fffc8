package com.belvidex.poseidon.repobrowser;

import com.belvidex.poseidon.deltaengine.errorchecking.ErrorRegister;
import com.belvidex.poseidon.dsl.J_DiagramHolder;
import com.belvidex.poseidon.easydock.EasyDock;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.jumble.packageview.base.PackageViewRegistryFacet;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;

import java.awt.event.MouseAdapter;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;

/**
 * The repository tree: a node per element, built from the start element down its containments.
 */
public abstract class TreeMediator
{
	protected static final Logger LOGGER = Logger.getLogger(TreeMediator.class);

	protected SubjectRepositoryFacet repository;
	protected ToolCoordinatorFacet coordinator;
	protected boolean outlineMode;
	protected Element start;
	protected Element parentNamespace;
	protected JPopupMenu parentPopup;
	protected JMenuItem[] items;
	protected DiagramOpenerFacet diagramOpener;
	protected ErrorRegister errors;
	protected Set<String> exclude;
	protected PackageViewRegistryFacet packageViewRegistryFacet;
	protected EasyDock desktop;
	protected JTree tree;
	protected DefaultTreeModel model;

	public TreeMediator(SubjectRepositoryFacet repository, ToolCoordinatorFacet coordinator, boolean outlineMode, Element start, JPopupMenu parentPopup, JMenuItem[] items, DiagramOpenerFacet diagramOpener, ErrorRegister errors, Set<String> exclude, PackageViewRegistryFacet packageViewRegistryFacet, EasyDock desktop)
	{
		this.repository = repository;
		this.coordinator = coordinator;
		this.outlineMode = outlineMode;
		this.start = start;
		this.parentPopup = parentPopup;
		this.items = items;
		this.diagramOpener = diagramOpener;
		this.errors = errors;
		this.exclude = exclude;
		this.packageViewRegistryFacet = packageViewRegistryFacet;
		this.desktop = desktop;
		this.model = new DefaultTreeModel(new DefaultMutableTreeNode());
		this.tree = new JTree(model);
	}

	public JTree getTree()
	{
		return tree;
	}

	public Object getRoot()
	{
		return model.getRoot();
	}

	public ToolCoordinatorFacet getCoordinator()
	{
		return coordinator;
	}

	public boolean isDebug()
	{
		return false;
	}

	protected abstract MouseAdapter createTreeMouseListener(SubjectRepositoryFacet repository, ToolCoordinatorFacet coordinator, JPopupMenu parentPopup, JMenuItem[] items, DiagramOpenerFacet diagramOpener, PackageViewRegistryFacet packageViewRegistryFacet);

	protected abstract void addShortcutToParentNamespace();

	protected abstract TreeNode makeNode(DefaultMutableTreeNode parent, Set<DefaultMutableTreeNode> siblingNodes, EStructuralFeature feature, Element element);

	protected abstract void createStructualFeatureNode(Element element, EStructuralFeature ref, DefaultMutableTreeNode elementNode, Set<DefaultMutableTreeNode> childNodes);

	protected abstract void addNestedContainedDiagrams(Element element, DefaultMutableTreeNode elementNode, Set<DefaultMutableTreeNode> childNodes);

	protected abstract boolean rejectElementFromTree(Element parent, Element child);

	protected DefaultMutableTreeNode findPossibleNodeInSiblings(Set<DefaultMutableTreeNode> siblingNodes, Element element, DefaultMutableTreeNode elementNode)
	{
		return elementNode;
	}

	protected DefaultMutableTreeNode createInitialNode(DefaultMutableTreeNode parent, EStructuralFeature feature, Element element, ShortCutType shortCut, int stereoHash)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new DSLTreeUserObject(element, shortCut));
		model.insertNodeInto(node, parent, parent.getChildCount());
		return node;
	}

	protected void adjustText(Element element, DefaultMutableTreeNode node, int stereoHash)
	{
	}

	protected void rebuildTreeForTheJDiagram(DefaultMutableTreeNode diagramNode, List<Element> elements)
	{
	}

	protected void makeNodeForStructuralFeature(Element element, DefaultMutableTreeNode elementNode, Set<DefaultMutableTreeNode> childNodes, EStructuralFeature feature)
	{
	}

	protected void addDirectlyContainedDiagrams(Element element, DefaultMutableTreeNode elementNode, Set<DefaultMutableTreeNode> childNodes, EStructuralFeature feature)
	{
	}

	protected void addContainedDiagrams(DefaultMutableTreeNode elementNode, Set<DefaultMutableTreeNode> childNodes, J_DiagramHolder diagramHolder)
	{
	}

	public void selectElement(Element element)
	{
	}

	public void tellListenersAboutElementDeletion()
	{
	}
}
