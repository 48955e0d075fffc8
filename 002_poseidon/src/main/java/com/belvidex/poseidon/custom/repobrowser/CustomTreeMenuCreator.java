/*
 * Customizes the repository browser's tree menu for UML elements. It builds an undoable delete
 * action, refuses deletion of the top-level model and of association ends, and limits which
 * children may be added to a transition. The delete command raises the repository's
 * persistent-delete counters and closes affected diagrams. Its unExecute lowers the same counters,
 * so each increment in execute needs a matching decrement.
 */
package com.belvidex.poseidon.custom.repobrowser;

import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.custom.dslcommands.CustomDeleteHelper;
import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.dslcommands.DeleteHelper;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.jumble.packageview.base.PackageViewRegistryFacet;
import com.belvidex.poseidon.repobrowser.RepositoryBrowserResourceBundle;
import com.belvidex.poseidon.repobrowser.TreeMediator;
import com.belvidex.poseidon.repobrowser.TreeMenuCreator;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;
import com.belvidex.openapi.swingx.Localizer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.uml2.uml.Behavior;
import org.eclipse.uml2.uml.ConnectableElement;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.uml2.uml.UMLPackage;

public class CustomTreeMenuCreator extends TreeMenuCreator {

  public CustomTreeMenuCreator(PackageViewRegistryFacet packageViewRegistryFacet, TreeMediator mediator) {
    super(packageViewRegistryFacet, mediator);
  }

  @Override
  protected AbstractAction makeDeleteAction(final ToolCoordinatorFacet coordinator, final SubjectRepositoryFacet repository, final Element element) {
    return new AbstractAction(Localizer.localize(RepositoryBrowserResourceBundle.Delete)) {
      private static final long serialVersionUID = 8802158234601892987L;

      public void actionPerformed(ActionEvent e) {
        String className = element.eClass().getName().toLowerCase();
        coordinator.executeCommandAndUpdateViews(
            new AbstractCommand("deleted " + className, "undeleted " + className) {
              private static final long serialVersionUID = 2906962659694203996L;
              // Set only when a lifeline deletion also marked its represented element; unExecute
              // reads it to undo that second mark.
              private ConnectableElement deletedRepresents;

              public void execute(boolean isTop) {
                DeleteHelper deleteHelper = new CustomDeleteHelper();
                // Marking and notifying come before the type checks, so a diagram, which returns
                // early, still gets both steps.
                repository.incrementPersistentDelete(element);
                mediator.tellListenersAboutElementDeletion();
                if (element instanceof J_Diagram) {
                  DeleteHelper.closeDiagram(packageViewRegistryFacet, (J_Diagram) element);
                  return;
                } else if (element instanceof Lifeline) {
                  Lifeline lifeline = (Lifeline) element;
                  // If CoreElementHelper.undeleted returns a non-null result for the represented
                  // element, that result is marked deleted as well and kept for undo.
                  deletedRepresents = CoreElementHelper.undeleted(lifeline.getRepresents());
                  if (deletedRepresents != null) {
                    repository.incrementPersistentDelete(deletedRepresents);
                  }
                  // don't return here because diagrams which contain the lifeline still should be closed
                }
                deleteHelper.closeAllDiagramsForElement(element, packageViewRegistryFacet);
              }

              public void unExecute() {
                repository.decrementPersistentDelete(element);
                if (deletedRepresents != null) {
                  repository.decrementPersistentDelete(deletedRepresents);
                }
              }
            });
      }
    };
  }

  @Override
  protected boolean isDeleteNotAllowed(SubjectRepositoryFacet repository, Element element) {
    boolean result = false;
    if (element == repository.getTopLevelModel()) {
      result = true;
    } else if (element instanceof Property && ((Property) element).getAssociation() != null) {
      result = true;
    }
    return result;
  }

  @Override
  protected boolean additionalRequirementsAreMet(Element element, EClass subclass) {
    // A Constraint may be added to a transition when it owns no rules, or when its first owned
    // rule, the guard, is already deleted. An OpaqueBehavior may be added when the effect is
    // absent or deleted. For example, a transition with a live guard rejects a second Constraint,
    // while all other element and subclass pairs pass.
    if (element instanceof Transition) {
      Transition transition = (Transition) element;
      if (subclass == UMLPackage.eINSTANCE.getConstraint()) {
        EList<Constraint> list = transition.getOwnedRules();
        if (list.size() != 0) {
          Constraint guard = list.get(0);
          return CoreElementHelper.isThisDeleted(guard);
        }
        return list.size() == 0;
      } else if (subclass == UMLPackage.eINSTANCE.getOpaqueBehavior()) {
        Behavior effect = transition.getEffect();
        return effect == null || CoreElementHelper.isThisDeleted(effect);
      }
    }
    return true;
  }

}
