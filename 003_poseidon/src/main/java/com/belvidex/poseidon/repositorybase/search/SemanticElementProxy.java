package com.belvidex.poseidon.repositorybase.search;

/**
 * What a search result tells of a model element: its uuid and class, its name, its owner's uuid
 * and name, and a hint (e.g. the kind of a pseudostate).
 */
public class SemanticElementProxy
{
	protected String uuid;
	protected String className;
	protected String name;
	protected String ownerUuid;
	protected String ownerName;
	protected String hint;

	public SemanticElementProxy(String uuid, String className)
	{
		this.uuid = uuid;
		this.className = className;
	}

	public String getUuid()
	{
		return uuid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getOwnerUuid()
	{
		return ownerUuid;
	}

	public void setOwnerUuid(String ownerUuid)
	{
		this.ownerUuid = ownerUuid;
	}

	public void setOwnerName(String ownerName)
	{
		this.ownerName = ownerName;
	}

	public String getHint()
	{
		return hint;
	}

	public void setHint(String hint)
	{
		this.hint = hint;
	}
}
