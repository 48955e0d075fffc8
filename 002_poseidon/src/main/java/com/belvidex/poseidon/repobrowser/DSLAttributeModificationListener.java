package com.belvidex.poseidon.repobrowser;

/**
 * Told when the user changes a value in a viewer.
 */
public interface DSLAttributeModificationListener
{
	public void attributeModified();
}
