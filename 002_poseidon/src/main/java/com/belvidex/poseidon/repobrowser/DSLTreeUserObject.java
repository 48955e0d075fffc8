package com.belvidex.poseidon.repobrowser;

import org.eclipse.uml2.uml.Element;

/**
 * The user object of a node of the repository tree: the element, and whether the node is a
 * shortcut.
 */
public class DSLTreeUserObject
{
	private Element element;
	private ShortCutType shortCutType;
	private String text;

	public DSLTreeUserObject(Element element, ShortCutType shortCutType)
	{
		this.element = element;
		this.shortCutType = shortCutType;
	}

	public Element getElement()
	{
		return element;
	}

	public ShortCutType getShortCutType()
	{
		return shortCutType;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String toString()
	{
		return text;
	}
}
