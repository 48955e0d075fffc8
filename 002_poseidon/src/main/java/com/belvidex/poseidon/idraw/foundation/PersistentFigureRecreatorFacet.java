package com.belvidex.poseidon.idraw.foundation;

import java.util.Set;

/**
 * What is known about the figures and the property rows of one kind of element: the figure's
 * name, the attributes hidden from or read-only in the property table, and the references the
 * table shows and those it shows read-only.
 */
public interface PersistentFigureRecreatorFacet
{
	public String getFigureName();

	public Set<String> getHiddenAttributes();

	public Set<String> getReadOnlyAttributes();

	public Set<String> getIncludedReferences();

	public Set<String> getReadOnlyReferences();
}
