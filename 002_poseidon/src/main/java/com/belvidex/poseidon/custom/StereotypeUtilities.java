package com.belvidex.poseidon.custom;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Questions on the stereotypes applied to elements.
 */
public class StereotypeUtilities
{
	/**
	 * @return a hash of the qualified names of the stereotypes applied to the element, 0 for none;
	 *         it changes when a stereotype is applied or taken away
	 */
	public static int calculateRawStereotypeHash(Element element)
	{
		int hash = 0;
		for (Stereotype stereotype : element.getAppliedStereotypes())
		{
			hash = 31 * hash + String.valueOf(stereotype.getQualifiedName()).hashCode();
		}
		return hash;
	}

	/**
	 * A user stereotype comes from a profile of the user's, not from one of UML2's libraries
	 * (which are read through "pathmap:" URIs).
	 */
	public static boolean isUserStereotype(Stereotype stereotype)
	{
		Resource resource = stereotype.eResource();
		return resource == null || resource.getURI() == null || !"pathmap".equals(resource.getURI().scheme());
	}

	/**
	 * @return true if a stereotype of that name is applied to the element
	 */
	public static boolean isStereotypeApplied(Element element, String name)
	{
		for (Stereotype stereotype : element.getAppliedStereotypes())
		{
			if (name.equals(stereotype.getName()))
			{
				return true;
			}
		}
		return false;
	}
}
