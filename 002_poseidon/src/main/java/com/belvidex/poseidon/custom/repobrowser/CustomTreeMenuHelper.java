/*
 * Registers, for six UML metaclasses, the metaclasses the tree menu offers as child elements, by
 * filling the inherited MAPPINGS in the constructor.
 */
package com.belvidex.poseidon.custom.repobrowser;

import com.belvidex.poseidon.repobrowser.TreeMenuHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.uml2.uml.UMLPackage;

/**
 * Keeps static references between UML meta model {@link EClass}es and their defined subelements.
 */
public final class CustomTreeMenuHelper extends TreeMenuHelper {

  /**
   * The static lists declared below are initialized when the class loads, before any constructor
   * runs. They are therefore already filled when they are put into MAPPINGS here, even though they
   * appear later in the source.
   */
  public CustomTreeMenuHelper() {
    MAPPINGS.put(UMLPackage.eINSTANCE.getPackage(), PACKAGE_SUBELEMENTS);
    MAPPINGS.put(UMLPackage.eINSTANCE.getClass_(), CLASS_SUBELEMENTS);
    MAPPINGS.put(UMLPackage.eINSTANCE.getInterface(), INTERFACE_SUBELEMENTS);
    MAPPINGS.put(UMLPackage.eINSTANCE.getTransition(), TRANSITION_SUBELEMENTS);
    MAPPINGS.put(UMLPackage.eINSTANCE.getConstraint(), CONSTRAINT_SUBELEMENTS);
    MAPPINGS.put(UMLPackage.eINSTANCE.getComponent(), COMPONENT_SUBELEMENTS);
  }

  /**
   * Each list is an anonymous ArrayList subclass whose instance initializer adds the entries, so
   * the lists keep the order of the adds; a package, for example, offers Class before Interface.
   */
  private static final List<EClass> PACKAGE_SUBELEMENTS = new ArrayList<EClass>() {
    private static final long serialVersionUID = -4980364840093782688L;

    {
      add(UMLPackage.eINSTANCE.getClass_());
      add(UMLPackage.eINSTANCE.getInterface());
    }
  };

  private static final List<EClass> CLASS_SUBELEMENTS = new ArrayList<EClass>() {
    private static final long serialVersionUID = -4980364840093782688L;

    {
      add(UMLPackage.eINSTANCE.getOperation());
      add(UMLPackage.eINSTANCE.getProperty());
    }
  };

  private static final List<EClass> INTERFACE_SUBELEMENTS = new ArrayList<EClass>() {
    private static final long serialVersionUID = -557833553080925683L;

    {
      add(UMLPackage.eINSTANCE.getOperation());
    }
  };

  private static final List<EClass> TRANSITION_SUBELEMENTS = new ArrayList<EClass>() {
    private static final long serialVersionUID = -6083824775231881014L;

    {
      add(UMLPackage.eINSTANCE.getConstraint());
      add(UMLPackage.eINSTANCE.getOpaqueBehavior());
    }
  };

  private static final List<EClass> CONSTRAINT_SUBELEMENTS = new ArrayList<EClass>() {
    private static final long serialVersionUID = 4195108197737233580L;

    {
      add(UMLPackage.eINSTANCE.getOpaqueExpression());
    }
  };
  
  private static final List<EClass> COMPONENT_SUBELEMENTS = new ArrayList<EClass>() {
    private static final long serialVersionUID = 1829033294409328039L;

    {
      add(UMLPackage.eINSTANCE.getPort());
    }
  };
  
}
