package com.belvidex.poseidon.repobrowser;

import org.eclipse.uml2.uml.Element;

/**
 * Decides whether an icon reference applies to an element, or to a search hint.
 */
public interface DSLIconDeterminer
{
	public boolean isRelevant(Element element);

	public boolean isRelevant(String hint);
}
