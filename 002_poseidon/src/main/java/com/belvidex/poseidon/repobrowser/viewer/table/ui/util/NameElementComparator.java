package com.belvidex.poseidon.repobrowser.viewer.table.ui.util;

import java.util.Comparator;

import org.eclipse.uml2.uml.NamedElement;

/**
 * Orders elements by name, ignoring case. A null entry or an element without a name sorts as the
 * empty name, so it comes first.
 */
public class NameElementComparator implements Comparator<Object>
{
	public int compare(Object o1, Object o2)
	{
		return getName(o1).compareToIgnoreCase(getName(o2));
	}

	private String getName(Object object)
	{
		String name = (object instanceof NamedElement) ? ((NamedElement) object).getName() : null;
		return name == null ? "" : name;
	}
}
