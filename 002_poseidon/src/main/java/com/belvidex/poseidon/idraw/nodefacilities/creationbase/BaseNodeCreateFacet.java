package com.belvidex.poseidon.idraw.nodefacilities.creationbase;

import com.belvidex.poseidon.geometry.UDimension;

/**
 * Base of the node recreators.
 */
public abstract class BaseNodeCreateFacet implements NodeCreateFacet
{
	/**
	 * The size of a new class node.
	 */
	public static final UDimension DEFAULT_CLASS_NODE_SIZE = new UDimension(100, 60);
}
