package com.belvidex.poseidon.idraw.foundation;

import java.util.Collections;
import java.util.Set;

/**
 * The recreators by figure name and by model element. Never answers null.
 */
public class PersistentFigureRecreatorRegistry
{
	public static PersistentFigureRecreatorRegistry registry = new PersistentFigureRecreatorRegistry();

	public PersistentFigureRecreatorFacet retrieveRecreator(final String figureName)
	{
		return new PersistentFigureRecreatorFacet()
		{
			public String getFigureName()
			{
				return figureName;
			}

			public Set<String> getHiddenAttributes()
			{
				return Collections.emptySet();
			}

			public Set<String> getReadOnlyAttributes()
			{
				return Collections.emptySet();
			}

			public Set<String> getIncludedReferences()
			{
				return Collections.emptySet();
			}

			public Set<String> getReadOnlyReferences()
			{
				return Collections.emptySet();
			}
		};
	}

	public PersistentFigureRecreatorFacet retrieveRecreatorBySemanticElement(Object element)
	{
		return retrieveRecreator(element == null ? null : ((org.eclipse.emf.ecore.EObject) element).eClass().getName());
	}
}
