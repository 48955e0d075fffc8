package com.belvidex.poseidon.idraw.foundation;

/**
 * Names a stored diagram: its id (the uuid of its J_Diagram), its type name and its name.
 */
public interface DiagramReference
{
	public String getId();

	public String getDiagramTypeName();

	public String getDiagramName();
}
