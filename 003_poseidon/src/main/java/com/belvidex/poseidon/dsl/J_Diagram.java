package com.belvidex.poseidon.dsl;

import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;

/**
 * A diagram of the model, kept in the J_DiagramHolder of the element it belongs to. Its uuid is its
 * id in the model's file; its type is the name of a DslGenDiagramType.
 */
public interface J_Diagram extends EObject
{
  String getUuid();

  String getName();

  void setName(String name);

  String getType();

  void setType(String type);

  /**
   * The element whose holder keeps this diagram, such as the package of a class diagram or the
   * interaction of a sequence diagram.
   */
  EModelElement getOwningElement();
}
