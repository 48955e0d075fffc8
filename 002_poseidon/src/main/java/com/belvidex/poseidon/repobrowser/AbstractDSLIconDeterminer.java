package com.belvidex.poseidon.repobrowser;

import org.eclipse.uml2.uml.Element;

/**
 * Base of the icon determiners: by default no hint is relevant.
 */
public abstract class AbstractDSLIconDeterminer implements DSLIconDeterminer
{
	public abstract boolean isRelevant(Element element);

	public boolean isRelevant(String hint)
	{
		return false;
	}
}
