/*
 * Reads one properties resource when the registry is built, then makes a recreator for each
 * metaclass the first time it is asked for and caches it by EClass. A figure name is first
 * resolved to a UML metaclass; an element is looked up by its eClass. Each of the four name sets
 * is the union of the comma-separated lists found under "<metaclass name>.<setting>" for the
 * metaclass and for all of its supertypes.
 */
package com.belvidex.poseidon.idraw.foundation;

import com.belvidex.poseidon.idraw.standin.BasicRecreators;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.UMLPackage;

/**
 * Finds the recreator of a figure by its name, or of a model element by its metaclass. Every
 * metaclass has one: its settings are those that PersistentFigureRecreatorRegistry.properties
 * gives for the metaclass and each of its supertypes ("Class.hiddenAttributes=a,b").
 */
public class PersistentFigureRecreatorRegistry
{
	private static final Logger LOGGER = Logger.getLogger(PersistentFigureRecreatorRegistry.class);

	public static PersistentFigureRecreatorRegistry registry = new PersistentFigureRecreatorRegistry();

	private static final String HIDDEN_ATTRIBUTES = "hiddenAttributes";
	private static final String READ_ONLY_ATTRIBUTES = "readOnlyAttributes";
	private static final String INCLUDED_REFERENCES = "includedReferences";
	private static final String READ_ONLY_REFERENCES = "readOnlyReferences";

	private Properties settings = new Properties();
	private Map<EClass, PersistentFigureRecreatorFacet> metaclassRecreators = new HashMap<EClass, PersistentFigureRecreatorFacet>();

	public PersistentFigureRecreatorRegistry()
	{
		// When the resource is missing, the stream is null and nothing is loaded, so every set a
		// recreator returns is empty.
		InputStream in = PersistentFigureRecreatorRegistry.class.getResourceAsStream("PersistentFigureRecreatorRegistry.properties");
		try
		{
			if (in != null)
			{
				settings.load(in);
				in.close();
			}
		}
		catch (IOException e)
		{
			// A failed load is logged rather than thrown, so the registry is still built.
			LOGGER.error(e);
		}
	}

	/**
	 * @return the recreator of the metaclass whose name is the figure name, or null
	 */
	public PersistentFigureRecreatorFacet retrieveRecreator(String figureName)
	{
		// getEClassifier gives null for an unknown name and a non-EClass for a data type name;
		// both cases return null.
		EClassifier metaclass = UMLPackage.eINSTANCE.getEClassifier(figureName);
		return metaclass instanceof EClass ? retrieveRecreatorByMetaclass((EClass) metaclass) : null;
	}

	/**
	 * @return the recreator of the element's metaclass; never null for a model element
	 */
	public PersistentFigureRecreatorFacet retrieveRecreatorBySemanticElement(Object element)
	{
		// The cast fails with ClassCastException for an argument that is not an EObject.
		return retrieveRecreatorByMetaclass(((EObject) element).eClass());
	}

	/**
	 * The diagram editor makes the recreator of a metaclass whose elements are drawn a node or an
	 * arc factory.
	 */
	private PersistentFigureRecreatorFacet retrieveRecreatorByMetaclass(EClass eClass)
	{
		// Cached, so the settings are read only once per metaclass and later calls get the same
		// recreator object.
		PersistentFigureRecreatorFacet recreator = metaclassRecreators.get(eClass);
		if (recreator == null)
		{
			recreator = BasicRecreators.forMetaclass(eClass, new MetaclassRecreator(eClass.getName(),
				collect(eClass, HIDDEN_ATTRIBUTES), collect(eClass, READ_ONLY_ATTRIBUTES),
				collect(eClass, INCLUDED_REFERENCES), collect(eClass, READ_ONLY_REFERENCES)));
			metaclassRecreators.put(eClass, recreator);
		}
		return recreator;
	}

	private Set<String> collect(EClass eClass, String setting)
	{
		// A set, so a name listed for both a class and a supertype counts once:
		// "Class.hiddenAttributes=a,b" and "Classifier.hiddenAttributes=b,c" give {a, b, c}.
		Set<String> names = new HashSet<String>();
		add(names, eClass, setting);
		for (EClass superType : eClass.getEAllSuperTypes())
		{
			add(names, superType, setting);
		}
		// Unmodifiable, so callers of the getters cannot change the cached sets.
		return Collections.unmodifiableSet(names);
	}

	private void add(Set<String> names, EClass eClass, String setting)
	{
		// The key uses the simple metaclass name, for example "Class.readOnlyReferences".
		String value = settings.getProperty(eClass.getName() + "." + setting);
		if (value != null)
		{
			for (String name : value.split(","))
			{
				// Drops the empty entries left by "a,,b" or a trailing comma, and trims each name,
				// so "a, b" gives "b".
				if (name.trim().length() > 0)
				{
					names.add(name.trim());
				}
			}
		}
	}

	/**
	 * Holds the computed name and sets; BasicRecreators.forMetaclass receives it, and its result
	 * is what gets cached.
	 */
	private static class MetaclassRecreator implements PersistentFigureRecreatorFacet
	{
		private String figureName;
		private Set<String> hiddenAttributes;
		private Set<String> readOnlyAttributes;
		private Set<String> includedReferences;
		private Set<String> readOnlyReferences;

		MetaclassRecreator(String figureName, Set<String> hiddenAttributes, Set<String> readOnlyAttributes, Set<String> includedReferences, Set<String> readOnlyReferences)
		{
			this.figureName = figureName;
			this.hiddenAttributes = hiddenAttributes;
			this.readOnlyAttributes = readOnlyAttributes;
			this.includedReferences = includedReferences;
			this.readOnlyReferences = readOnlyReferences;
		}

		public String getFigureName()
		{
			return figureName;
		}

		public Set<String> getHiddenAttributes()
		{
			return hiddenAttributes;
		}

		public Set<String> getReadOnlyAttributes()
		{
			return readOnlyAttributes;
		}

		public Set<String> getIncludedReferences()
		{
			return includedReferences;
		}

		public Set<String> getReadOnlyReferences()
		{
			return readOnlyReferences;
		}
	}
}
