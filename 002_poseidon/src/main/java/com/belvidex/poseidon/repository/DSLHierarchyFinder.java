package com.belvidex.poseidon.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.uml2.uml.Element;

/**
 * The metaclass of an element and all its super metaclasses, the most specific first.
 */
public class DSLHierarchyFinder
{
	private Element element;

	public DSLHierarchyFinder(Element element)
	{
		this.element = element;
	}

	/**
	 * @return the element's EClass, then its super types with more super types of their own
	 *         before those with fewer (Element comes last)
	 */
	public List<EClass> findSortedHierarchy()
	{
		List<EClass> hierarchy = new ArrayList<EClass>();
		hierarchy.add(element.eClass());
		List<EClass> superTypes = new ArrayList<EClass>(element.eClass().getEAllSuperTypes());
		Collections.reverse(superTypes);
		// a stable sort keeps the reversed order for classes of the same depth
		Collections.sort(superTypes, new Comparator<EClass>()
		{
			public int compare(EClass class1, EClass class2)
			{
				return class2.getEAllSuperTypes().size() - class1.getEAllSuperTypes().size();
			}
		});
		hierarchy.addAll(superTypes);
		return hierarchy;
	}
}
