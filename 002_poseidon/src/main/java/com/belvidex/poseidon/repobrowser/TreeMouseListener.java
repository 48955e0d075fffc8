/*
 * Turns mouse releases on a JTree whose nodes hold DSLTreeUserObject values into actions. A double
 * click opens the selected J_Diagram by UUID through the package view registry. Any other release
 * goes to showPopup: a middle-button release on a node opens a diagram for a Namespace, and a
 * right-button release builds a context menu.
 */
package com.belvidex.poseidon.repobrowser;

import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.custom.repobrowser.CustomTreeMenuCreator;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Namespace;
import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.jumble.packageview.base.PackageViewRegistryFacet;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;
import com.belvidex.poseidon.swingx.Utilities;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeMouseListener extends MouseAdapter
{
   protected SubjectRepositoryFacet repository;
   protected ToolCoordinatorFacet coordinator;
   protected JPopupMenu parentPopup;
   protected JMenuItem[] items;
   protected DiagramOpenerFacet diagramOpener;
   protected PackageViewRegistryFacet packageViewRegistryFacet;
   protected JTree tree;
   protected TreeMediator treeMediator;

   /**
    * items are appended to each node popup, parentPopup serves clicks outside any node, and
    * diagramOpener may be null.
    */
   public TreeMouseListener(SubjectRepositoryFacet repository, ToolCoordinatorFacet coordinator, JPopupMenu parentPopup, JMenuItem[] items, DiagramOpenerFacet diagramOpener,
      PackageViewRegistryFacet packageViewRegistryFacet, JTree tree, TreeMediator treeMediator
      )
   {
      this.repository = repository;
      this.coordinator = coordinator;
      this.parentPopup = parentPopup;
      this.items = items;
      this.diagramOpener = diagramOpener;
      this.packageViewRegistryFacet = packageViewRegistryFacet;
      this.tree = tree;
      this.treeMediator = treeMediator;
   }

   public void mouseReleased(MouseEvent e)
   {
      // Double clicks act on the current selection, not the click point, and stop when nothing is
      // selected.
      if (e.getClickCount() == 2)
      {
         JTree source = (JTree) e.getSource();
         TreePath selectionPath = source.getSelectionModel().getSelectionPath();
         if (selectionPath == null)
         {
            return;
         }
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
         // Every node's user object must be a DSLTreeUserObject, or this cast throws
         // ClassCastException.
         Element possibleDiagram = ((DSLTreeUserObject) node.getUserObject()).getElement();
         if (possibleDiagram instanceof J_Diagram)
         {
            packageViewRegistryFacet.openDiagramByUUID(CoreElementHelper.getUuid(possibleDiagram));
         }
      }
      else
      {
         // Click counts other than two, such as single or triple clicks, reach the popup handling.
         showPopup(e);
      }
   }
   

   private void showPopup(MouseEvent e)
   {
      Point pt = e.getPoint();
      // Button 2 is MouseEvent.BUTTON2, the middle button.
      if (e.getButton() == 2)
      {
         TreePath path = tree.getPathForLocation(pt.x, pt.y);
         if (path != null)
         {
            // The node under the pointer becomes selected, so the selection matches the node acted
            // on.
            tree.setSelectionPath(path);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            DSLTreeUserObject object = (DSLTreeUserObject) node.getUserObject();
            Element element = object.getElement();
            if (element instanceof Namespace && diagramOpener != null)
            {
               diagramOpener.openDiagram((Namespace) element);
            }
         }
      }
      if (e.getButton() == 3)
      {
         TreePath path = tree.getPathForLocation(pt.x, pt.y);
         if (path != null)
         {
            // This empty menu is kept only for read-only elements; otherwise CustomTreeMenuCreator
            // supplies the menu.
            JPopupMenu popup = new JPopupMenu();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            tree.setSelectionPath(path);
            DSLTreeUserObject userObject = (DSLTreeUserObject) node.getUserObject();
            Element element = userObject.getElement();
            // read-only elements get no element-specific menu entries
            if (!repository.isReadOnly(element))
            {
               popup = new CustomTreeMenuCreator(packageViewRegistryFacet, treeMediator).createMenu(coordinator, node);
            }
            // The separator and the shared items are added in both cases, so a read-only element
            // shows only the shared items.
            Utilities.addSeparator(popup);
            for (int lp = 0; lp < items.length; lp++)
            {
               popup.add(items[lp]);
            }
            popup.show(tree, pt.x, pt.y);
         }
         else
         {
            // A right click on empty space shows the parent popup when one was given, and does
            // nothing otherwise.
            if (parentPopup != null)
            {
               parentPopup.show(tree, pt.x, pt.y);
            }
         }
      }
   }
}
