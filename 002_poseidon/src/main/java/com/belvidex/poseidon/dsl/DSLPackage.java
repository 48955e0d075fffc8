package com.belvidex.poseidon.dsl;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;

/**
 * The model's own features on top of UML2.
 */
public class DSLPackage
{
	public static class Literals
	{
		/**
		 * The containment of an element's J_DiagramHolder.
		 */
		public static final EReference CORE_ELEMENT__JDIAGRAM_HOLDER = createDiagramHolderReference();

		private static EReference createDiagramHolderReference()
		{
			EReference reference = EcoreFactory.eINSTANCE.createEReference();
			reference.setName("jDiagramHolder");
			reference.setContainment(true);
			return reference;
		}
	}
}
