package com.belvidex.poseidon.repositorybase;

import com.belvidex.poseidon.custom.repositorybase.CustomCommonRepositoryFunctions;
import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.dsl.J_DiagramHolder;
import com.belvidex.poseidon.idraw.foundation.DiagramFacet;
import com.belvidex.poseidon.idraw.foundation.DiagramReference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Package;

/**
 * Look-ups on the model that several parts share.
 */
public class CommonRepositoryFunctions
{
	private static CommonRepositoryFunctions instance = null;

	/**
	 * Lazily creates the single instance; its type is always CustomCommonRepositoryFunctions.
	 */
	public static CommonRepositoryFunctions getInstance()
	{
		if (instance == null)
		{
			instance = new CustomCommonRepositoryFunctions();
		}
		return instance;
	}

	/**
	 * @return the nearest owner of the element (not the element itself) that is an instance of
	 *         the type, or null
	 */
	public Element findOwningElement(Element element, Class type)
	{
		Element owner = element == null ? null : element.getOwner();
		while (owner != null && !type.isInstance(owner))
		{
			owner = owner.getOwner();
		}
		return owner;
	}

	/**
	 * @return the stored diagram that the diagram shows, or null
	 */
	public J_Diagram getDiagram(DiagramFacet diagram)
	{
		return diagram == null ? null : getDiagram(diagram.getDiagramReference());
	}

	/**
	 * @return the diagram of the current repository whose uuid is the reference's id, or null
	 */
	public J_Diagram getDiagram(DiagramReference reference)
	{
		SubjectRepositoryFacet repository = GlobalSubjectRepository.repository;
		if (reference == null || repository == null)
		{
			return null;
		}
		for (Element element : repository.findAllElementsOfType(J_Diagram.class, false))
		{
			if (reference.getId() != null && reference.getId().equals(CoreElementHelper.getUuid(element)))
			{
				return (J_Diagram) element;
			}
		}
		return null;
	}

	/**
	 * The diagram holders of the elements inside the package, down to (but not into) nested
	 * packages, which show their own diagrams; the package's own holder is not included.
	 */
	public List<J_DiagramHolder> findAllNestedContainedDiagramHolders(Package thePackage)
	{
		List<J_DiagramHolder> holders = new ArrayList<J_DiagramHolder>();
		for (TreeIterator<EObject> iter = thePackage.eAllContents(); iter.hasNext();)
		{
			EObject content = iter.next();
			if (content instanceof Package)
			{
				iter.prune();
			}
			else if (content instanceof J_DiagramHolder && ((J_DiagramHolder) content).getOwningElement() != thePackage)
			{
				holders.add((J_DiagramHolder) content);
			}
		}
		return holders;
	}
}
