package com.belvidex.poseidon.dsl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;

/**
 * Holds the diagrams of one model element (see DSLPackage.getDiagramHolder).
 */
public interface J_DiagramHolder extends EObject
{
  EList<J_Diagram> getDiagrams();

  /**
   * The element whose diagrams these are.
   */
  EModelElement getOwningElement();
}
