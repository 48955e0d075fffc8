package com.belvidex.poseidon.dsl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * A J_DiagramHolder; its features live in the DSLPackage metaclass.
 */
public class J_DiagramHolderImpl extends DynamicEObjectImpl implements J_DiagramHolder
{
  protected J_DiagramHolderImpl(EClass eClass)
  {
    super(eClass);
  }

  @SuppressWarnings("unchecked")
  public EList<J_Diagram> getDiagrams()
  {
    return (EList<J_Diagram>) eGet(DSLPackage.Literals.J_DIAGRAM_HOLDER__DIAGRAMS);
  }

  public EModelElement getOwningElement()
  {
    return eContainer() instanceof EAnnotation ? ((EAnnotation) eContainer()).getEModelElement() : null;
  }
}
