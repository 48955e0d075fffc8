/*
 * Picks the table-cell viewer for one feature of a UML model element. getInstance hands out one
 * shared factory, and makeAttributeViewer routes each feature by kind and type to a create method
 * that subclasses may override. Reference features can get a viewer class registered under the
 * feature's name. That class is built by reflection, and the base reference viewer is used when
 * nothing is registered or creation fails.
 */
package com.belvidex.poseidon.repobrowser.viewer.table;

import com.belvidex.poseidon.custom.repobrowser.viewer.table.CustomTableViewerFactoryImpl;
import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLAttributeViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.BaseTableReferenceViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.TableBooleanAttributeViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.TableEnumerationAttributeViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.TableStringAttributeViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.TableUnknownAttributeViewer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public abstract class TableViewerFactory
{
	private static final Logger LOGGER = Logger.getLogger(TableViewerFactory.class);

	/**
	 * Created on the first call to getInstance and then returned to every later caller.
	 */
	private static TableViewerFactory instance = null;

	/**
	 * Always yields a CustomTableViewerFactoryImpl, so overrides in that class decide which
	 * viewers are actually built.
	 */
	public static TableViewerFactory getInstance()
	{

		if (instance == null)
			instance = new CustomTableViewerFactoryImpl();

		return instance;
	}

	/**
	 * Maps a reference feature's name to the viewer class used for it. It is empty unless
	 * initReferencesViewers is overridden to fill it.
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Class> referencesViewers = new HashMap<String, Class>();

	/**
	 * The field initializer above runs before this body, so the map exists when the hook runs. A
	 * subclass override runs before the subclass's own field initializers and must not rely on
	 * them.
	 */
	public TableViewerFactory()
	{
		initReferencesViewers();
	}


	/**
	 * Routing: an EAttribute whose data type is named exactly "String" or "Boolean" gets the
	 * string or boolean viewer. An EEnum gets the enum viewer, and an EReference gets the
	 * reference viewer. Anything else, for example a data type named "Integer", gets the unknown
	 * viewer.
	 */
	public DSLAttributeViewer makeAttributeViewer(Element element, EStructuralFeature feature, DSLAttributeModificationListener listener, boolean readOnly)
	{
		if (feature instanceof EAttribute)
		{
			EClassifier cls = feature.getEType();
			if (cls instanceof EDataType)
			{
				String name = cls.getName();
				if (name.equals("String"))
				{
					return createStringAttributeViewer(element, feature, listener, readOnly);
				} else if (name.equals("Boolean"))
				{
					return createBooleanAttributeViewer(element, feature, listener, readOnly);
				}
			}
			// EEnum is itself an EDataType, so an enum reaches this check only after its name
			// failed the two exact matches above.
			if (cls instanceof EEnum)
			{
				return createEnumAttributeViewer(element, feature, listener, readOnly);
			}
		} else
		{
			if (feature instanceof EReference)
			{
				return createReferenceViewer(element, feature, listener, readOnly);
			}
		}

		return createUnknownAttributeViewer(element, feature);
	}


	@SuppressWarnings("unchecked")
	protected DSLAttributeViewer createReferenceViewer(Element element, EStructuralFeature feature, DSLAttributeModificationListener listener, boolean readOnly)
	{
		// The lookup uses only the feature name, so two references with the same name share one
		// registered viewer class.
		String name = feature.getName();
		if (referencesViewers.containsKey(name))
		{
			Class viewerClass = referencesViewers.get(name);
			BaseTableReferenceViewer referenceViewer = createTableReferenceViewer(viewerClass, element, feature, listener, readOnly);
			return referenceViewer;
		}
		return new BaseTableReferenceViewer(element, feature, listener, readOnly);
	}

	protected DSLAttributeViewer createBooleanAttributeViewer(Element element, EStructuralFeature feature, DSLAttributeModificationListener listener, boolean readOnly)
	{
		return new TableBooleanAttributeViewer(element, feature, listener, readOnly);
	}

	protected DSLAttributeViewer createEnumAttributeViewer(Element element, EStructuralFeature feature, DSLAttributeModificationListener listener, boolean readOnly)
	{
		return new TableEnumerationAttributeViewer(element, feature, listener, readOnly);
	}

	protected DSLAttributeViewer createStringAttributeViewer(Element element, EStructuralFeature feature, DSLAttributeModificationListener listener, boolean readOnly)
	{
		return new TableStringAttributeViewer(element, feature, listener, readOnly);
	}

	protected DSLAttributeViewer createUnknownAttributeViewer(Element element, EStructuralFeature feature)
	{
		return new TableUnknownAttributeViewer(element, feature);
	}


	/**
	 * Takes the first public constructor that getConstructors returns, and that array has no
	 * defined order. A registered class therefore needs exactly one public constructor taking
	 * (Element, EStructuralFeature, listener, boolean). The boolean readOnly is boxed into the
	 * argument array.
	 */
	@SuppressWarnings("unchecked")
	protected BaseTableReferenceViewer createTableReferenceViewer(Class<BaseTableReferenceViewer> viewerClass, Element element, EStructuralFeature feature, DSLAttributeModificationListener listener, boolean readOnly)
	{
		BaseTableReferenceViewer newInstance = null;
		try
		{
			Constructor<?> constructors[] = viewerClass.getConstructors();
			Constructor<?> constructor = constructors[0];
			newInstance = (BaseTableReferenceViewer) constructor.newInstance(new Object[] { element, feature, listener, readOnly });
		} catch (InstantiationException e)
		{
			LOGGER.error(e);
		} catch (IllegalAccessException e)
		{
			LOGGER.error(e);
		} catch (IllegalArgumentException e)
		{
			LOGGER.error(e);
		} catch (InvocationTargetException e)
		{
			LOGGER.error(e);
		}
		// On any of the caught reflection failures the error is logged and the base reference viewer is returned.
		return newInstance != null ? newInstance : new BaseTableReferenceViewer(element, feature, listener, readOnly);
	}

	/**
	 * Empty by default. Overrides add name-to-class entries to referencesViewers.
	 */
	protected void initReferencesViewers()
	{
	}

}
