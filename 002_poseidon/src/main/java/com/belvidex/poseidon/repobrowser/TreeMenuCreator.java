/*
 * Builds the popup menu for one repository-tree node. createMenu takes the element from the node's
 * DSLTreeUserObject and asks TreeMenuHelper which metaclasses may be created under it. It keeps
 * only those that have a settable containment in the element and pass
 * additionalRequirementsAreMet, and offers one create action for each. It then always adds Delete,
 * disabled for the top-level model. Both actions hand their change to the coordinator as an
 * AbstractCommand whose unExecute reverses execute, so each change can be undone. findContainment
 * and findUnsetReference both use isSettable to filter references.
 */
package com.belvidex.poseidon.repobrowser;

import com.belvidex.openapi.swingx.Localizer;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.jumble.packageview.base.PackageViewRegistryFacet;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;
import com.belvidex.poseidon.util.DSLNameGenerator;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;

/**
 * The popup menu of an element in the repository tree: a Create submenu with the metaclasses that
 * TreeMenuHelper offers for the element's metaclass, and Delete.
 */
public class TreeMenuCreator
{
	protected PackageViewRegistryFacet packageViewRegistryFacet;
	/**
	 * Supplies the repository, is told about deletions and selects each newly created element.
	 */
	protected TreeMediator mediator;

	public TreeMenuCreator(PackageViewRegistryFacet packageViewRegistryFacet, TreeMediator mediator)
	{
		this.packageViewRegistryFacet = packageViewRegistryFacet;
		this.mediator = mediator;
	}

	public JPopupMenu createMenu(ToolCoordinatorFacet coordinator, DefaultMutableTreeNode node)
	{
		JPopupMenu popup = new JPopupMenu();
		Element element = ((DSLTreeUserObject) node.getUserObject()).getElement();
		SubjectRepositoryFacet repository = mediator.getRepository();

		// A null list leaves out the Create submenu; an empty list gives a submenu with no
		// entries, which is dropped below.
		List<EClass> subclasses = TreeMenuHelper.getInstance().getClassesAvailableForCreation(element.eClass());
		if (subclasses != null)
		{
			JMenu create = new JMenu(Localizer.localize(RepositoryBrowserResourceBundle.Create));
			for (EClass subclass : subclasses)
			{
				// This check is what lets makeCreateAction use the containment it looks up again
				// without a null check.
				if (findContainment(element.eClass(), subclass) != null && additionalRequirementsAreMet(element, subclass))
				{
					create.add(makeCreateAction(coordinator, element, subclass));
				}
			}
			if (create.getItemCount() > 0)
			{
				popup.add(create);
			}
		}

		AbstractAction delete = makeDeleteAction(coordinator, repository, element);
		// The enabled state is fixed when the menu is built, not when Delete is clicked.
		delete.setEnabled(!isDeleteNotAllowed(repository, element));
		popup.add(delete);
		return popup;
	}

	/**
	 * Deleting raises the element's persistent-delete count, undoing lowers it.
	 */
	protected AbstractAction makeDeleteAction(final ToolCoordinatorFacet coordinator, final SubjectRepositoryFacet repository, final Element element)
	{
		return new AbstractAction(Localizer.localize(RepositoryBrowserResourceBundle.Delete))
		{
			private static final long serialVersionUID = -2442938616441813398L;

			public void actionPerformed(ActionEvent e)
			{
				// An EClass named StateMachine, for example, gives the labels "deleted
				// statemachine" and "undeleted statemachine".
				String className = element.eClass().getName().toLowerCase();
				coordinator.executeCommandAndUpdateViews(new AbstractCommand("deleted " + className, "undeleted " + className)
				{
					private static final long serialVersionUID = 6375599420416186006L;

					public void execute(boolean isTop)
					{
						// The element is not taken out of its container here; only the repository
						// count records the deletion.
						repository.incrementPersistentDelete(element);
						mediator.tellListenersAboutElementDeletion();
					}

					public void unExecute()
					{
						// Unlike execute, this does not notify the mediator's listeners.
						repository.decrementPersistentDelete(element);
					}
				});
			}
		};
	}

	/**
	 * The top-level model can't be deleted.
	 */
	protected boolean isDeleteNotAllowed(SubjectRepositoryFacet repository, Element element)
	{
		// The element must be the same object as the top-level model; equality is not checked.
		return element == repository.getTopLevelModel();
	}

	/**
	 * Hook for subclasses that narrow the Create entries; by default every metaclass that has a
	 * containment passes.
	 */
	protected boolean additionalRequirementsAreMet(Element element, EClass subclass)
	{
		return true;
	}

	/**
	 * Creates a new element of the metaclass in the first containment of the parent that takes it;
	 * an unset single reference of the parent to such elements (a transition's guard) is set to it
	 * as well.
	 */
	protected AbstractAction makeCreateAction(final ToolCoordinatorFacet coordinator, final Element parent, final EClass subclass)
	{
		return new AbstractAction(subclass.getName())
		{
			private static final long serialVersionUID = 4023386525575359787L;

			public void actionPerformed(ActionEvent e)
			{
				// The element is created once per click, outside the command, so a redo adds the
				// same object again.
				final Element created = (Element) EcoreUtil.create(subclass);
				if (created instanceof NamedElement)
				{
					((NamedElement) created).setName(DSLNameGenerator.getInstance().generateName(subclass.getInstanceClass()));
				}
				// This finds the first containment in getEAllContainments order that accepts the
				// metaclass, the same one createMenu checked.
				final EReference containment = findContainment(parent.eClass(), subclass);
				// Looked up before execute runs, while the reference is still null; this gives
				// null when there is no such reference.
				final EReference reference = findUnsetReference(parent, subclass);
				String className = subclass.getName().toLowerCase();
				coordinator.executeCommandAndUpdateViews(new AbstractCommand("created " + className, "removed " + className)
				{
					private static final long serialVersionUID = -7409264307269564743L;

					@SuppressWarnings("unchecked")
					public void execute(boolean isTop)
					{
						// A many-valued containment gets the new element appended to its list; a
						// single-valued one is replaced through eSet.
						if (containment.isMany())
						{
							((List<Object>) parent.eGet(containment)).add(created);
						}
						else
						{
							parent.eSet(containment, created);
						}
						if (reference != null)
						{
							parent.eSet(reference, created);
						}
					}

					public void unExecute()
					{
						// The steps run in the reverse order of execute: first the plain reference
						// is cleared, then the element is removed from its containment.
						if (reference != null)
						{
							parent.eUnset(reference);
						}
						if (containment.isMany())
						{
							((List<?>) parent.eGet(containment)).remove(created);
						}
						else
						{
							parent.eUnset(containment);
						}
					}
				});
				// The new element is selected only after the command has run and put it into the
				// model.
				mediator.selectElement(created);
			}
		};
	}

	protected EReference findContainment(EClass parentClass, EClass subclass)
	{
		// getEAllContainments includes containments inherited from super types; a reference
		// matches when its type is the metaclass itself or one of its super types.
		for (EReference reference : parentClass.getEAllContainments())
		{
			if (isSettable(reference) && reference.getEReferenceType().isSuperTypeOf(subclass))
			{
				return reference;
			}
		}
		return null;
	}

	private EReference findUnsetReference(Element parent, EClass subclass)
	{
		for (EReference reference : parent.eClass().getEAllReferences())
		{
			// Containments, container references and many-valued references are skipped, so only a
			// single plain reference that is still null can be chosen.
			if (!reference.isContainment() && !reference.isContainer() && !reference.isMany() && isSettable(reference)
				&& reference.getEReferenceType().isSuperTypeOf(subclass) && parent.eGet(reference) == null)
			{
				return reference;
			}
		}
		return null;
	}

	private boolean isSettable(EReference reference)
	{
		// Any of the four flags excludes a reference, so eSet and eUnset are used only on features
		// that store their value.
		return reference.isChangeable() && !reference.isDerived() && !reference.isTransient() && !reference.isVolatile();
	}
}
