/*
 * Builds the Ecore package for diagram data in code when the class loads. Literals then resolves
 * its classes and features by name. createPackage defines three classes whose references are all
 * containments and whose attributes are strings. It installs a factory so that creating J_Diagram
 * or J_DiagramHolder yields J_DiagramImpl or J_DiagramHolderImpl. getDiagramHolder reads a holder
 * back out of an element's annotation.
 */
package com.belvidex.poseidon.dsl;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.UMLPackage;

/**
 * The model's own diagram data: the metaclasses J_DiagramHolder and J_Diagram, both UML elements. A
 * model element's diagrams are held in one J_DiagramHolder, kept in an EAnnotation of the element
 * (source eNS_URI), so that the UML file saves and loads them with the model.
 */
public final class DSLPackage
{
	/**
	 * Name, namespace URI and prefix of the package; eNS_URI is also the annotation source that
	 * getDiagramHolder looks up.
	 */
	public static final String eNAME = "dsl";
	public static final String eNS_URI = "http://www.belvidex.com/poseidon/dsl";
	public static final String eNS_PREFIX = "dsl";

	/**
	 * The package; a resource set that reads a model file with diagrams registers it under eNS_URI.
	 */
	public static final EPackage eINSTANCE = createPackage();

	/**
	 * Handles looked up by name in eINSTANCE. A class or feature renamed in createPackage makes
	 * its lookup here fail.
	 */
	public interface Literals
	{
		EClass CORE_ELEMENT = (EClass) eINSTANCE.getEClassifier("CoreElement");
		EReference CORE_ELEMENT__JDIAGRAM_HOLDER = (EReference) CORE_ELEMENT.getEStructuralFeature("jdiagramHolder");
		EClass J_DIAGRAM_HOLDER = (EClass) eINSTANCE.getEClassifier("J_DiagramHolder");
		EReference J_DIAGRAM_HOLDER__DIAGRAMS = (EReference) J_DIAGRAM_HOLDER.getEStructuralFeature("diagrams");
		EClass J_DIAGRAM = (EClass) eINSTANCE.getEClassifier("J_Diagram");
		EAttribute J_DIAGRAM__NAME = (EAttribute) J_DIAGRAM.getEStructuralFeature("name");
		EAttribute J_DIAGRAM__TYPE = (EAttribute) J_DIAGRAM.getEStructuralFeature("type");
	}

	private DSLPackage()
	{
	}

	/**
	 * Builds the three classes, then adds them to the package in the order CoreElement,
	 * J_DiagramHolder, J_Diagram.
	 */
	private static EPackage createPackage()
	{
		EcoreFactory ecore = EcoreFactory.eINSTANCE;
		EPackage thePackage = ecore.createEPackage();
		thePackage.setName(eNAME);
		thePackage.setNsURI(eNS_URI);
		thePackage.setNsPrefix(eNS_PREFIX);

		EClass diagram = ecore.createEClass();
		diagram.setName("J_Diagram");
		// With UML Element as supertype, diagrams and holders are UML elements, so repository
		// searches by type such as findAllElementsOfType(J_Diagram.class, false) can return them.
		diagram.getESuperTypes().add(UMLPackage.Literals.ELEMENT);
		addAttribute(diagram, "name");
		addAttribute(diagram, "type");

		EClass holder = ecore.createEClass();
		holder.setName("J_DiagramHolder");
		holder.getESuperTypes().add(UMLPackage.Literals.ELEMENT);
		// An upper bound of -1 is unbounded: one holder contains any number of diagrams.
		addReference(holder, "diagrams", diagram, -1);

		EClass coreElement = ecore.createEClass();
		coreElement.setName("CoreElement");
		// CoreElement is abstract and an interface, so it is never instantiated. Its single holder
		// reference is bounded at 1.
		coreElement.setAbstract(true);
		coreElement.setInterface(true);
		addReference(coreElement, "jdiagramHolder", holder, 1);

		thePackage.getEClassifiers().add(coreElement);
		thePackage.getEClassifiers().add(holder);
		thePackage.getEClassifiers().add(diagram);
		// The factory picks the implementation class by the class's name; any other class goes to
		// the default creation.
		thePackage.setEFactoryInstance(new EFactoryImpl()
		{
			public EObject create(EClass eClass)
			{
				if (eClass.getName().equals("J_Diagram"))
				{
					return new J_DiagramImpl(eClass);
				}
				if (eClass.getName().equals("J_DiagramHolder"))
				{
					return new J_DiagramHolderImpl(eClass);
				}
				return super.create(eClass);
			}
		});
		return thePackage;
	}

	private static void addAttribute(EClass owner, String name)
	{
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(EcorePackage.Literals.ESTRING);
		owner.getEStructuralFeatures().add(attribute);
	}

	private static void addReference(EClass owner, String name, EClass type, int upperBound)
	{
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		// Every reference is a containment, so diagrams are stored inside their holder.
		reference.setContainment(true);
		reference.setUpperBound(upperBound);
		owner.getEStructuralFeatures().add(reference);
	}

	/**
	 * The diagram holder of an element, or null when it has none.
	 */
	public static J_DiagramHolder getDiagramHolder(Element element)
	{
		// Returns the first J_DiagramHolder among the contents of the element's eNS_URI
		// annotation. It returns null when there is no such annotation or no holder in it.
		EAnnotation annotation = element.getEAnnotation(eNS_URI);
		if (annotation != null)
		{
			for (EObject content : annotation.getContents())
			{
				if (content instanceof J_DiagramHolder)
				{
					return (J_DiagramHolder) content;
				}
			}
		}
		return null;
	}
}
