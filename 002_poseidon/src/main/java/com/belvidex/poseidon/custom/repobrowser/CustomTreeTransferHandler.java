/*
 * Handles drag and drop inside the repository tree by moving a dropped UML element into the
 * selected namespace. canImport accepts a drag only for a single selected node whose element is
 * neither a diagram nor the Model with UUID "model", and whose figure recreator includes a
 * "namespace" reference. importDataImpl then reads the dragged node and checks the target through
 * CustomCommonRepositoryFunctions. It runs an undoable command that moves the element to the new
 * owner, or back to the old owner on undo, and then selects the element in the tree.
 */
package com.belvidex.poseidon.custom.repobrowser;

import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.custom.repositorybase.CustomCommonRepositoryFunctions;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Namespace;
import org.eclipse.uml2.uml.Model;
import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.PersistentFigureRecreatorFacet;
import com.belvidex.poseidon.idraw.foundation.PersistentFigureRecreatorRegistry;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.repobrowser.DSLTreeUserObject;
import com.belvidex.poseidon.repobrowser.TreeMediator;
import com.belvidex.poseidon.repobrowser.dnd.TreeTransferHandler;
import com.belvidex.poseidon.repositorybase.CommonRepositoryFunctions;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Component;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Relationship;

public class CustomTreeTransferHandler extends TreeTransferHandler {

  private static final long serialVersionUID = -1403537904212582900L;

  public CustomTreeTransferHandler(TreeMediator mediator) {
    super(mediator);
  }

  @Override
  protected boolean importDataImpl(JComponent comp, Transferable transferable) {
    // If reading the transfer data fails, the error is logged and transferData stays null, so the
    // instanceof check below fails and the drop is rejected.
    Object transferData = null;
    try {
      // get the dragged tree node
      transferData = transferable.getTransferData(NODE_FLAVOR);
    } 
    catch (UnsupportedFlavorException e) {
      LOGGER.error(e);
    } catch (IOException e) {
      LOGGER.error(e);
    }


    if(transferData instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) transferData;
      Object userObject = treeNode.getUserObject();
      if (userObject instanceof DSLTreeUserObject) {
        DSLTreeUserObject umlUserObject = (DSLTreeUserObject) userObject; 
        final Element droppedElement = umlUserObject.getElement();
        
        Element dropTarget = getSelectedSemanticElement(comp);
        // Relationships and operations are UML namespaces but are excluded as drop targets.
        if (dropTarget instanceof Namespace && !(dropTarget instanceof Relationship) && !(dropTarget instanceof Operation)) {
          final Namespace newNamespace = (Namespace) dropTarget;
          // Dropping an element onto itself is rejected before the repository functions are asked.
          if (droppedElement == newNamespace) {
            return false;
          }
          
          boolean canChangeNamespaceToNewOne = false;
          CustomCommonRepositoryFunctions common = (CustomCommonRepositoryFunctions) CommonRepositoryFunctions.getInstance();
          canChangeNamespaceToNewOne = common.canChangeElementNamespace(newNamespace, droppedElement);
          if (!canChangeNamespaceToNewOne) {
            return false;
          }
          // Moving a package into a package needs a second check on top of the general one; both
          // must pass.
          if (droppedElement instanceof org.eclipse.uml2.uml.Package && newNamespace instanceof org.eclipse.uml2.uml.Package) {
            org.eclipse.uml2.uml.Package aPackage = (org.eclipse.uml2.uml.Package) droppedElement;
            canChangeNamespaceToNewOne = common.canChangePackageNamespaceToNewPackage(newNamespace, aPackage);
            if (!canChangeNamespaceToNewOne) {
              return false;
            }
          }
          
          // The old owner is captured before the command runs, so unExecute can restore it after
          // execute has changed the owner.
          final Namespace oldNamespace = (Namespace) droppedElement.getOwner();
          
          // adjust the namespace of the node
          AbstractCommand changeOwnerCommand = new AbstractCommand() {
            @Override
            public void execute(boolean isTop) {
              // This chooses the containment list: a package goes into nestedPackages, and a
              // classifier dropped on a component goes into its nestedClassifiers. Everything else
              // goes through CoreElementHelper.moveToNamespace. Adding to an EMF containment list
              // detaches the element from its previous container.
              if (droppedElement instanceof org.eclipse.uml2.uml.Package && newNamespace instanceof org.eclipse.uml2.uml.Package) {
                ((org.eclipse.uml2.uml.Package) newNamespace).getNestedPackages().add((org.eclipse.uml2.uml.Package) droppedElement);
              }
              else if (droppedElement instanceof Classifier && newNamespace instanceof Component) {
                ((Component) newNamespace).getNestedClassifiers().add((Classifier) droppedElement);
              }
              else {
                CoreElementHelper.moveToNamespace(newNamespace, (NamedElement) droppedElement);
              }
            }

            @Override
            public void unExecute() {
              // Undo mirrors execute but picks the branch by the old owner's type. For example, a
              // class moved from a component into a package returns to the component's
              // nestedClassifiers.
              if (droppedElement instanceof org.eclipse.uml2.uml.Package && oldNamespace instanceof org.eclipse.uml2.uml.Package) {
                ((org.eclipse.uml2.uml.Package) oldNamespace).getNestedPackages().add((org.eclipse.uml2.uml.Package) droppedElement);                
              }
              else if (droppedElement instanceof Classifier && oldNamespace instanceof Component) {
                ((Component) oldNamespace).getNestedClassifiers().add((Classifier) droppedElement);
              }
              else {
                CoreElementHelper.moveToNamespace(oldNamespace, (NamedElement) droppedElement);
              }
            }
          };
          
          ToolCoordinatorFacet coordinator = mediator.getCoordinator();
          coordinator.executeCommandAndUpdateViews(changeOwnerCommand);
          // The dragging flag is cleared only after a completed move; rejected drops return before
          // reaching this line.
          setDragging(false);
          
          mediator.selectElement(droppedElement);
          return true;
        }  
      }
    }  
    return false;  
  }

  @Override
  public boolean canImport(JComponent comp, DataFlavor flavors[]) {
    if (comp instanceof JTree) {
      JTree tree = (JTree) comp;
      TreePath selectionPath = tree.getSelectionPath();
      // The count is checked before the path is used, since getSelectionPath returns null when
      // nothing is selected; multi-node drags are never accepted.
      int selectionCount = tree.getSelectionCount();
      if (selectionCount == 1) {
        Object lastPathComponent = selectionPath.getLastPathComponent();
        if (lastPathComponent instanceof DefaultMutableTreeNode) {
          DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) lastPathComponent;
          Object userObject = treeNode.getUserObject();
          if (userObject instanceof DSLTreeUserObject) {
            DSLTreeUserObject umlUserObject = (DSLTreeUserObject) userObject;
            Element element = umlUserObject.getElement();
            // Diagrams and the Model whose UUID is "model" can never be moved.
            if (element instanceof J_Diagram || (element instanceof Model && "model".equals(CoreElementHelper.getUuid(element)))) {
              return false;
            }
            PersistentFigureRecreatorFacet recreator = PersistentFigureRecreatorRegistry.registry.retrieveRecreatorBySemanticElement(element);
            Set<String> includedReferences = recreator.getIncludedReferences();
            // Only elements whose recreator lists a "namespace" reference are movable; all others
            // are refused.
            if (includedReferences.contains("namespace")) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

}
