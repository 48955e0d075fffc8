/*
 * Serves the model from one UML2 resource and also searches the other resources of its resource
 * set, whose elements count as read-only. A persistent delete is counted in a PersistentState
 * adapter. The first increment records the uuids and the position, then detaches the element into
 * the deleted set. The decrement back to zero puts the element back and drops it from that set.
 */
package com.belvidex.poseidon.repositorybase;

import com.belvidex.poseidon.repositorybase.CoreElementHelper.PersistentState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Package;

/**
 * The subject repository over a UML2 resource and the resource set it is in: the model is the
 * resource's first package; the elements of the set's other resources (libraries, profiles) are
 * found too, and are read-only.
 */
public class UMLSubjectRepository implements SubjectRepositoryFacet
{
	private Resource resource;
	/**
	 * Holds the roots detached by a first persistent delete, in deletion order; their contents are
	 * reached by walking each root.
	 */
	private Set<Element> deleted = new LinkedHashSet<Element>();

	public UMLSubjectRepository(Resource resource)
	{
		this.resource = resource;
	}

	public boolean isReadOnly(Element element)
	{
		Resource elementResource = element.eResource();
		// An element in no resource, such as a detached deleted one, is not read-only.
		return elementResource != null && elementResource != resource;
	}

	public List<Element> findAllElementsOfType(Class type, boolean includeDeleted)
	{
		List<Element> found = new ArrayList<Element>();
		List<Resource> resources = new ArrayList<Resource>();
		// The main resource goes first, so its elements come before those of libraries in the
		// result.
		resources.add(resource);
		if (resource.getResourceSet() != null)
		{
			for (Resource other : resource.getResourceSet().getResources())
			{
				if (other != resource)
				{
					resources.add(other);
				}
			}
		}
		for (Resource searched : resources)
		{
			for (TreeIterator<EObject> iter = searched.getAllContents(); iter.hasNext();)
			{
				EObject content = iter.next();
				// Only UML2 Elements are returned, so EObjects of the type that are not Elements
				// are skipped.
				if (type.isInstance(content) && content instanceof Element)
				{
					found.add((Element) content);
				}
			}
		}
		if (includeDeleted)
		{
			for (Element element : deleted)
			{
				if (type.isInstance(element))
				{
					found.add(element);
				}
				for (Iterator<EObject> iter = element.eAllContents(); iter.hasNext();)
				{
					EObject content = iter.next();
					if (type.isInstance(content) && content instanceof Element)
					{
						found.add((Element) content);
					}
				}
			}
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	public void incrementPersistentDelete(Element element)
	{
		PersistentState state = CoreElementHelper.getState(element, true);
		state.deleteCount++;
		// Only the first increment detaches; an element without a container is counted but stays
		// where it is.
		if (state.deleteCount == 1 && element.eContainer() != null)
		{
			// the uuids go with the resource, so they are kept for the element and its contents
			state.uuid = CoreElementHelper.getUuid(element);
			for (Iterator<EObject> iter = element.eAllContents(); iter.hasNext();)
			{
				EObject content = iter.next();
				CoreElementHelper.getState(content, true).uuid = CoreElementHelper.getUuid(content);
			}
			state.container = element.eContainer();
			state.containment = element.eContainmentFeature();
			state.index = state.containment.isMany() ? ((List<Object>) state.container.eGet(state.containment)).indexOf(element) : -1;
			// Removal must come after the uuids and position are read, because the element loses
			// its resource ids and its container here.
			EcoreUtil.remove(element);
			deleted.add(element);
		}
	}

	@SuppressWarnings("unchecked")
	public void decrementPersistentDelete(Element element)
	{
		PersistentState state = CoreElementHelper.getState(element, false);
		// A decrement with nothing to undo is ignored, so the count never goes below zero.
		if (state == null || state.deleteCount == 0)
		{
			return;
		}
		state.deleteCount--;
		if (state.deleteCount == 0 && state.container != null)
		{
			EReference containment = state.containment;
			if (containment.isMany())
			{
				List<Object> list = (List<Object>) state.container.eGet(containment);
				// The index is clamped to the list's size: index 3 in a list that has shrunk to 2
				// inserts at 2.
				list.add(Math.min(state.index, list.size()), element);
			}
			else
			{
				state.container.eSet(containment, element);
			}
			state.container = null;
			deleted.remove(element);
		}
	}

	public Element getTopLevelModel()
	{
		for (EObject content : resource.getContents())
		{
			if (content instanceof Package)
			{
				return (Element) content;
			}
		}
		return null;
	}

	public Element findOwningElement(Element element, Class type)
	{
		return CommonRepositoryFunctions.getInstance().findOwningElement(element, type);
	}
}
