package com.belvidex.poseidon.dsl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;

/**
 * A J_Diagram; its features live in the DSLPackage metaclass.
 */
public class J_DiagramImpl extends DynamicEObjectImpl implements J_Diagram
{
  protected J_DiagramImpl(EClass eClass)
  {
    super(eClass);
  }

  public String getUuid()
  {
    Resource resource = eResource();
    return resource instanceof XMLResource ? ((XMLResource) resource).getID(this) : null;
  }

  public String getName()
  {
    return (String) eGet(DSLPackage.Literals.J_DIAGRAM__NAME);
  }

  public void setName(String name)
  {
    eSet(DSLPackage.Literals.J_DIAGRAM__NAME, name);
  }

  public String getType()
  {
    return (String) eGet(DSLPackage.Literals.J_DIAGRAM__TYPE);
  }

  public void setType(String type)
  {
    eSet(DSLPackage.Literals.J_DIAGRAM__TYPE, type);
  }

  public EModelElement getOwningElement()
  {
    return eContainer() instanceof J_DiagramHolder ? ((J_DiagramHolder) eContainer()).getOwningElement() : null;
  }
}
