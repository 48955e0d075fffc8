package com.belvidex.poseidon.idraw.foundation;

/**
 * Names a stored diagram: its id (the uuid of its J_Diagram) and its type name.
 */
public interface DiagramReference
{
	public String getId();

	public String getDiagramTypeName();
}
