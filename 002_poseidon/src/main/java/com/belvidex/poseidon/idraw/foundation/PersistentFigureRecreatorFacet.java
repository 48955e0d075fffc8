package com.belvidex.poseidon.idraw.foundation;

import com.belvidex.poseidon.gem.Facet;

import java.util.Set;

/**
 * Recreates the figures of one kind and tells which features of their subjects the property table
 * shows: hidden and read-only attributes, the references shown (included) and the read-only ones.
 */
public interface PersistentFigureRecreatorFacet extends Facet
{
	public String getFigureName();

	public Set<String> getHiddenAttributes();

	public Set<String> getReadOnlyAttributes();

	public Set<String> getIncludedReferences();

	public Set<String> getReadOnlyReferences();
}
