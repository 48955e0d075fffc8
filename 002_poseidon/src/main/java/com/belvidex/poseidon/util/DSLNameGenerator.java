package com.belvidex.poseidon.util;

import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;

/**
 * Names for new elements: the metaclass name and the first number that no element of that
 * metaclass in the repository has, e.g. "Lifeline1".
 */
public class DSLNameGenerator
{
	private static DSLNameGenerator instance = null;

	public static DSLNameGenerator getInstance()
	{
		if (instance == null)
		{
			instance = new DSLNameGenerator();
		}
		return instance;
	}

	public String generateName(Class type)
	{
		Set<String> used = new HashSet<String>();
		if (GlobalSubjectRepository.repository != null)
		{
			for (Element element : GlobalSubjectRepository.repository.findAllElementsOfType(type, false))
			{
				if (element instanceof NamedElement)
				{
					used.add(((NamedElement) element).getName());
				}
			}
		}
		int number = 1;
		while (used.contains(type.getSimpleName() + number))
		{
			number++;
		}
		return type.getSimpleName() + number;
	}
}
