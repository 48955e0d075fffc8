package com.belvidex.poseidon.repobrowser;

import com.belvidex.poseidon.custom.repobrowser.CustomTreeTransferHandler;
import com.belvidex.poseidon.deltaengine.errorchecking.ErrorRegister;
import com.belvidex.poseidon.dsl.DSLPackage;
import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.dsl.J_DiagramHolder;
import com.belvidex.poseidon.easydock.EasyDock;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.jumble.packageview.base.PackageViewRegistryFacet;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DropMode;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Stereotype;

/**
 * The repository tree: one node per element, found through the containment references of its
 * owner, starting at the start element. The subclass decides which nodes are made
 * (makeNode), which elements are hidden (rejectElementFromTree) and which packages are shown as
 * shortcuts; double-clicking a shortcut makes its package the start. The tree is rebuilt, reusing
 * its nodes, whenever the model changes.
 */
public abstract class TreeMediator
{
	protected static final Logger LOGGER = Logger.getLogger(TreeMediator.class);

	protected SubjectRepositoryFacet repository;
	protected ToolCoordinatorFacet coordinator;
	protected boolean outlineMode;
	protected Element start;
	/**
	 * The owner of a package start, shown as the UP shortcut.
	 */
	protected Element parentNamespace;
	protected Set<String> exclude;
	protected DiagramOpenerFacet diagramOpener;
	protected ErrorRegister errors;
	protected PackageViewRegistryFacet packageViewRegistryFacet;
	protected EasyDock desktop;

	protected JTree tree;
	protected DefaultTreeModel model;

	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private boolean refreshPending;
	private Notifier observed;
	private EContentAdapter modelAdapter = new EContentAdapter()
	{
		public void notifyChanged(Notification notification)
		{
			super.notifyChanged(notification);
			if (!notification.isTouch())
			{
				refreshLater();
			}
		}
	};

	public TreeMediator(SubjectRepositoryFacet repository, ToolCoordinatorFacet coordinator, boolean outlineMode, Element start, JPopupMenu parentPopup, JMenuItem[] items, DiagramOpenerFacet diagramOpener, ErrorRegister errors, Set<String> exclude, PackageViewRegistryFacet packageViewRegistryFacet, EasyDock desktop)
	{
		this.repository = repository;
		this.coordinator = coordinator;
		this.outlineMode = outlineMode;
		this.diagramOpener = diagramOpener;
		this.errors = errors;
		this.exclude = (exclude != null) ? exclude : new HashSet<String>();
		this.packageViewRegistryFacet = packageViewRegistryFacet;
		this.desktop = desktop;

		model = new DefaultTreeModel(new DefaultMutableTreeNode());
		tree = new JTree(model);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new DSLTreeCellRenderer());
		tree.addMouseListener(createTreeMouseListener(repository, coordinator, parentPopup, items == null ? new JMenuItem[0] : items, diagramOpener, packageViewRegistryFacet));
		tree.addMouseListener(new ShortCutListener());
		tree.setDragEnabled(true);
		// the drop target is the node under the pointer, which becomes the selection
		tree.setDropMode(DropMode.USE_SELECTION);
		tree.setTransferHandler(new CustomTreeTransferHandler(this));

		setStart(start);
	}

	protected abstract MouseAdapter createTreeMouseListener(SubjectRepositoryFacet repository, ToolCoordinatorFacet coordinator, JPopupMenu parentPopup, JMenuItem[] items, DiagramOpenerFacet diagramOpener, PackageViewRegistryFacet packageViewRegistryFacet);

	protected abstract void addShortcutToParentNamespace();

	protected abstract TreeNode makeNode(DefaultMutableTreeNode parent, Set<DefaultMutableTreeNode> siblingNodes, EStructuralFeature feature, Element element);

	protected abstract void createStructualFeatureNode(Element element, EStructuralFeature ref, DefaultMutableTreeNode elementNode, Set<DefaultMutableTreeNode> childNodes);

	protected abstract boolean rejectElementFromTree(Element parent, Element child);

	/**
	 * Diagrams nested deeper than the element itself; none by default.
	 */
	protected void addNestedContainedDiagrams(Element element, DefaultMutableTreeNode elementNode, Set<DefaultMutableTreeNode> childNodes)
	{
	}

	/**
	 * Shows the tree from another element, with a fresh root node.
	 */
	public void setStart(Element newStart)
	{
		start = newStart;
		parentNamespace = null;
		model.setRoot(new DefaultMutableTreeNode(new DSLTreeUserObject(start, ShortCutType.NONE, 0)));
		observe(start);
		addShortcutToParentNamespace();
		refresh();
		tree.expandRow(0);
	}

	public Element getStart()
	{
		return start;
	}

	/**
	 * Rebuilds the tree from the start element, reusing the nodes of elements still shown.
	 */
	public void refresh()
	{
		refreshPending = false;
		if (start != null)
		{
			makeNode(null, new HashSet<DefaultMutableTreeNode>(Collections.singleton((DefaultMutableTreeNode) getRoot())), null, start);
		}
	}

	private void refreshLater()
	{
		if (!refreshPending)
		{
			refreshPending = true;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (refreshPending)
					{
						refresh();
					}
				}
			});
		}
	}

	/**
	 * Watches every change below the start's top container (its whole resource set, if it has one).
	 */
	private void observe(Element element)
	{
		Notifier target = null;
		if (element != null)
		{
			EObject root = EcoreUtil.getRootContainer(element);
			target = root;
			if (root.eResource() != null)
			{
				target = (root.eResource().getResourceSet() != null) ? root.eResource().getResourceSet() : root.eResource();
			}
		}
		if (target != observed)
		{
			dispose();
			if (target != null)
			{
				target.eAdapters().add(modelAdapter);
			}
			observed = target;
		}
	}

	/**
	 * Stops watching the model.
	 */
	public void dispose()
	{
		if (observed != null)
		{
			observed.eAdapters().remove(modelAdapter);
			observed = null;
		}
	}

	public TreeNode getRoot()
	{
		return (TreeNode) model.getRoot();
	}

	public JTree getTree()
	{
		return tree;
	}

	public ToolCoordinatorFacet getCoordinator()
	{
		return coordinator;
	}

	public SubjectRepositoryFacet getRepository()
	{
		return repository;
	}

	protected boolean isDebug()
	{
		return LOGGER.isDebugEnabled();
	}

	/**
	 * Takes the node of the element out of the siblings, which are the leftover nodes of a rebuild,
	 * and returns it; returns elementNode when there is none.
	 */
	protected DefaultMutableTreeNode findPossibleNodeInSiblings(Set<DefaultMutableTreeNode> siblingNodes, Element element, DefaultMutableTreeNode elementNode)
	{
		if (siblingNodes != null)
		{
			for (Iterator<DefaultMutableTreeNode> iterator = siblingNodes.iterator(); iterator.hasNext();)
			{
				DefaultMutableTreeNode node = iterator.next();
				if (((DSLTreeUserObject) node.getUserObject()).getElement() == element)
				{
					iterator.remove();
					return node;
				}
			}
		}
		return elementNode;
	}

	/**
	 * A new node for the element under parent: the UP shortcut goes first, any other node last.
	 */
	protected DefaultMutableTreeNode createInitialNode(DefaultMutableTreeNode parent, EStructuralFeature feature, Element element, ShortCutType shortCut, int stereoHash)
	{
		DSLTreeUserObject userObject = new DSLTreeUserObject(element, shortCut, stereoHash);
		userObject.setText(makeText(element, shortCut));
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(userObject);
		if (parent != null)
		{
			model.insertNodeInto(node, parent, (shortCut == ShortCutType.UP) ? 0 : parent.getChildCount());
		}
		return node;
	}

	/**
	 * Puts the element's current label on the node.
	 */
	protected void adjustText(Element element, DefaultMutableTreeNode node, int stereoHash)
	{
		DSLTreeUserObject userObject = (DSLTreeUserObject) node.getUserObject();
		String text = makeText(element, userObject.getShortCutType());
		if (!text.equals(userObject.getText()) || stereoHash != userObject.getStereoHash())
		{
			userObject.setText(text);
			userObject.setStereoHash(stereoHash);
			model.nodeChanged(node);
		}
	}

	/**
	 * The name, or the metaclass in brackets for an unnamed element; applied stereotypes go first,
	 * and the UP shortcut starts with "..".
	 */
	protected String makeText(Element element, ShortCutType shortCut)
	{
		if (element == null)
		{
			return "";
		}
		String name = (element instanceof NamedElement) ? ((NamedElement) element).getName() : null;
		name = (element instanceof J_Diagram) ? ((J_Diagram) element).getName() : name;
		String text = (name == null || name.length() == 0) ? "[" + element.eClass().getName() + "]" : name;
		if (!(element instanceof Stereotype))
		{
			for (Stereotype stereotype : element.getAppliedStereotypes())
			{
				text = "\u00ab" + stereotype.getName() + "\u00bb " + text;
			}
		}
		return (shortCut == ShortCutType.UP) ? ".. " + text : text;
	}

	/**
	 * Makes or reuses the nodes of the elements held by one reference of the element; deleted and
	 * rejected elements get none.
	 */
	protected void makeNodeForStructuralFeature(Element element, DefaultMutableTreeNode elementNode, Set<DefaultMutableTreeNode> childNodes, EStructuralFeature ref)
	{
		for (Element child : getChildren(element, ref))
		{
			if (!isDeleted(child) && !rejectElementFromTree(element, child))
			{
				makeNode(elementNode, childNodes, ref, child);
			}
		}
	}

	private List<Element> getChildren(Element element, EStructuralFeature ref)
	{
		List<Element> children = new ArrayList<Element>();
		// the diagram holder is kept in an annotation of the element, not in a feature of its metaclass
		Object value = (ref == DSLPackage.Literals.CORE_ELEMENT__JDIAGRAM_HOLDER) ? DSLPackage.getDiagramHolder(element) : element.eGet(ref);
		Iterable<?> values = (value instanceof List) ? new ArrayList<Object>((List<?>) value) : Collections.singletonList(value);
		for (Object child : values)
		{
			if (child instanceof Element)
			{
				children.add((Element) child);
			}
		}
		return children;
	}

	/**
	 * Nodes for the elements shown on a diagram, reusing the nodes already under it.
	 */
	protected void rebuildTreeForTheJDiagram(DefaultMutableTreeNode node, List<Element> elements)
	{
		Set<DefaultMutableTreeNode> existing = new HashSet<DefaultMutableTreeNode>();
		for (int index = 0; index < node.getChildCount(); index++)
		{
			existing.add((DefaultMutableTreeNode) node.getChildAt(index));
		}
		for (Element element : elements)
		{
			if (!isDeleted(element))
			{
				makeNode(node, existing, null, element);
			}
		}
		// the nodes of deleted elements are left to the caller, which removes them
		for (DefaultMutableTreeNode leftover : existing)
		{
			if (!isDeleted(((DSLTreeUserObject) leftover.getUserObject()).getElement()))
			{
				model.removeNodeFromParent(leftover);
			}
		}
	}

	/**
	 * The diagrams that the reference of the element holds.
	 */
	protected void addDirectlyContainedDiagrams(Element element, DefaultMutableTreeNode elementNode, Set<DefaultMutableTreeNode> childNodes, EStructuralFeature ref)
	{
		for (Element child : getChildren(element, ref))
		{
			if (child instanceof J_DiagramHolder)
			{
				addContainedDiagrams(elementNode, childNodes, (J_DiagramHolder) child);
			}
			else if (child instanceof J_Diagram && !isDeleted(child))
			{
				makeNode(elementNode, childNodes, ref, child);
			}
		}
	}

	/**
	 * The diagrams of a diagram holder.
	 */
	protected void addContainedDiagrams(DefaultMutableTreeNode elementNode, Set<DefaultMutableTreeNode> childNodes, J_DiagramHolder diagramHolder)
	{
		for (J_Diagram diagram : diagramHolder.getDiagrams())
		{
			if (!isDeleted(diagram))
			{
				makeNode(elementNode, childNodes, null, diagram);
			}
		}
	}

	protected boolean isDeleted(Element element)
	{
		return CoreElementHelper.isThisDeleted(element);
	}

	/**
	 * Selects and shows the node of the element, if the tree has one.
	 */
	public void selectElement(Element element)
	{
		DefaultMutableTreeNode node = findNode(element);
		if (node != null)
		{
			TreePath path = new TreePath(node.getPath());
			tree.setSelectionPath(path);
			tree.scrollPathToVisible(path);
		}
	}

	public DefaultMutableTreeNode findNode(Element element)
	{
		for (Enumeration<?> nodes = ((DefaultMutableTreeNode) getRoot()).breadthFirstEnumeration(); nodes.hasMoreElements();)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			DSLTreeUserObject userObject = (DSLTreeUserObject) node.getUserObject();
			if (userObject != null && userObject.getElement() == element && userObject.getShortCutType() != ShortCutType.UP)
			{
				return node;
			}
		}
		return null;
	}

	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Tells the listeners that an element was deleted.
	 */
	public void tellListenersAboutElementDeletion()
	{
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : new ArrayList<ChangeListener>(listeners))
		{
			listener.stateChanged(event);
		}
	}

	/**
	 * A double-click on a package shortcut shows the tree from that package.
	 */
	private class ShortCutListener extends MouseAdapter
	{
		public void mouseClicked(MouseEvent e)
		{
			if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
			{
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null)
				{
					DSLTreeUserObject userObject = (DSLTreeUserObject) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
					if (userObject.getShortCutType() != ShortCutType.NONE)
					{
						setStart(userObject.getElement());
					}
				}
			}
		}
	}

	/**
	 * Packages look like folders, also when they are shortcuts without children.
	 */
	private static class DSLTreeCellRenderer extends DefaultTreeCellRenderer
	{
		private static final long serialVersionUID = -2969402617357813214L;

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
			if (leaf && userObject instanceof DSLTreeUserObject && ((DSLTreeUserObject) userObject).getElement() instanceof Package)
			{
				setIcon(getClosedIcon());
			}
			return this;
		}
	}
}
