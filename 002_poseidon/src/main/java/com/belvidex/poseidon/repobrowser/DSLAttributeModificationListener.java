package com.belvidex.poseidon.repobrowser;

/**
 * Told by an attribute viewer whenever the user changes its value.
 */
public interface DSLAttributeModificationListener
{
	public void attributeModified();
}
