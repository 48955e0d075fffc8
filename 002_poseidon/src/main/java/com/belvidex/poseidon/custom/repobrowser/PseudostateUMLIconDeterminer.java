/*
 * Picks a tree icon for UML pseudostates of one kind, matching an element by its kind or a string
 * hint by the kind's name.
 */
package com.belvidex.poseidon.custom.repobrowser;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.repobrowser.AbstractDSLIconDeterminer;

import org.eclipse.uml2.uml.Pseudostate;
import org.eclipse.uml2.uml.PseudostateKind;

public class PseudostateUMLIconDeterminer extends AbstractDSLIconDeterminer {
  
  private PseudostateKind kind;

  public PseudostateUMLIconDeterminer(PseudostateKind kind) {
    this.kind = kind;
  }

  public boolean isRelevant(Element element) {
    // The element is cast without a check, so callers must pass only Pseudostate elements.
    Pseudostate pseudostate = (Pseudostate) element;
    return pseudostate.getKind().equals(kind);
  }

  @Override
  public boolean isRelevant(String hint) {
    return kind.getName().equals(hint);
  }

}
