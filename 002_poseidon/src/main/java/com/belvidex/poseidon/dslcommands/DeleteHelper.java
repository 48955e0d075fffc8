/*
 * Closes, by uuid through a PackageViewRegistryFacet, the diagrams tied to an element: any that
 * are the element or lie in its containment tree, and any registered diagram whose linked object
 * lies in that tree. closeDiagram does nothing for a null registry or diagram, and every close
 * goes through it.
 */
package com.belvidex.poseidon.dslcommands;

import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.idraw.foundation.DiagramFacet;
import com.belvidex.poseidon.idraw.foundation.GlobalDiagramRegistry;
import com.belvidex.poseidon.jumble.packageview.base.PackageViewRegistryFacet;
import com.belvidex.poseidon.repositorybase.CommonRepositoryFunctions;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;

import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Element;

/**
 * Closes the diagrams of deleted elements.
 */
public class DeleteHelper
{
	public static void closeDiagram(PackageViewRegistryFacet packageViewRegistryFacet, J_Diagram diagram)
	{
		// Either argument may be null; the call then does nothing.
		if (packageViewRegistryFacet != null && diagram != null)
		{
			packageViewRegistryFacet.closeDiagramByUUID(CoreElementHelper.getUuid(diagram));
		}
	}

	/**
	 * Closes the diagrams that the element or its contents hold, and the open diagrams linked to
	 * the element or its contents.
	 */
	public void closeAllDiagramsForElement(Element element, PackageViewRegistryFacet packageViewRegistryFacet)
	{
		if (element instanceof J_Diagram)
		{
			closeDiagram(packageViewRegistryFacet, (J_Diagram) element);
		}
		// eAllContents walks the whole containment tree but leaves out the element itself, which
		// is why the element is checked on its own first.
		for (Iterator<EObject> iter = element.eAllContents(); iter.hasNext();)
		{
			EObject content = iter.next();
			if (content instanceof J_Diagram)
			{
				closeDiagram(packageViewRegistryFacet, (J_Diagram) content);
			}
		}
		// These are the diagrams of the global registry; EcoreUtil.isAncestor also holds when the
		// linked object is the element itself.
		for (DiagramFacet diagram : GlobalDiagramRegistry.registry.getDiagrams())
		{
			Object linked = diagram.getLinkedObject();
			if (linked instanceof EObject && EcoreUtil.isAncestor(element, (EObject) linked))
			{
				// Whatever J_Diagram getDiagram gives passes the same null guard in closeDiagram.
				closeDiagram(packageViewRegistryFacet, CommonRepositoryFunctions.getInstance().getDiagram(diagram));
			}
		}
	}
}
