package com.belvidex.poseidon.repobrowser;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;

/**
 * The user object of every node of the repository tree: the element, the reference it was found
 * under, its shortcut kind and the label the tree shows.
 */
public class DSLTreeUserObject
{
	private Element element;
	private EStructuralFeature feature;
	private ShortCutType shortCutType;
	private int stereoHash;
	private String text = "";

	public DSLTreeUserObject(Element element, EStructuralFeature feature, ShortCutType shortCutType, int stereoHash)
	{
		this.element = element;
		this.feature = feature;
		this.shortCutType = shortCutType;
		this.stereoHash = stereoHash;
	}

	public Element getElement()
	{
		return element;
	}

	public EStructuralFeature getFeature()
	{
		return feature;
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
