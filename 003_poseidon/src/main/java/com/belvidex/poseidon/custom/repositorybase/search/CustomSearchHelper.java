/*
 * Builds the search proxy for a UML element, keyed by its UUID and class name, and fills in its
 * name, its owning namespace's UUID and name, and a hint for pseudostates and states.
 */
package com.belvidex.poseidon.custom.repositorybase.search;

import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.repositorybase.search.DiagramElementProxy;
import com.belvidex.poseidon.repositorybase.search.SearchHelper;

import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Namespace;
import org.eclipse.uml2.uml.Pseudostate;
import org.eclipse.uml2.uml.State;

public class CustomSearchHelper extends SearchHelper {

	@Override
	public DiagramElementProxy createSearchProxy(Element element) {
		DiagramElementProxy ret = null;
		String uuid = CoreElementHelper.getUuid(element);
		// Elements with a null or empty UUID get no proxy, and the method returns null.
		if(uuid != null && uuid.length() > 0) {
			ret = new DiagramElementProxy(uuid, element.getClass().getCanonicalName());
			if(element instanceof NamedElement) {
				NamedElement ne = (NamedElement) element;
				ret.setName(ne.getName());
				// The owner is read as a NamedElement; when it is null, no owner UUID or name is
				// set.
				NamedElement owner = (NamedElement) common.findOwningElement(ne,Namespace.class);
				if(owner != null) {
					ret.setOwnerUuid(CoreElementHelper.getUuid(owner));
					ret.setOwnerName(owner.getName());
				}
				
				// The hint is the name of the pseudostate's kind literal.
				if(element instanceof Pseudostate) {
					Pseudostate ps = (Pseudostate) element;
					String kindName = ps.getKind().getName();
					ret.setHint(kindName);
				}
				
				// Submachine is tested before composite, so a submachine state is hinted
				// "submachine" even if it has regions; a state that is neither is hinted
				// "simple-state".
				if(element instanceof State) {
					State state = (State) element;
					if (state.isSubmachineState()) {
						ret.setHint("submachine");
					} else {
						if (state.isComposite()) {
							ret.setHint("composite");
						} else {
							ret.setHint("simple-state");
						}
					}
				} 
			}
			
		}
		return ret;
	}
}
