package com.belvidex.poseidon.deltaengine.base;

import org.eclipse.uml2.uml.Element;

/**
 * Locates model elements among the program's components. With no evolution of components, an
 * element stands for itself.
 */
public class GlobalDeltaEngine
{
	public static GlobalDeltaEngine engine = new GlobalDeltaEngine();

	public Object locateObject(Element element)
	{
		return element;
	}
}
