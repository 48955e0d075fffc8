package com.belvidex.poseidon.repobrowser.viewer.table.ui.util;

import java.util.Comparator;

import org.eclipse.uml2.uml.NamedElement;

/**
 * Orders elements by name; null (and a missing name) comes first.
 */
public class NameElementComparator implements Comparator<Object>
{
	public int compare(Object object1, Object object2)
	{
		String name1 = getName(object1);
		String name2 = getName(object2);
		if (name1 == null)
		{
			return name2 == null ? 0 : -1;
		}
		return name2 == null ? 1 : name1.compareToIgnoreCase(name2);
	}

	private String getName(Object object)
	{
		return object instanceof NamedElement ? ((NamedElement) object).getName() : null;
	}
}
