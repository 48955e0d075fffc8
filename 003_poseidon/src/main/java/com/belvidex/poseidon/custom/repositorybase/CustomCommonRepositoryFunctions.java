package com.belvidex.poseidon.custom.repositorybase;

import com.belvidex.poseidon.repositorybase.CommonRepositoryFunctions;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;

import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Namespace;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.PrimitiveType;

/**
 * The UML rules for moving elements between namespaces, and the primitive types offered as types.
 */
public class CustomCommonRepositoryFunctions extends CommonRepositoryFunctions
{
	/**
	 * An element can move into a namespace that has a containment for its metaclass, unless the
	 * namespace is the element itself or lies inside it.
	 */
	public boolean canChangeElementNamespace(Namespace namespace, Element element)
	{
		if (namespace == null || element == null || namespace == element || EcoreUtil.isAncestor(element, namespace))
		{
			return false;
		}
		return CoreElementHelper.findContainmentFor(namespace, element) != null;
	}

	/**
	 * A package can't move into itself or into any package nested in it.
	 */
	public boolean canChangePackageNamespaceToNewPackage(Namespace namespace, Package aPackage)
	{
		return namespace != aPackage && !EcoreUtil.isAncestor(aPackage, namespace);
	}

	/**
	 * @return the primitive types of the repository
	 */
	public List findPrimitiveTypes(SubjectRepositoryFacet repository)
	{
		return repository.findAllElementsOfType(PrimitiveType.class, false);
	}
}
