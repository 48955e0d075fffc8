/*
 * Builds the main frame around two CustomTreeMediator trees over the same repository and top
 * element, a diagram registry and a detail panel, and keeps them in step with a
 * MainToolCoordinator. The window registers as the coordinator's view, so after each executed,
 * undone or redone command stateChanged refreshes both trees, re-roots the model tree if its start
 * element was removed, rebuilds the detail panel for the selection and updates Undo and Redo.
 * Selecting a package or diagram in the outline re-roots the model tree; selecting in either tree
 * shows that element's details. A change reported by either tree empties the detail panel.
 */
package com.belvidex.poseidon;

import com.belvidex.openapi.swingx.Localizer;
import com.belvidex.openapi.swingx.ResourceId;
import com.belvidex.poseidon.custom.repobrowser.CustomDSLDetailMediator;
import com.belvidex.poseidon.custom.repobrowser.CustomTreeMediator;
import com.belvidex.poseidon.custom.repobrowser.dnd.CustomApplicationWindowTransferHandler;
import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.idraw.foundation.DiagramViewFacet;
import com.belvidex.poseidon.idraw.standin.BasicPackageViewRegistry;
import com.belvidex.poseidon.printing.PrintManager;
import com.belvidex.poseidon.repobrowser.DSLTreeUserObject;
import com.belvidex.poseidon.repobrowser.TreeMediator;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;
import com.belvidex.poseidon.swingx.menu.MainMenuResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Package;

/**
 * The main window: the outline (packages) above the model tree on the left, the detail panel of
 * the element selected in either on the right, and an Edit menu with Undo and Redo. Choosing a
 * package in the outline shows its contents in the model tree.
 */
public class MainWindow extends JFrame implements ChangeListener
{
	private static final long serialVersionUID = -4166925047117009934L;

	/**
	 * Containments the model tree doesn't show: annotations, name expressions and the
	 * multiplicity bounds, which the property table edits.
	 */
	private static final Set<String> EXCLUDE = new HashSet<String>(Arrays.asList("eAnnotations", "nameExpression", "upperValue", "lowerValue"));

	private SubjectRepositoryFacet repository;
	private MainToolCoordinator coordinator;
	private TreeMediator outline;
	private TreeMediator modelTree;
	/**
	 * The element whose details are shown, or null; stateChanged rebuilds the panel from it, and
	 * showDetails resets it to null once the element is gone.
	 */
	private Element selected;
	private JPanel detailPanel = new JPanel(new BorderLayout());
	private Action undoAction;
	private Action redoAction;
	/**
	 * One registry shared by the coordinator (for the current diagram view), both trees and the
	 * drop handler.
	 */
	private BasicPackageViewRegistry diagrams = new BasicPackageViewRegistry();

	public MainWindow(SubjectRepositoryFacet repository, Element top, MainToolCoordinator coordinator)
	{
		// Only a Package top puts its name in the title.
		super("Poseidon - " + (top instanceof Package ? ((Package) top).getName() : ""));
		this.repository = repository;
		this.coordinator = coordinator;
		// Registering makes the coordinator call stateChanged after each command, undo and redo.
		coordinator.addView(this);
		diagrams.setDropHandler(new CustomApplicationWindowTransferHandler(coordinator));
		// The coordinator answers getCurrentDiagramView from this registry, which PrintAction
		// relies on.
		coordinator.setDiagramViews(diagrams);

		// The two mediators differ only in the third argument, true for the outline; each gets its
		// own copy of EXCLUDE rather than the shared constant set.
		outline = new CustomTreeMediator(repository, coordinator, true, top, null, new JMenuItem[0], diagrams, null, new HashSet<String>(EXCLUDE), diagrams, null);
		modelTree = new CustomTreeMediator(repository, coordinator, false, top, null, new JMenuItem[0], diagrams, null, new HashSet<String>(EXCLUDE), diagrams, null);
		// The flag tells the listener which tree the selection came from.
		outline.getTree().addTreeSelectionListener(new SelectionListener(true));
		modelTree.getTree().addTreeSelectionListener(new SelectionListener(false));
		ChangeListener deletion = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				showDetails(null);
			}
		};
		// The same listener on both trees, so any change either reports clears the detail panel.
		outline.addChangeListener(deletion);
		modelTree.addChangeListener(deletion);
		// opening or closing a diagram changes what the trees show under it
		diagrams.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				outline.refresh();
				modelTree.refresh();
			}
		});

		JSplitPane trees = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(outline.getTree()), new JScrollPane(modelTree.getTree()));
		// Resize weights split extra space: growing the window 100 pixels taller gives the outline
		// 30 and the model tree 70; the diagrams get 60 of 100 over the detail panel, the tree
		// column 35 of 100 extra width.
		trees.setResizeWeight(0.3);
		JSplitPane diagramsAndDetail = new JSplitPane(JSplitPane.VERTICAL_SPLIT, diagrams.getComponent(), detailPanel);
		diagramsAndDetail.setResizeWeight(0.6);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, trees, diagramsAndDetail);
		main.setResizeWeight(0.35);
		getContentPane().add(main, BorderLayout.CENTER);
		setJMenuBar(createMenuBar());
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSize(new Dimension(1000, 700));
		// Must follow setJMenuBar, because createMenuBar is what creates undoAction and
		// redoAction.
		updateUndoRedo();
	}

	/**
	 * Also sets the undoAction and redoAction fields that updateUndoRedo reads; the three File
	 * items differ only in the resource id that PrintAction acts on.
	 */
	private JMenuBar createMenuBar()
	{
		undoAction = new AbstractAction(Localizer.localize(MainMenuResourceBundle.Undo))
		{
			private static final long serialVersionUID = -5024939839829166637L;

			public void actionPerformed(ActionEvent e)
			{
				coordinator.undo();
			}
		};
		redoAction = new AbstractAction(Localizer.localize(MainMenuResourceBundle.Redo))
		{
			private static final long serialVersionUID = 4405637327620839484L;

			public void actionPerformed(ActionEvent e)
			{
				coordinator.redo();
			}
		};
		JMenu edit = new JMenu(Localizer.localize(MainMenuResourceBundle.Edit));
		edit.add(new JMenuItem(undoAction));
		edit.add(new JMenuItem(redoAction));
		JMenu file = new JMenu(Localizer.localize(MainMenuResourceBundle.File));
		file.add(new JMenuItem(new PrintAction(MainMenuResourceBundle.Print)));
		file.add(new JMenuItem(new PrintAction(MainMenuResourceBundle.PrintCurrentDiagram)));
		file.add(new JMenuItem(new PrintAction(MainMenuResourceBundle.PrintPreview)));
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(file);
		menuBar.add(edit);
		return menuBar;
	}

	public TreeMediator getOutline()
	{
		return outline;
	}

	public TreeMediator getModelTree()
	{
		return modelTree;
	}

	/**
	 * After each command: the trees and the detail panel show the model again.
	 */
	public void stateChanged(ChangeEvent e)
	{
		// If the command removed the model tree's start element, the model tree is re-rooted at
		// the outline's start instead of showing a removed element.
		if (isGone(modelTree.getStart()))
		{
			modelTree.setStart(outline.getStart());
		}
		outline.refresh();
		modelTree.refresh();
		// Rebuilds the panel for the same element; showDetails empties it when the command removed
		// that element.
		showDetails(selected);
		updateUndoRedo();
	}

	private void updateUndoRedo()
	{
		// Enabled state follows the coordinator's stacks: after the only command is undone, Undo
		// turns off and Redo on.
		undoAction.setEnabled(coordinator.canUndo());
		redoAction.setEnabled(coordinator.canRedo());
	}

	/**
	 * The detail panel of the element; empty for none, or for an element no longer in the model.
	 */
	private void showDetails(Element element)
	{
		// isGone is false for null, so a null element simply leaves the panel empty.
		if (isGone(element))
		{
			element = null;
		}
		selected = element;
		// The panel is rebuilt from scratch on every call, with a new detail mediator each time.
		detailPanel.removeAll();
		if (element != null)
		{
			CustomDSLDetailMediator detail = new CustomDSLDetailMediator(outline.getTree(), modelTree.getTree(), coordinator, element, repository.isReadOnly(element), null, false);
			detailPanel.add(detail.getVisualComponent(), BorderLayout.CENTER);
		}
		// Children changed after the panel was shown, so layout and painting must be redone.
		detailPanel.revalidate();
		detailPanel.repaint();
	}

	public BasicPackageViewRegistry getDiagrams()
	{
		return diagrams;
	}

	/**
	 * Prints the current diagram: Print with the print dialog, Print Current Diagram without it;
	 * Print Preview shows the pages. Without an open diagram nothing happens.
	 */
	private class PrintAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		private ResourceId id;

		PrintAction(ResourceId id)
		{
			super(Localizer.localize(id));
			this.id = id;
		}

		public void actionPerformed(ActionEvent e)
		{
			DiagramViewFacet view = coordinator.getCurrentDiagramView();
			if (view == null)
			{
				return;
			}
			// Ids are compared by identity, so only the MainMenuResourceBundle constants select a
			// behaviour.
			if (id == MainMenuResourceBundle.PrintPreview)
			{
				PrintManager.getInstance().showPrintPreviewDialog(view, MainWindow.this);
			}
			else
			{
				PrintManager.getInstance().print(view, id == MainMenuResourceBundle.Print);
			}
		}
	}

	/**
	 * An element counts as gone when it is in no resource or CoreElementHelper reports it deleted;
	 * null is never gone.
	 */
	private static boolean isGone(Element element)
	{
		return element != null && (element.eResource() == null || CoreElementHelper.isThisDeleted(element));
	}

	private class SelectionListener implements TreeSelectionListener
	{
		private boolean fromOutline;

		SelectionListener(boolean fromOutline)
		{
			this.fromOutline = fromOutline;
		}

		public void valueChanged(TreeSelectionEvent e)
		{
			// The path is null when the selection is cleared; the detail panel then keeps what it
			// shows.
			TreePath path = e.getNewLeadSelectionPath();
			if (path == null)
			{
				return;
			}
			// Each tree node is taken to be a DefaultMutableTreeNode holding a DSLTreeUserObject.
			Element element = ((DSLTreeUserObject) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).getElement();
			// Only outline selections of a package or diagram re-root the model tree, and only
			// when it differs from the current start, so reselecting the same one does not reset
			// the model tree.
			if (fromOutline && (element instanceof Package || element instanceof J_Diagram) && element != modelTree.getStart())
			{
				modelTree.setStart(element);
			}
			showDetails(element);
		}
	}
}
