package com.belvidex.poseidon.repobrowser;

import org.eclipse.uml2.uml.Element;

/**
 * Decides whether an icon is the one for an element, or for a search hint.
 */
public interface DSLIconDeterminer
{
	public boolean isRelevant(Element element);

	public boolean isRelevant(String hint);
}
