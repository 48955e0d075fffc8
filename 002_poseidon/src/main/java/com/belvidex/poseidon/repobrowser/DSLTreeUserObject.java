package com.belvidex.poseidon.repobrowser;

import org.eclipse.uml2.uml.Element;

/**
 * The user object of every node of the repository tree: the element, its shortcut kind
 * and the label the tree shows.
 */
public class DSLTreeUserObject
{
	private Element element;
	private ShortCutType shortCutType;
	private int stereoHash;
	private String text = "";

	public DSLTreeUserObject(Element element, ShortCutType shortCutType, int stereoHash)
	{
		this.element = element;
		this.shortCutType = shortCutType;
		this.stereoHash = stereoHash;
	}

	public Element getElement()
	{
		return element;
	}

	public ShortCutType getShortCutType()
	{
		return shortCutType;
	}

	public int getStereoHash()
	{
		return stereoHash;
	}

	public void setStereoHash(int stereoHash)
	{
		this.stereoHash = stereoHash;
	}

	public String getText()
	{
		return text;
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
