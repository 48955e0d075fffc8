package com.belvidex.poseidon.repobrowser;

import org.eclipse.uml2.uml.Element;

/**
 * Names the icon of the elements of one type, shown as one kind of shortcut, optionally narrowed by
 * a determiner.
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
		if (!type.isInstance(element))
		{
			return false;
		}
		if ((this.shortCutType != null) && (this.shortCutType != shortCutType))
		{
			return false;
		}
		return (determiner == null) || determiner.isRelevant(element);
	}
}
