package com.belvidex.poseidon.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.uml2.uml.Element;

/**
 * The metaclass of an element and all its super metaclasses, the most general first, so that
 * the features every element has (e.g. the name) come before the special ones.
 */
public class DSLHierarchyFinder
{
	private Element element;

	public DSLHierarchyFinder(Element element)
	{
		this.element = element;
	}

	/**
	 * @return the super types of the element's EClass, those with fewer super types of their own
	 *         first (Element first), then the EClass itself
	 */
	public List<EClass> findSortedHierarchy()
	{
		List<EClass> hierarchy = new ArrayList<EClass>(element.eClass().getEAllSuperTypes());
		// a stable sort keeps the order of EMF for classes of the same depth
		Collections.sort(hierarchy, new Comparator<EClass>()
		{
			public int compare(EClass class1, EClass class2)
			{
				return class1.getEAllSuperTypes().size() - class2.getEAllSuperTypes().size();
			}
		});
		hierarchy.add(element.eClass());
		return hierarchy;
	}
}
