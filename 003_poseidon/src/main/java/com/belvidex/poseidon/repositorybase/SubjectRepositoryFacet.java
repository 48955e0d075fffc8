package com.belvidex.poseidon.repositorybase;

import com.belvidex.poseidon.gem.Facet;

import java.util.List;

import org.eclipse.uml2.uml.Element;

/**
 * The model repository that the browser, the viewers and the commands work on.
 */
public interface SubjectRepositoryFacet extends Facet
{
	/**
	 * @return true if the element may not be changed
	 */
	public boolean isReadOnly(Element element);

	/**
	 * @param type a UML2 interface (or any class) the elements must be instances of
	 * @param includeDeleted true to also list the elements that are deleted at present
	 * @return the elements of the model that are instances of the type, in containment order
	 */
	public List<Element> findAllElementsOfType(Class type, boolean includeDeleted);

	/**
	 * Deletes the element: the first increment takes it out of the model, and the count then
	 * says how often it has been deleted (CoreElementHelper.isThisDeleted).
	 */
	public void incrementPersistentDelete(Element element);

	/**
	 * Undoes one incrementPersistentDelete: when the count is back at zero, the element is put
	 * back where it was.
	 */
	public void decrementPersistentDelete(Element element);

	/**
	 * @return the root model of the repository
	 */
	public Element getTopLevelModel();

	/**
	 * @return the nearest owner of the element that is an instance of the type, or null
	 */
	public Element findOwningElement(Element element, Class type);
}
