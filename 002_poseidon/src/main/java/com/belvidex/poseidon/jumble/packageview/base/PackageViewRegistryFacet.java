package com.belvidex.poseidon.jumble.packageview.base;

import com.belvidex.poseidon.gem.Facet;

/**
 * Opens and closes the views of the stored diagrams.
 */
public interface PackageViewRegistryFacet extends Facet
{
	public void openDiagramByUUID(String uuid);

	public void closeDiagramByUUID(String uuid);
}
