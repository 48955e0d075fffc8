package com.belvidex.poseidon.repobrowser;

import org.eclipse.uml2.uml.Element;

/**
 * Names the icon of the elements of one class (and shortcut type).
 */
public class DSLElementIconReference
{
	protected Class<?> type;
	protected String name;
	protected ShortCutType shortCutType;
	protected DSLIconDeterminer determiner;

	public DSLElementIconReference(Class<?> type, String name, ShortCutType shortCutType, DSLIconDeterminer determiner)
	{
		this.type = type;
		this.name = name;
		this.shortCutType = shortCutType;
		this.determiner = determiner;
	}

	public String getName()
	{
		return name;
	}

	public boolean matches(Element element, ShortCutType shortCutType)
	{
		return type.isInstance(element) && (this.shortCutType == null || this.shortCutType == shortCutType) && (determiner == null || determiner.isRelevant(element));
	}
}
