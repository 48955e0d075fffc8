package com.belvidex.poseidon.repositorybase;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.DirectedRelationship;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.InstanceSpecification;
import org.eclipse.uml2.uml.InstanceValue;
import org.eclipse.uml2.uml.Namespace;
import org.eclipse.uml2.uml.Slot;
import org.eclipse.uml2.uml.ValueSpecification;

/**
 * What the model's elements have on top of UML2: a uuid, the deleted state, moving into a
 * namespace, and links.
 * <ul>
 * <li>The uuid is the element's id in its XML resource (a UML resource gives every element one).
 * A deleted element keeps the uuid it had.</li>
 * <li>An element is deleted while the repository's persistent-delete count of it, or of one of
 * its owners, is above zero.</li>
 * <li>Moving an element into a namespace adds it to the containment of the namespace's metaclass
 * that fits it best (packagedElement, nestedClassifier, ownedAttribute, ownedOperation, ...).</li>
 * <li>A link is an InstanceSpecification classified by an Association; its source and target are
 * the instances in its first and second slot.</li>
 * </ul>
 */
public final class CoreElementHelper
{
	private CoreElementHelper()
	{
	}

	/**
	 * The state of an element that the repository keeps: its persistent-delete count, the uuid it
	 * had when it was taken out of its resource, and where it was.
	 */
	static class PersistentState extends AdapterImpl
	{
		int deleteCount;
		String uuid;
		EObject container;
		EReference containment;
		int index;

		public boolean isAdapterForType(Object type)
		{
			return type == PersistentState.class;
		}
	}

	static PersistentState getState(EObject element, boolean create)
	{
		for (Adapter adapter : element.eAdapters())
		{
			if (adapter instanceof PersistentState)
			{
				return (PersistentState) adapter;
			}
		}
		PersistentState state = null;
		if (create)
		{
			state = new PersistentState();
			element.eAdapters().add(state);
		}
		return state;
	}

	/**
	 * @return the element's uuid, or null when it never was in an XML resource
	 */
	public static String getUuid(EObject element)
	{
		Resource resource = element.eResource();
		if (resource instanceof XMLResource)
		{
			String id = ((XMLResource) resource).getID(element);
			if (id != null)
			{
				return id;
			}
		}
		PersistentState state = getState(element, false);
		return state == null ? null : state.uuid;
	}

	/**
	 * @return the repository's persistent-delete count of the element itself
	 */
	public static int getPersistentDeleteCount(EObject element)
	{
		PersistentState state = getState(element, false);
		return state == null ? 0 : state.deleteCount;
	}

	/**
	 * @return true if the element or one of its owners is deleted
	 */
	public static boolean isThisDeleted(EObject element)
	{
		for (EObject current = element; current != null; current = current.eContainer())
		{
			if (getPersistentDeleteCount(current) > 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the element, or null if it is deleted: a reference to a deleted element reads as none
	 */
	public static <T extends EObject> T undeleted(T element)
	{
		return element == null || isThisDeleted(element) ? null : element;
	}

	/**
	 * @return the elements of the list that are not deleted, in their order
	 */
	public static <T extends EObject> ArrayList<T> undeleted(List<T> elements)
	{
		ArrayList<T> undeleted = new ArrayList<T>();
		for (T element : elements)
		{
			if (!isThisDeleted(element))
			{
				undeleted.add(element);
			}
		}
		return undeleted;
	}

	/**
	 * The containment of the namespace's metaclass that can hold the element: changeable, not
	 * derived, of a type the element has; of those, the one with the most specific type.
	 * 
	 * @return the containment, or null if the namespace can't own the element
	 */
	public static EReference findContainmentFor(Namespace namespace, Element element)
	{
		EReference best = null;
		for (EReference reference : namespace.eClass().getEAllContainments())
		{
			EClass type = reference.getEReferenceType();
			if (reference.isChangeable() && !reference.isDerived() && type.isInstance(element))
			{
				if (best == null || (type != best.getEReferenceType() && best.getEReferenceType().isSuperTypeOf(type)))
				{
					best = reference;
				}
			}
		}
		return best;
	}

	/**
	 * Moves the element into the namespace (it leaves its old owner).
	 * 
	 * @return false if the namespace can't own the element
	 */
	@SuppressWarnings("unchecked")
	public static boolean moveToNamespace(Namespace namespace, Element element)
	{
		EReference containment = findContainmentFor(namespace, element);
		if (containment == null)
		{
			return false;
		}
		if (containment.isMany())
		{
			((List<Object>) namespace.eGet(containment)).add(element);
		}
		else
		{
			namespace.eSet(containment, element);
		}
		return true;
	}

	/**
	 * @return the first source of the relationship, or null
	 */
	public static Element getSource(DirectedRelationship relationship)
	{
		List<Element> sources = relationship.getSources();
		return sources.isEmpty() ? null : sources.get(0);
	}

	/**
	 * @return the first target of the relationship, or null
	 */
	public static Element getTarget(DirectedRelationship relationship)
	{
		List<Element> targets = relationship.getTargets();
		return targets.isEmpty() ? null : targets.get(0);
	}

	/**
	 * @return true if the object is an InstanceSpecification classified by an Association
	 */
	public static boolean isLink(Object object)
	{
		if (object instanceof InstanceSpecification)
		{
			for (Classifier classifier : ((InstanceSpecification) object).getClassifiers())
			{
				if (classifier instanceof Association)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return the instance in the link's first slot, or null
	 */
	public static InstanceSpecification getLinkSource(InstanceSpecification link)
	{
		return getSlotInstance(link, 0);
	}

	/**
	 * @return the instance in the link's second slot, or null
	 */
	public static InstanceSpecification getLinkTarget(InstanceSpecification link)
	{
		return getSlotInstance(link, 1);
	}

	private static InstanceSpecification getSlotInstance(InstanceSpecification link, int index)
	{
		List<Slot> slots = link.getSlots();
		if (slots.size() > index)
		{
			for (ValueSpecification value : slots.get(index).getValues())
			{
				if (value instanceof InstanceValue)
				{
					return ((InstanceValue) value).getInstance();
				}
			}
		}
		return null;
	}
}
